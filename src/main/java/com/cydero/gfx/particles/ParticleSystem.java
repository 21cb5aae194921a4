/*
 * Drives a fixed pool of particles once per frame. When the system is active, propagateAndDraw
 * advances the source, asks the spawn counter how many particles to emit in dt, and reuses that
 * many pool slots through the source in ring order. It then integrates every slot that has ever
 * been spawned under gravity and passes each one to the subclass hook. Drawing happens whether or
 * not the system is active. start and stop only toggle the simulation, and reset resets the source
 * and counter but leaves the pool and its indices as they are.
 */
package com.cydero.gfx.particles;

abstract public class ParticleSystem
{

	private ParticleSource particleSource;

    private ParticleSpawnCounter particleSpawnCounter;

    private float gravityX, gravityY, gravityZ;

	// particles are stored in a circular buffer;
	// indices from firstInactiveParticleIndex up to particleCount have not been spawned yet
	
    protected Particle[] particles;

    /**
     * Pool size, fixed at construction; the array is never resized.
     */
    protected int particleCount;

    /**
     * Slot that the next spawn overwrites; it wraps to 0, so once the pool is full the oldest
     * particles are reused.
     */
    protected int nextParticleIndex;

    /**
     * Number of slots spawned at least once; it only grows, up to particleCount, and only slots
     * below it are propagated.
     */
    protected int firstInactiveParticleIndex;

    /**
     * Starts false, so nothing simulates until start is called.
     */
    boolean active;

    public ParticleSystem(ParticleSource particleSource,
                          ParticleSpawnCounter particleSpawnCounter,
                          int particleCount,
                          float gravityX,
                          float gravityY,
                          float gravityZ)
    {
        this.particleSource = particleSource;
        this.particleSpawnCounter = particleSpawnCounter;
        this.particleCount = particleCount;
        this.gravityX = gravityX;
        this.gravityY = gravityY;
        this.gravityZ = gravityZ;
        // Every Particle is created up front, so spawning reuses objects and never allocates.
        particles = new Particle[particleCount];
        for (int i = 0; i < particleCount; ++i) {
            particles[i] = new Particle();
        }
        active = false;
    }

    public ParticleSource getParticleSource() {
        return particleSource;
    }

    public void setParticleSource(ParticleSource particleSource) {
        this.particleSource = particleSource;
    }

    public ParticleSpawnCounter getParticleSpawnCounter() {
        return particleSpawnCounter;
    }

    public void setParticleSpawnCounter(ParticleSpawnCounter particleSpawnCounter) {
        this.particleSpawnCounter = particleSpawnCounter;
    }

    public float getGravityX() {
        return gravityX;
    }

    public void setGravityX(float gravityX) {
        this.gravityX = gravityX;
    }

    public float getGravityY() {
        return gravityY;
    }

    public void setGravityY(float gravityY) {
        this.gravityY = gravityY;
    }

    public float getGravityZ() {
        return gravityZ;
    }

    public void setGravityZ(float gravityZ) {
        this.gravityZ = gravityZ;
    }

    public boolean isActive() {
        return active;
    }


    public void propagateAndDraw(double dt) {

        if (active) {
            //propagate the particle source
            particleSource.propagate(dt);

            // spawn new particles
            for (int count = particleSpawnCounter.particlesSpawnedInTimeInterval(dt); count > 0; --count)
            {
                particleSource.spawnParticle(particles[nextParticleIndex++]);
                // This runs before the wrap so the bound can reach particleCount: with 4 slots and
                // nextParticleIndex 3, slot 3 spawns, both indices become 4, and then
                // nextParticleIndex wraps to 0.
                if (firstInactiveParticleIndex < nextParticleIndex) {
                    firstInactiveParticleIndex = nextParticleIndex;
                }
                nextParticleIndex %= particleCount;
            }

            // propagate existing, active particles
            {
                // Half-step and gravity increments are computed once per frame and shared by every
                // particle's update.
                final float halfdt = (float)(0.5 * dt);
                final float dGravityX = (float)(gravityX * dt);
                final float dGravityY = (float)(gravityY * dt);
                final float dGravityZ = (float)(gravityZ * dt);
                for (int i = 0; i < firstInactiveParticleIndex; ++i)
                {
                    particles[i].propagate(dt, halfdt, dGravityX, dGravityY, dGravityZ);
                    // Runs right after each particle's update, before the next index is processed.
                    handlePropagatedParticleAtIndex(i);
                }
            }
        }

        // Outside the active check, so a stopped system still draws its particles as they last
        // were.
        draw();
    }


    protected abstract void handlePropagatedParticleAtIndex(int i);


    public void reset() {
        particleSource.reset();
        particleSpawnCounter.reset();
    }


    protected abstract void draw();


    public void start() {
        active = true;
    }

    public void stop() {
        active = false;
    }

}
