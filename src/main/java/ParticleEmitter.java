/*
 * Runs a reusable burst of particles. emit puts every particle at one origin with a velocity on a
 * circle of the emitter's radius and starts a countdown. update steps the particles once per call
 * while the countdown lasts, and paint draws them only while it is positive. Early in each burst
 * the particles pause for one update and are re-aimed on a circle of radius 14.
 */
import javax.microedition.lcdui.Graphics;

public class ParticleEmitter {

    int radius;
    int baseY;
    Particle[] particles;
    int remaining;
    int duration;
    public ParticleEmitter(int particleCount, int emitterRadius, int emitterY) {
        particles = new Particle[particleCount];
        radius = emitterRadius;
        baseY = emitterY;
        for (int index = 0; index < particles.length; index++) {
            particles[index] = new Particle();
            particles[index].type = GameUtil.randomRange(1, 3);
        }
    }

    public void update() {
        if (remaining <= 0) {
            return;
        }
        // Example with a burst of 10: the particles move at remaining 10, 9 and 8 and skip the
        // move at 7. As remaining drops to 6, each particle gets type 1 and a new velocity of
        // radius 14.
        if (remaining != duration - 3) {
            for (int index = 0; index < particles.length; index++) {
                particles[index].update();
            }
        }
        remaining--;
        if (remaining == duration - 4) {
            for (int index = 0; index < particles.length; index++) {
                particles[index].type = 1;
                GameUtil.randomRange(1, 3);
                particles[index].dx = GameUtil.nextInt(14);
                if (GameUtil.randomRange(1, 3) == 1) {
                    particles[index].dy = GameUtil.sqrt(14*14 -
                            particles[index].dx * particles[index].dx);
                } else {
                    particles[index].dy = -GameUtil.sqrt(14*14 -
                            particles[index].dx * particles[index].dx);
                }
            }
        }
    }

    public void paint(Graphics g) {
        if (remaining <= 0) {
            return;
        }
        for (int index = 0; index < particles.length; index++) {
            particles[index].paint(g);
        }
    }

    /**
     * Shifts every particle even when no burst is running.
     */
    public void translate(int offsetX, int offsetY) {
        for (int index = 0; index < particles.length; index++) {
            particles[index].x += offsetX;
            particles[index].y += offsetY;
        }
    }

    /**
     * The parameter sets the burst length, not the particle count; this.particles keeps the size
     * it was built with.
     */
    public void emit(int particles, int originX, int originY) {
        remaining = particles;
        duration = particles;
        for (int index = 0; index < this.particles.length; index++) {
            this.particles[index].x = originX;
            this.particles[index].y = originY;
            this.particles[index].dx = GameUtil.nextInt(radius);
            if (GameUtil.randomRange(1, 3) == 1) {
                this.particles[index].dy = GameUtil.sqrt(radius*radius -
                        this.particles[index].dx * this.particles[index].dx);
            } else {
                this.particles[index].dy = -GameUtil.sqrt(radius*radius -
                        this.particles[index].dx * this.particles[index].dx);
            }
            // Each life falls between half of the burst and the full burst, for example
            // GameUtil.randomRange(10, 21) for a burst of 20.
            this.particles[index].life = GameUtil.randomRange(remaining / 2,
                    remaining + 1);
            this.particles[index].type = GameUtil.randomRange(1, 3);
        }
    }
}
