/*
 * Shared animator state: value, time, direction and loop flags, and a start delay that subclasses
 * consume in advance before moving.
 */
package app.animation.interpolator;

public abstract class AnimatorBase
{
    public abstract AnimatorBase reset();
    public abstract AnimatorBase setReversed(boolean reversed);
    public abstract float advance(int timeElapsed);
    
    public int delay = 0;
    public int remainingDelay = 0;
    public float value;
    public int time;
    public boolean running;
    public boolean reversed;
    public boolean looping;
    
    public final AnimatorBase setDelay(int delay)
    {
        this.delay = delay;
        
        // A positive delay postpones motion, a negative one skips ahead (-50 calls advance(50)),
        // and zero leaves remainingDelay untouched.
        if (delay > 0)
            remainingDelay = delay;
        else if (delay < 0)
        {
            remainingDelay = 0;
            advance(-delay);
        }
        
        return this;
    }
}
