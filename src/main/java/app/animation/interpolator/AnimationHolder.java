/*
 * Wraps an optional AnimationSet that is created on the first setAnimator call; until then
 * getValue reports 1 for index 0 and 0 for any other index.
 */
package app.animation.interpolator;

public class AnimationHolder
{
    public AnimationHolder next;
    public AnimationSet values;
    
    /**
     * The index argument is ignored and values stays null.
     */
    public AnimationHolder(int index)
    {
    }
    
    public float getValue(int index)
    {
        AnimationHolder anim0 = this;
        
        if (anim0.values == null)
            return index == 0 ? 1.0f : 0.0f;
        
        return anim0.values.getValue(index);
    }
    
    public AnimationHolder setAnimator(int valueIndex, AnimatorBase animator)
    {
        AnimationHolder anim0 = this;
        
        if (anim0.values == null)
            anim0.values = new AnimationSet();
        
        anim0.values.setAnimator(valueIndex, animator);
        return anim0;
    }
}
