/*
 * Runs an OpenGL ES 2.0 particle view for the burst shown at each scratched point, configured by
 * the anonymous configuration below. ScratcherImpl moves the emitter with setStartingCoordinate,
 * which converts view coordinates into the renderer's centred, y-up frame, and then calls play.
 * play starts the system once and afterwards only resets its spawn counter.
 */
package com.renvifen.core.modules.scratchers;

import android.content.Context;
import android.util.AttributeSet;

import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.renvifen.core.R;

public class ScratcherGoldFlakesParticleSurfaceView extends OpenGLES20ParticleSystemSurfaceView
{
    private static final String TAG = ScratcherGoldFlakesParticleSurfaceView.class.getCanonicalName();

    /**
     * The first play sets this and nothing clears it, so start runs at most once per view.
     */
    private boolean started;

    public ScratcherGoldFlakesParticleSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration()
    {
        // The values are handed to the library unchanged, and each call builds a new configuration
        // object.
        return new OpenGLES20ParticleSystemConfiguration()
        {
            @Override public int getTextureResourceID() { return R.raw.scratcher_scratch_particle; }
            @Override public ParticleSourceEnum getParticleSourceEnum() { return ParticleSourceEnum.PARTICLE_SOURCE; }
            @Override public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() { return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER; }
            @Override public ParticleColorSchemeEnum getParticleColorSchemeEnum() { return ParticleColorSchemeEnum.LINEAR_FADING_PARTICLE_COLOR_SCHEME; }
            @Override public float getGravityY() { return -10; }
            @Override public double getParticleColorScheme_timeConstant() { return 1.0; }
            @Override public int getParticleCount() { return 200; }
            @Override public float getParticleSource_velocityBiasY() { return -100; }
            @Override public float getParticleSource_velocityRadius() { return 100; }
            @Override public double getParticleSpawnCounter_cutoffTime() { return 0.1; }
            @Override public double getParticleSpawnCounter_spawnTime() { return 0.009; }
        };
    }

    public void setStartingCoordinate(float x, float y, int width, int height)
    {
        float[] adjusted = adjustToGLCoordinates(x, y, width, height);

        final ParticleSource particleSource = getParticleSystemRenderer().getParticleSystem().getParticleSource();
        particleSource.setOriginX(adjusted[0]);
        particleSource.setOriginY(adjusted[1]);
    }

    public void play()
    {
        if(started)
        {
            // Later bursts reuse the running system by resetting its spawn counter instead of
            // starting the view again.
            getParticleSystemRenderer().getParticleSystem().getParticleSpawnCounter().reset();
        }
        else
        {
            start();
            started = true;
        }
    }

    /**
     * Uses integer halves; e.g. x 100, y 50 in a 400 by 300 view gives 100-200 = -100 and 150-50 =
     * 100, and an odd width of 401 still halves to 200.
     */
    private float[] adjustToGLCoordinates(float x, float y, int width, int height)
    {
        //translates the origin from UL to Center
        //inverts y axis
        return new float[] { x-(width/2), (height/2)-y };
    }
}
