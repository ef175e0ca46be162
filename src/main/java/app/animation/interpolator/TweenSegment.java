/*
 * Interpolates one value from startValue to endValue over duration time units, shaping progress
 * with an easing curve chosen by an integer code. advance moves time forward or backward by
 * direction, then stops at an end, wraps when looping, or turns around when reverses is set,
 * feeding any overshoot back into itself. restart and updateReversed place time for a direction,
 * and initialize sets the tension the easing formulas read.
 */
package app.animation.interpolator;

public class TweenSegment extends AnimatorBase
{
    public final float startValue;
    public final float endValue;
    public final int duration;
    public final int easing;
    
    /**
     * When set, the segment ping-pongs: reaching either end flips reversed instead of stopping.
     */
    public boolean reverses;
    public float tension = 1.0f;
    /**
     * Makes value jump between start and end only at the final instant instead of following the
     * easing.
     */
    public boolean stepped;
    
    /**
     * An effectively unbounded linear ramp: with duration Integer.MAX_VALUE and endValue MAX_VALUE
     * * scale, the value at time t is about value + scale * t.
     */
    public TweenSegment(float value, float scale)
    {
        this.startValue = value;
        this.duration = Integer.MAX_VALUE;
        this.endValue = Integer.MAX_VALUE * scale;
        this.easing = 0;
        this.looping = false;
        initialize();
    }
    
    public TweenSegment(float startValue, float endValue, int duration, int easing)
    {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;
        this.easing = easing;
        this.looping = false;
        initialize();
    }
    
    public TweenSegment(float startValue, float endValue, int duration, boolean looping)
    {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;
        this.easing = 0;
        this.looping = looping;
        initialize();
    }
    
    public final void initialize()
    {
        // Easings 1 to 5 get tension 2 and easing 6 gets 3; other codes keep the default 1. Only
        // easings 1, 2, 3, 4 and 6 read tension.
        switch (easing)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.tension = 2.0f;
                break;
            case 6:
                this.tension = 3.0f;
                break;
        }
        
        this.time = 0;
        this.value = startValue;
        this.stepped = false;
        this.running = true;
    }
    
    @Override
    public AnimatorBase reset()
    {
        return restart();
    }
    
    @Override
    public AnimatorBase setReversed(boolean reversed)
    {
        return updateReversed(reversed);
    }
    
    public TweenSegment restart()
    {
        this.running = true;
        
        // Rewinds to the end this direction starts from: time duration and endValue when reversed,
        // otherwise 0 and startValue; the delay is then reapplied the way setDelay does.
        if (reversed)
        {
            time = duration;
            value = startValue + (endValue - startValue) * 1.0f;
        }
        else
        {
            time = 0;
            value = startValue + (endValue - startValue) * 0.0f;
        }
        
        if (delay > 0)
            remainingDelay = delay;
        else if (delay < 0)
        {
            remainingDelay = 0;
            advance(-delay);
        }
        
        return this;
    }
    
    public TweenSegment setReverses(boolean reverses)
    {
        if (this.reverses != reverses)
        {
            this.reverses = reverses;
            if (reverses)
                looping = false;
            restart();
        }
        
        return this;
    }
    
    public TweenSegment updateReversed(boolean reversed)
    {
        if (this.reversed != reversed)
        {
            this.reversed = reversed;
            
            // Only an endpoint is remapped, so an unstarted segment begins from the other end; a
            // mid-way time is kept and motion turns around in place.
            if (reversed)
            {
                if (time == 0)
                    time = duration;
            }
            else
            {
                if (time == duration)
                    time = 0;
            }
        }
        
        return this;
    }
    
    @Override
    public float advance(int duration)
    {
        if (remainingDelay > 0)
        {
            remainingDelay -= duration;
            
            // While waiting, value is held at the start end for the current direction.
            if (remainingDelay > 0)
                return this.value = reversed ? endValue: startValue;
            
            duration = -remainingDelay;
        }
        
        if (!running)
            return value;
        
        int overage;
        
        if (reversed)
        {
            time -= duration;
            if (time < 0)
            {
                // Backward overshoot: time -20 gives overage 20, which a looping segment replays
                // down from duration and a ping-pong segment replays forward from 0.
                overage = -time;
                
                if (looping)
                {
                    time = this.duration;
                    return advance(overage);
                }
                
                if (reverses)
                {
                    time = 0;
                    reversed = false;
                    return advance(overage);
                }
                
                running = false;
                return this.value = startValue;
            }
        }
        else
        {
            time += duration;
            // Strictly greater, so time equal to duration keeps running at endValue. Duration 100,
            // time 90 and a step of 30 give time 120 and overage 20: looping lands at 20,
            // ping-pong at 80, otherwise time stays at 120 for KeyframeAnimator to read.
            if (time > this.duration)
            {
                overage = time - this.duration;
                
                if (looping)
                {
                    time = 0;
                    return advance(overage);
                }
                
                if (reverses)
                {
                    time = this.duration;
                    reversed = true;
                    return advance(overage);
                }
                
                running = false;
                return this.value = endValue;
            }
        }
        
        if (stepped)
        {
            if (reversed)
                value = (time > 0) ? endValue : startValue;
            else
                value = (time < this.duration) ? startValue : endValue;
        }
        else
        {
            float delta = 0.0f;
            // t is progress from 0 to 1, and the easing maps it to delta; an unmatched code leaves
            // delta 0, so value stays at startValue.
            float t = (float)time / (float)this.duration;
            switch (easing)
            {
                case 0:
                    delta = t;
                    break;
                case 1:
                    // Ease-in t to the power tension, with a plain multiply for the common tension
                    // 2.
                    if (tension == 2.0f)
                        delta = t * t;
                    else
                        delta = (float)Math.pow(t, tension);
                    break;
                case 2:
                    // Dips below zero first: with tension 2, t = 0.5 gives 0.25 * (1.5 - 2) =
                    // -0.125.
                    delta = t * t * ((1.0f + tension) * t - tension);
                    break;
                case 3:
                    t = 1.0f - t;
                    if (tension == 2.0f)
                        delta = 1.0f - t * t;
                    else
                        delta = 1.0f - (float)Math.pow(t, tension);
                    break;
                case 4:
                    t -= 1.0f;
                    // Overshoots past 1 before settling: t = 0.5 with tension 2 gives 1 + 0.25 *
                    // (3 * -0.5 + 2) = 1.125.
                    delta = 1.0f + t * t * ((1.0f + tension) * t + tension);
                    break;
                case 5:
                    t += 1.0f;
                    // Cosine ease-in-out: t 0 gives cos(pi) = -1 so delta 0, t 0.5 gives 0.5, and
                    // t 1 gives 1.
                    double cos = Math.cos(Math.PI * t);
                    delta = 0.5f + (float)(cos / 2.0);
                    break;
                case 6:
                    if (t < 0.5f)
                    {
                        t *= 2.0f;
                        delta = 0.5f * (t * t * ((1.0f + tension) * t - tension));
                    }
                    else
                    {
                        t = t * 2.0f - 2.0f;
                        delta = 0.5f * (t * t * ((1.0f + tension) * t + tension) + 2.0f);
                    }
                    break;
                case 7:
                    // piecewise parabolic bounce
                    float s = t * 1.1226f;
                    if (s < 0.3535f)
                        delta = bounceCurve(s);
                    else if (s < 0.7408f)
                    {
                        s -= 0.54719f;
                        delta = (bounceCurve(s) + 0.7f);
                    }
                    else if (s < 0.9644f)
                    {
                        s -= 0.8526f;
                        delta = (bounceCurve(s) + 0.9f);
                    }
                    else
                    {
                        s -= 1.0435f;
                        delta = (bounceCurve(s) + 0.95f);
                    }
                    break;
            }
            
            value = startValue + (endValue - startValue) * delta;
        }
        
        return value;
    }
    
    public static float bounceCurve(float v)
    {
        return v * v * 8.0f;
    }
}
