/*
 * Steps a ParticleSystem by hand and checks spawning, motion under gravity, colour fading and
 * ageing against worked numbers. RecordingParticleSystem draws nothing. For each particle the
 * system hands over after a step, it counts the call and fills rgba from the particle's age
 * through the colour scheme. rgba therefore holds the colour of the last particle handled.
 */
package com.cydero.gfx.particles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParticleSystemTest {

    /** Keeps what the system hands over for drawing. */
    static class RecordingParticleSystem extends ParticleSystem {
        final ParticleColorScheme colorScheme;
        final float[] rgba = new float[4];
        int handled;

        RecordingParticleSystem(ParticleSource source, ParticleSpawnCounter counter, ParticleColorScheme colorScheme) {
            // The -10 among the trailing floats is the downward y acceleration that the expected
            // positions below rely on.
            super(source, counter, 4, 0f, -10f, 0f);
            this.colorScheme = colorScheme;
        }

        @Override
        protected void handlePropagatedParticleAtIndex(int i) {
            handled++;
            // Each call overwrites rgba, so after a step it holds the last handled particle's
            // colour.
            colorScheme.computeColorFromAge(particles[i].getAge(), rgba);
        }

        @Override
        protected void draw() {
        }
    }

    @Test
    public void spawnsMovesColoursAndAgesParticles() {
        // No random spread: velocity is exactly the bias (1, 2, 0).
        ParticleSource source = new ParticleSource(5f, 5f, 0f, 1f, 2f, 0f, 0f);
        RecordingParticleSystem system = new RecordingParticleSystem(source,
                new UniformParticleSpawnCounter(1.0), new LinearFadingParticleColorScheme(1f, 0.5f, 0f, 4.0));

        system.propagateAndDraw(1.0);
        assertEquals(0, system.handled); // not started: nothing spawns or moves

        system.start();
        system.propagateAndDraw(1.0);  // one particle spawned and moved 1 s
        assertEquals(1, system.handled);
        Particle p = system.particles[0];
        assertEquals(1.0, p.getAge(), 1e-9);
        assertEquals(6f, p.getX(), 1e-5);        // 5 + 1 * 1
        assertEquals(2f, p.getY(), 1e-5);        // 5 + 2 * 1 - 10 / 2
        assertEquals(0.75f, system.rgba[3], 1e-6); // 1 - 1 / 4
        // Green stays at the scheme's 0.5 as the particle ages; only alpha falls.
        assertEquals(0.5f, system.rgba[1], 1e-6);

        system.propagateAndDraw(1.0);  // a second particle; the first is 2 s old
        assertEquals(2.0, p.getAge(), 1e-9);
        assertEquals(1.0, system.particles[1].getAge(), 1e-9);
        assertEquals(-11f, p.getY(), 1e-5);      // 2 + (2 - 10) * 1 - 10 / 2
    }
}
