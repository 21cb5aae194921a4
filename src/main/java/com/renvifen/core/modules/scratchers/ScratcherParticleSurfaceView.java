/*
 * Particle surface view that plays a burst from a horizontal line source, with all settings fixed
 * in an anonymous configuration. The base view gets its settings from
 * getParticleSystemConfiguration. play starts the system on the first call and resets it on every
 * later call, using the started flag to tell the two apart.
 */
package com.renvifen.core.modules.scratchers;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.renvifen.core.R;
import com.renvifen.core.util.Utils;

public class ScratcherParticleSurfaceView extends OpenGLES20ParticleSystemSurfaceView {
    private static final String TAG = ScratcherParticleSurfaceView.class.getCanonicalName();

    /**
     * False until the first play; after that, play resets instead of starting again.
     */
    private boolean started;

    public ScratcherParticleSurfaceView(
            final Context context,
            final AttributeSet attrs
    ) {
        super(context, attrs);
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        // A new configuration object is built on each call; every value is a constant except the
        // line endpoints, which are converted from dp.
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID() {
                return R.raw.particle;
            }

            @Override
            public int getParticleCount() {
                // The system holds 300 particles.
                return 300;
            }

            @Override
            public float getGravityY() {
                // Gravity on Y is negative while the source's Y velocity bias is positive, so the
                // two pull in opposite directions along Y.
                return -2000;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime() {
                // Spawn time 0.003 and cutoff 0.1 feed the boxcar spawn counter selected at the
                // end of this configuration.
                return 0.003;
            }

            @Override
            public float getParticleSource_velocityBiasY() {
                return 2000;
            }

            @Override
            public float getParticleSource_velocityRadius() {
                return 500;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                return ParticleSourceEnum.LINE_PARTICLE_SOURCE;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {
                return 0.1;
            }

            @Override
            public float getParticleSource_x0() {
                // Both x and y are converted from dp, so the line keeps its shape across screen
                // densities.
                return Utils.pixelsFromDp(-200);
            }

            @Override
            public float getParticleSource_y0() {
                return Utils.pixelsFromDp(-200);
            }

            // The endpoints run from x −200 dp to +200 dp at the same y of −200 dp, a horizontal
            // segment 400 dp wide.
            @Override
            public float getParticleSource_x1() {
                return Utils.pixelsFromDp(200);
            }

            @Override
            public float getParticleSource_y1() {
                return Utils.pixelsFromDp(-200);
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }
        };
    }

    /**
     * The first call starts the system; later calls use reset instead, so start runs only once.
     */
    public void play() {
        if (started) {
            reset();
        } else {
            start();
            started = true;
        }
    }
}
