/*
 * Describes a particle system through overridable getters and builds the color scheme, spawn
 * counter and source from them. A subclass must supply getTextureResourceID and may override any
 * other getter; the rest return defaults such as one particle, zero gravity, opaque white and time
 * constants of 1.0. Each factory method reads all its getters, then switches on the matching enum
 * to pick the class to construct. It passes only the values that class takes and builds a new
 * object on every call.
 */
package com.cydero.gfx.particles.gl20;

import com.cydero.gfx.particles.BoxcarParticleSpawnCounter;
import com.cydero.gfx.particles.ConstantColorParticleColorScheme;
import com.cydero.gfx.particles.ExponentialFadingParticleColorScheme;
import com.cydero.gfx.particles.LineParticleSource;
import com.cydero.gfx.particles.LinearFadingParticleColorScheme;
import com.cydero.gfx.particles.LinearPathParticleSource;
import com.cydero.gfx.particles.ParticleColorScheme;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.UniformParticleSpawnCounter;

public abstract class OpenGLES20ParticleSystemConfiguration {
    public static enum ParticleColorSchemeEnum {
        CONSTANT_COLOR_PARTICLE_COLOR_SCHEME, LINEAR_FADING_PARTICLE_COLOR_SCHEME, EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME
    }

    public static enum ParticleSpawnCounterEnum {
        UNIFORM_PARTICLE_SPAWN_COUNTER, BOXCAR_PARTICLE_SPAWN_COUNTER
    }

    public static enum ParticleSourceEnum {
        PARTICLE_SOURCE, LINE_PARTICLE_SOURCE, LINEAR_PATH_PARTICLE_SOURCE
    }

    /**
     * The only getter without a default.
     */
    public abstract int getTextureResourceID();

    /**
     * The default is a single particle slot.
     */
    public int getParticleCount() { return 1; }
    public float getGravityX() { return 0.0f; }
    public float getGravityY() { return 0.0f; }
    public float getGravityZ() { return 0.0f; }

    public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
        return ParticleColorSchemeEnum.CONSTANT_COLOR_PARTICLE_COLOR_SCHEME;
    }

    /**
     * The default color is opaque white; alpha is used only by the constant color scheme.
     */
    public float getParticleColorScheme_red() { return 1.0f; }
    public float getParticleColorScheme_green() { return 1.0f; }
    public float getParticleColorScheme_blue() { return 1.0f; }
    public float getParticleColorScheme_alpha() { return 1.0f; }
    /**
     * Read only by the linear and exponential fading schemes.
     */
    public double getParticleColorScheme_timeConstant() { return 1.0; }

    public  ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
        return ParticleSpawnCounterEnum.UNIFORM_PARTICLE_SPAWN_COUNTER;
    }

    /**
     * Spawn time is passed to both counters; cutoff time goes only to the boxcar counter.
     */
    public double getParticleSpawnCounter_spawnTime() { return 1.0; }
    public double getParticleSpawnCounter_cutoffTime() { return 1.0; }

    public ParticleSourceEnum getParticleSourceEnum() { return ParticleSourceEnum.PARTICLE_SOURCE; }

    /**
     * Origin, velocity bias and velocity radius are passed to every source type.
     */
    public float getParticleSource_originX() { return 0.0f; }
    public float getParticleSource_originY() { return 0.0f; }
    public float getParticleSource_originZ() { return 0.0f; }
    public float getParticleSource_velocityBiasX() { return 0.0f; }
    public float getParticleSource_velocityBiasY() { return 0.0f; }
    public float getParticleSource_velocityBiasZ() { return 0.0f; }
    public float getParticleSource_velocityRadius() { return 0.0f; }
    /**
     * The end points x0 through z1 reach only the line and linear path sources.
     */
    public float getParticleSource_x0() { return 0.0f; }
    public float getParticleSource_y0() { return 0.0f; }
    public float getParticleSource_z0() { return 0.0f; }
    public float getParticleSource_x1() { return 0.0f; }
    public float getParticleSource_y1() { return 0.0f; }
    public float getParticleSource_z1() { return 0.0f; }
    /**
     * Used only by the linear path source.
     */
    public double getParticleSource_timeConstant() { return 1.0; }

    public ParticleColorScheme getParticleColorScheme() {
        float r = getParticleColorScheme_red();
        float g = getParticleColorScheme_green();
        float b = getParticleColorScheme_blue();
        float a = getParticleColorScheme_alpha();
        double timeConstant = getParticleColorScheme_timeConstant();

        ParticleColorSchemeEnum particleColorSchemeEnum = getParticleColorSchemeEnum();

        // Fading schemes take r, g, b and the time constant but not alpha. A null enum makes the
        // switch throw NullPointerException, and the trailing null is returned only for a constant
        // not listed here.
        switch(particleColorSchemeEnum) {
            case CONSTANT_COLOR_PARTICLE_COLOR_SCHEME: {
                return new ConstantColorParticleColorScheme(r, g, b, a);
            }

            case LINEAR_FADING_PARTICLE_COLOR_SCHEME: {
                return new LinearFadingParticleColorScheme(r, g, b, timeConstant);
            }

            case EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME: {
                return new ExponentialFadingParticleColorScheme(r, g, b, timeConstant);
            }
        }

        return null;
    }

    public ParticleSpawnCounter getParticleSpawnCounter() {
        double spawnTime = getParticleSpawnCounter_spawnTime();
        double cutoffTime = getParticleSpawnCounter_cutoffTime();

        ParticleSpawnCounterEnum particleSpawnCounterEnum = getParticleSpawnCounterEnum();

        // Same switch pattern: only the chosen counter uses the values read above, and null
        // follows only for an unlisted constant.
        switch(particleSpawnCounterEnum) {
            case UNIFORM_PARTICLE_SPAWN_COUNTER: {
                return new UniformParticleSpawnCounter(spawnTime);
            }

            case BOXCAR_PARTICLE_SPAWN_COUNTER: {
                return new BoxcarParticleSpawnCounter(spawnTime, cutoffTime);
            }
        }

        return null;
    }

    public ParticleSource getParticleSource() {
        float originX = getParticleSource_originX();
        float originY = getParticleSource_originY();
        float originZ = getParticleSource_originZ();
        float velocityBiasX = getParticleSource_velocityBiasX();
        float velocityBiasY = getParticleSource_velocityBiasY();
        float velocityBiasZ = getParticleSource_velocityBiasZ();

        float velocityRadius = getParticleSource_velocityRadius();
        float x0 = getParticleSource_x0();
        float y0 = getParticleSource_y0();
        float z0 = getParticleSource_z0();
        float x1 = getParticleSource_x1();
        float y1 = getParticleSource_y1();
        float z1 = getParticleSource_z1();
        double timeConstant = getParticleSource_timeConstant();


        ParticleSourceEnum particleSourceEnum = getParticleSourceEnum();

        // Each case adds parameters to the previous one. The plain source takes seven values, the
        // line source adds the two end points, and the linear path source also adds the time
        // constant.
        switch(particleSourceEnum)
        {
            case PARTICLE_SOURCE:
            {
                return new ParticleSource(originX, originY, originZ, velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius);
            }

            case LINE_PARTICLE_SOURCE:
            {
                return new LineParticleSource(originX, originY, originZ, velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius, x0, y0, z0, x1, y1, z1);
            }

            case LINEAR_PATH_PARTICLE_SOURCE:
            {
                return new LinearPathParticleSource(originX, originY, originZ, velocityBiasX, velocityBiasY, velocityBiasZ, velocityRadius, x0, y0, z0, x1, y1, z1, timeConstant);
            }
        }

        return null;
    }
}
