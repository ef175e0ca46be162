/*
 * Runs a pool of falling, spinning and swaying particles, each showing its own frame from one
 * texture atlas. The constructor works out speed limits from width, builds one sprite per atlas
 * region, then creates and resets every particle. Each reset gives back the particle's frame,
 * claims a frame not in activeParticles, and rebuilds its position, scale and tweens.
 */
package game.ui.particle;

import app.animation.interpolator.AnimatorBase;
import app.animation.interpolator.TweenSegment;
import app.sprite.GLState;
import app.sprite.Sprite;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLView;

public class ParticleEmitter implements ParticleListener {

    public final ArrayList<Sprite> activeParticles;
    public final Sprite[] frames;
    public final int frameCount;
    public final int flyTexture;
    public final float minSpeed;
    public final float maxSpeed;
    public final int maxParticles;

    public boolean enabled;
    public final Particle[] particles;

    public final int width;
    public final int height;

    public ParticleEmitter(int width, int height, int maxParticles, float minSpeedPct, float maxSpeedPct) {
        this.width = width;
        this.height = height;
        this.minSpeed = width * minSpeedPct;
        this.maxSpeed = width * maxSpeedPct;
        this.flyTexture = GLState.loadTexture("Gui/quiz/fly_sprts");

        this.frameCount = GLState.getAtlas(this.flyTexture).regionCount;
        // Capped so every particle can hold a distinct frame; with 12 regions and a request of 20,
        // the pool has 12.
        if (maxParticles > frameCount) {
            this.maxParticles = frameCount;
        } else {
            this.maxParticles = maxParticles;
        }

        this.frames = new Sprite[frameCount];
        for (int i = 0; i < frameCount; i++) {
            Sprite frame = Sprite.createCentered();
            frame.setRegion(this.flyTexture, i);
            this.frames[i] = frame;
        }
        this.activeParticles = new ArrayList<>();
        this.enabled = true;
        // Built last because reset reads frames, activeParticles and enabled, which must be set
        // first.
        this.particles = new Particle[this.maxParticles];
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = new Particle();
            this.particles[i].reset();
        }
    }

    public class Particle {

        public Sprite frame;
        public AnimatorBase moveTween;
        public AnimatorBase spinTween;
        public AnimatorBase swayTween;
        public int spinAxis;
        public float xPos;
        public int age;

        // Random phase offset in [0, 5000).
        public int phase;

        public Particle() {
            this.frame = null;
            this.phase = GLView.random.nextInt(5000);
            this.age = 0;
        }

        /**
         * Dropping the old frame first keeps it listed only once and lets the particle pick the
         * same frame again.
         */
        public void reset() {
            if (this.frame != null) {
                int existing = activeParticles.indexOf(this.frame);
                if (existing != -1) {
                    activeParticles.remove(existing);
                }
            }

            int index = GLView.random.nextInt(frameCount);
            // Linear probe from a random start to the next free frame; it ends because the pool is
            // no larger than the frame count and this particle's own frame was just freed.
            while (activeParticles.contains(frames[index])) {
                index = (index + 1) % frameCount;
            }

            this.frame = frames[index];
            activeParticles.add(this.frame);
            // Gives xPos in [minSpeed, width - minSpeed); width 800 and minSpeedPct 0.05 give [40,
            // 760). nextInt needs a positive bound, so minSpeedPct must be below 0.5.
            this.xPos = minSpeed + GLView.random.nextInt((int) (width - 2.0f * minSpeed));

            float w = this.frame.getWidth();
            float h = this.frame.getHeight();
            float diagonal = (float) Math.sqrt(h * h + w * w);
            float t = GLView.random.nextFloat();
            // speed = minSpeed + (maxSpeed - minSpeed) * (1 - t²)
            float speed = minSpeed + (maxSpeed - minSpeed) * (1.0f - t * t);
            // Squaring t pushes speeds toward maxSpeed: t = 0.5 lands 75% of the way. The scale is
            // speed over the unscaled diagonal.
            this.frame.setScale(speed / diagonal);

            // Travels from height + speed down to -speed.
            TweenSegment moveAnim = new TweenSegment(
                    height + speed,
                    -speed,
                    (int) ((t * 2.0f + 1.0f) * 2500.0f),
                    0);
            // Duration grows with t from 2500 to nearly 7500, so the larger, faster particles
            // finish sooner.
            this.moveTween = moveAnim;
            moveAnim.updateReversed(enabled);

            // Starts at a random whole value 0–359; the second value runs from 0.1 down to -0.09
            // in steps of 0.01.
            this.spinTween = new TweenSegment(
                    GLView.random.nextInt(360),
                    0.1f - (GLView.random.nextInt(20) / 100.0f));

            this.spinAxis = GLView.random.nextInt(3);
            this.frame.setColor(-8355712); // ARGB 0xFF808080

            int easing = GLView.random.nextInt(8);
            TweenSegment swayAnim = new TweenSegment(-diagonal / 4.0f, diagonal / 4.0f, 1000, easing);
            swayAnim.setReverses(true);
            this.swayTween = swayAnim;
        }
    }
}
