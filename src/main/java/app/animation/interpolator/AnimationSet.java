/*
 * Holds five animatable channels, each either a stored value seeded from defaults or an
 * AnimatorBase that supplies the value. Callers step every animator together with advance and read
 * channels with getValue. finished caches completion, so later advance calls skip work until reset
 * or setAnimator clears it.
 */
package app.animation.interpolator;

public class AnimationSet
{
    public static final float[] defaults = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f, 255.0f
    };
    
    public static final int defaultCount = defaults.length;
    
    public final float[] values;
    public final AnimatorBase[] animators;
    
    public boolean finished;
    
    public AnimationSet()
    {
        this.values = new float[defaultCount];
        this.animators = new AnimatorBase[values.length];
        System.arraycopy(defaults, 0, values, 0, defaultCount);
        this.finished = false;
    }
    
    public float getValue(int valueIndex)
    {
        // An assigned animator takes precedence over the stored value; valueIndex must lie in 0..4
        // or the array access throws.
        if (animators[valueIndex] == null)
            return values[valueIndex];
        
        return animators[valueIndex].value;
    }
    
    public AnimationSet reset()
    {
        AnimationSet animSet = this;
        
        for (AnimatorBase animator : animSet.animators)
        {
            if (animator != null)
                animator.reset();
        }
        
        animSet.finished = false;
        return animSet;
    }
    
    public AnimationSet setAnimator(int valueIndex, AnimatorBase animator)
    {
        AnimationSet animSet = this;
        
        animSet.animators[valueIndex] = animator;
        animSet.finished = false;
        
        return animSet;
    }
    
    public AnimationSet setConstant(int valueIndex, float value)
    {
        AnimationSet animSet = this;
        
        // A one-unit tween from value to value, so the channel reads value both before and after
        // the tween completes.
        animSet.animators[valueIndex] = new TweenSegment(value, value, 1, false);
        return animSet;
    }
    
    public boolean advance(int timeElapsed)
    {
        AnimationSet animSet = this;
        
        if (animSet.finished)
            return true;
        
        // Starts true and is ANDed with each animator's !running; empty slots count as done, so
        // the set finishes once every assigned animator has stopped.
        animSet.finished = true;
        
        for (int i = 0; i < defaultCount; ++i)
        {
            if (animSet.animators[i] == null)
            {
                animSet.finished &= true;
            }
            else
            {
                AnimatorBase animator = animSet.animators[i];
                animator.advance(timeElapsed);
                animSet.finished &= !animator.running;
            }
        }
        
        return animSet.finished;
    }
}
