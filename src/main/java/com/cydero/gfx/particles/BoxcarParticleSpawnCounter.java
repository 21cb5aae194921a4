/*
 * Spawns at the parent counter's uniform rate until the summed step time reaches cutoffTime, then
 * reports zero; reset clears that clock and calls the parent's reset.
 */
package com.cydero.gfx.particles;

public class BoxcarParticleSpawnCounter
    extends UniformParticleSpawnCounter
{

    private double cutoffTime;

    private double elapsedTime;

    public BoxcarParticleSpawnCounter(double particleSpawnTime, double cutoffTime) {
        super(particleSpawnTime);
        this.cutoffTime = cutoffTime;
        elapsedTime = 0;
    }

    @Override
    public int particlesSpawnedInTimeInterval(double dt) {
        // The parent is queried on every call, even after the cutoff, so its timer keeps running.
        int particlesSpawnedInInterval = super.particlesSpawnedInTimeInterval(dt);
        elapsedTime += dt;
        // Time is added before the test, so the step that crosses the cutoff spawns nothing: with
        // cutoffTime 1.0 and steps of 0.4, the third call reaches 1.2 and returns 0.
        return elapsedTime >= cutoffTime ? 0 : particlesSpawnedInInterval;
    }

    @Override
    public void reset() {
        super.reset();
        elapsedTime = 0;
    }
}
