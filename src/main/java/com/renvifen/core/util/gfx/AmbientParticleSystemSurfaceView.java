/*
 * Sets up a GLES 2.0 particle surface view with one fixed particle setup: 128 particles using the
 * raw snowflake texture, one constant colour, spawned from a line source. The superclass asks
 * getParticleSystemConfiguration for its settings, and this class answers with an anonymous
 * configuration object. Spawn timing is tied to animationDuration, so changing that one constant
 * rescales the cutoff and the spawn interval together.
 */
package com.renvifen.core.util.gfx;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.cydero.gfx.particles.gl20.Utilities;
import com.renvifen.core.R;

public class AmbientParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {
    private static final String TAG = AmbientParticleSystemSurfaceView.class.getCanonicalName();
    /**
     * Base time for the spawn counter: the cutoff uses it as is and the spawn time divides it by
     * 8, so a value of 1 gives 1.0 and 0.125.
     */
    private static final double animationDuration = 1;

    public AmbientParticleSystemSurfaceView(Context context) {
        super(context,null);
    }

    public AmbientParticleSystemSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Installs a logging error delegate through a static setter on Utilities, not through a
        // setting on this view instance.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration()
    {
        // A new configuration object is built on each call; any value not overridden here comes
        // from the base configuration.
        return new OpenGLES20ParticleSystemConfiguration()
        {
            @Override
            public OpenGLES20ParticleSystemConfiguration.ParticleColorSchemeEnum getParticleColorSchemeEnum()
            {
                return ParticleColorSchemeEnum.CONSTANT_COLOR_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum()
            {
                // The uniform spawn counter is timed by the cutoff and spawn-time overrides at the
                // bottom of this object.
                return ParticleSpawnCounterEnum.UNIFORM_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public float getParticleSource_z0()
            {
                return super.getParticleSource_z0();
            }

            @Override
            public float getParticleSource_z1()
            {
                return super.getParticleSource_z1();
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum()
            {
                return ParticleSourceEnum.LINE_PARTICLE_SOURCE;
            }

            @Override
            public double getParticleColorScheme_timeConstant()
            {
                return 2.0;
            }

            @Override
            public int getParticleCount()
            {
                return 128;
            }

            @Override
            public double getParticleSource_timeConstant()
            {
                return 1.0;
            }

            @Override
            public float getParticleSource_velocityBiasY()
            {
                return -256.0f;
            }

            @Override
            public float getParticleSource_velocityRadius()
            {
                return 128.0f;
            }

            // y0 and y1 are both 2048 below, so the line source is horizontal and runs 4096 units,
            // from x = -2048 to x = 2048.
            @Override
            public float getParticleSource_x0()
            {
                return -2048.0f;
            }

            @Override
            public float getParticleSource_x1()
            {
                return 2048.0f;
            }

            @Override
            public float getParticleSource_y0()
            {
                return 2048.0f;
            }

            @Override
            public float getParticleSource_y1()
            {
                return 2048.0f;
            }

            @Override
            public int getTextureResourceID()
            {
                return R.raw.snowflake;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime()
            {
                return animationDuration;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime()
            {
                // One eighth of animationDuration, so with the value 1 it is 0.125, and eight
                // spawn intervals fit before the 1.0 cutoff.
                return animationDuration / 8;
            }
        };
    }

}
