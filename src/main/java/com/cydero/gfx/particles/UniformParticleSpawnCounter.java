/*
 * Turns step times into a whole number of spawns at one particle per particleSpawnTime, carrying
 * leftover time across calls. The timer starts full, so the first spawn comes only after a full
 * period; reset does nothing.
 */
package com.cydero.gfx.particles;

public class UniformParticleSpawnCounter
    implements ParticleSpawnCounter
{

    private double particleSpawnTime;

    private double particleSpawnTimer;

    public UniformParticleSpawnCounter(double particleSpawnTime)
    {
        this.particleSpawnTime = particleSpawnTime;
        particleSpawnTimer = particleSpawnTime;
    }

    @Override
    public int particlesSpawnedInTimeInterval(double dt) {
        int particlesSpawned = 0;
        particleSpawnTimer -= dt;
        // A timer that lands exactly on 0 also spawns. Example: period 0.1, timer 0.1 and dt 0.25
        // leave -0.15, then -0.05 and then 0.05, so the call returns 2 with 0.05 left over.
        while (particleSpawnTimer <= 0) {
            ++particlesSpawned;
            particleSpawnTimer += particleSpawnTime;
        }
        return particlesSpawned;
    }

    @Override
    public void reset() {
    }

}
