/*
 * Plays a chain of TweenSegments, one for each pair of neighbouring keyframe values, as a single
 * animation. Each constructor derives per-segment durations and easings, then createSegments
 * builds the segments and moves the animator to the first value. advance drives only the current
 * segment and, when it stops, carries the leftover time into the next segment (or the previous one
 * when reversed) by recursion; finish then restarts or stops the chain.
 */
package app.animation.interpolator;

import app.ads.AdException;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class KeyframeAnimator extends AnimatorBase
{
    public final TweenSegment[] segments;
    public final int segmentCount;
    
    /**
     * Index of the segment advance drives; it steps up going forward and down when reversed,
     * reaching -1 or segmentCount only as a non-looping chain ends.
     */
    public int currentSegment;
    
    public KeyframeAnimator(float[] values, double[] percents, int duration, boolean looping)
    {
        this.segmentCount = values.length - 1;
        this.looping = looping;
        
        // Integer division by zero throws ArithmeticException, rejecting percents whose length
        // differs from segmentCount or whose last entry is not exactly 1.0.
        if (percents.length != segmentCount)
            Integer.valueOf(1 / 0); // crash
        if (percents[percents.length - 1] != 1.0)
            Integer.valueOf(1 / 0); // crash
        
        int[] durations = new int[segmentCount];
        int[] easings = new int[segmentCount];
        
        double currentTime = 0.0, nextTime;
        
        for (int i = 0; i < segmentCount; ++i)
        {
            // Percents are cumulative end points: values {0,10,20}, percents {0.25,1.0} and
            // duration 400 give end times 100 and 400, so durations {100,300}; each gap is
            // truncated to int, and decreasing percents are rejected.
            nextTime = percents[i] * (double)duration;
            if (nextTime < currentTime)
                Integer.valueOf(1 / 0); // crash
            durations[i] = (int)(nextTime - currentTime);
            currentTime = nextTime;
            easings[i] = 0;
        }
        
        this.segments = createSegments(values, durations, easings);
    }
    
    public KeyframeAnimator(float[] values, int duration, boolean looping)
    {
        this.segmentCount = values.length - 1;
        this.looping = looping;
        
        // Splits duration evenly and gives the remainder to the last segment: 10 over three
        // segments yields {3,3,4}. A single value makes segmentCount zero, so this division
        // throws.
        int segLength = duration / segmentCount;
        int excess = duration % segmentCount;
        
        int[] durations = new int[segmentCount];
        int[] easings = new int[segmentCount];
        for (int i = 0; i < segmentCount; ++i)
        {
            durations[i] = segLength;
            easings[i] = 0;
        }
        durations[segmentCount - 1] += excess;
        
        this.segments = createSegments(values, durations, easings);
    }
    
    public KeyframeAnimator(float[] values, int duration, int[] easings, boolean looping)
    {
        this.segmentCount = values.length - 1;
        this.looping = looping;
        
        int segLength = duration / segmentCount;
        int excess = duration % segmentCount;
        
        int[] durations = new int[segmentCount];
        for (int i = 0; i < segmentCount; ++i)
        {
            durations[i] = segLength;
        }
        durations[segmentCount - 1] += excess;
        
        this.segments = createSegments(values, durations, easings);
    }
    
    public KeyframeAnimator(float[] values, int[] durations, boolean looping)
    {
        this.segmentCount = values.length - 1;
        this.looping = looping;
        
        int[] easings = new int[segmentCount];
        for (int i = 0; i < segmentCount; ++i)
        {
            easings[i] = 0;
        }
        
        this.segments = createSegments(values, durations, easings);
    }
    
    /**
     * Runs inside the constructors once segmentCount is set; besides building the segments it puts
     * the animator at its start: first segment, time 0, value values[0], running.
     */
    public final TweenSegment[] createSegments(float[] values, int[] durations, int[] easings)
    {
        if (durations.length != segmentCount)
            Integer.valueOf(1 / 0); // crash
        if (easings.length != segmentCount)
            Integer.valueOf(1 / 0); // crash
        
        TweenSegment[] segments = new TweenSegment[segmentCount];
        
        for (int i = 0; i < segmentCount; ++i)
            segments[i] = new TweenSegment(values[i], values[i + 1], durations[i], easings[i]);
        
        this.currentSegment = 0;
        this.time = 0;
        this.value = values[0];
        this.running = true;
        
        return segments;
    }
    
    @Override
    public AnimatorBase reset()
    {
        return restart();
    }
    
    /**
     * Rewinds every segment, then picks the first or last segment by direction and takes its
     * restarted value, which is that segment's start or end value.
     */
    public KeyframeAnimator restart()
    {
        this.time = 0;
        
        for (int i = 0; i < segmentCount; ++i)
        {
            segments[i].restart();
        }
        
        if (reversed)
            currentSegment = segmentCount - 1;
        else
            currentSegment = 0;
        
        this.value = segments[currentSegment].value;
        this.running = true;
        
        return this;
    }
    
    @Override
    public AnimatorBase setReversed(boolean reversed)
    {
        if (this.reversed != reversed)
        {
            this.reversed = reversed;
            for (int i = 0; i < segmentCount; ++i)
            {
                TweenSegment segment = segments[i];
                segment.updateReversed(this.reversed);
                // The current segment keeps its time so motion turns around where it is; the
                // others are rewound to the end they will now start from.
                if (i != currentSegment)
                    segment.restart();
            }
            // Reversing before any motion: updateReversed moved segment 0 from time 0 to its
            // duration, so playback jumps to the last segment, already rewound to its end.
            if (this.reversed && currentSegment == 0 && (float)segments[currentSegment].time == segments[currentSegment].duration)
                currentSegment = segmentCount - 1;
        }
        
        return this;
    }
    
    @Override
    public float advance(int duration)
    {
        // Delay consumes elapsed time first: with 50 left and 80 elapsed, remainingDelay becomes
        // -30 and 30 units go to the segments.
        if (remainingDelay > 0)
        {
            remainingDelay -= duration;
            
            if (remainingDelay > 0)
                return this.value;
            
            duration = -remainingDelay;
        }
        
        if (!running)
            return this.value;
        
        int overage;
        
        if (looping || currentSegment < segmentCount)
        {
            this.value = segments[currentSegment].advance(duration);
            
            if (!segments[currentSegment].running)
            {
                overage = 0;
                TweenSegment segment = segments[currentSegment];
                if (!segment.running)
                {
                    // A stopped segment keeps its overshoot in time: duration 100, time 90 and a
                    // step of 30 leave time 120, so overage is 20; when reversed, the negative
                    // time gives the overage.
                    overage = segment.reversed ? -segment.time : segment.time - segment.duration;
                }
                if (reversed)
                {
                    currentSegment -= 1;
                    if (currentSegment < 0)
                        finish();
                }
                else
                {
                    currentSegment += 1;
                    if (currentSegment >= segmentCount)
                        finish();
                }
                // Feeds the leftover time into the newly selected segment; after a non-looping
                // finish running is false, so this call returns at once.
                return this.advance(overage);
            }
        }
        else
        {
            // report the inconsistent state of all segments
            ErrorReporter errorReporter = ACRA.getErrorReporter();
            // Reached only when not looping and currentSegment is past the end. The dump goes
            // through ACRA's handleSilentException, which reports without throwing, and the
            // animator then finishes.
            StringBuilder report = new StringBuilder("num=");
            report.append(segmentCount);
            report.append("\n");
            for (int i = 0; i < segmentCount; ++i)
            {
                report.append("[");
                report.append(i);
                report.append("]");
                TweenSegment segment = segments[i];
                report.append(segment.startValue + " - " + segment.endValue + "|tM=" + segment.duration + "|tm=" + segment.time + "|vl=" + segment.value + "|rv=" + segment.reversed + "|lp=" + segment.looping + "|ac=" + segment.running);
                report.append("\n");
            }
            String details = report.append("|an=").append(currentSegment).append("|tm=").append(this.time).append("|vl=").append(this.value)
                    .append("|rv=").append(this.reversed).append("|lp=").append(this.looping).append("|ac=").append(this.running).toString();
            errorReporter.handleSilentException(new AdException(17, 0, details));
            this.finish();
        }
        
        return this.value;
    }
    
    /**
     * Called when the chain runs off either end: a looping chain rewinds to the start for its
     * current direction, any other stops and keeps its last value.
     */
    public final void finish()
    {
        if (looping)
            restart();
        else
            running = false;
    }
}
