package com.cydero.gfx.particles;

/**
 * Says how many particles to spawn in each time step.
 */
public interface ParticleSpawnCounter {
    int particlesSpawnedInTimeInterval(double dt);

    void reset();
}
