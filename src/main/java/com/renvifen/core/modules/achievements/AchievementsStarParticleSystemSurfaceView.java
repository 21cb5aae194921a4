/*
 * Runs a one-shot burst of star-textured OpenGL ES 2.0 particles that travel along a straight path
 * from one view to another. The path ends come from the on-screen centers of two views, converted
 * into coordinates relative to this view's center with y pointing up. setEndView fixes the
 * destination, and startParticlesWithBeginView then sets the origin, resets the system and starts
 * rendering if it is not already running. Both setters reach the shared particle source through
 * the renderer, so they rely on the configuration below choosing a linear-path source.
 */
package com.renvifen.core.modules.achievements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.cydero.gfx.particles.LinearPathParticleSource;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemConfiguration;
import com.cydero.gfx.particles.gl20.OpenGLES20ParticleSystemSurfaceView;
import com.cydero.gfx.particles.gl20.Utilities;
import com.renvifen.core.R;
import com.renvifen.core.util.gfx.LoggingGles20ErrorDelegate;

public class AchievementsStarParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView {
    /**
     * Serves as both the source time constant and the spawn cutoff, so changing it alters both the
     * path timing and how long particles keep spawning.
     */
    private static final double animationDuration = 1.0;

    public AchievementsStarParticleSystemSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The delegate is installed through a static setter on Utilities, so it is not tied to
        // this instance.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
    }

    /**
     * Returns a fresh anonymous configuration with fixed values: 128 particles, downward gravity
     * of 1024, and a new spawn every 1/32 s until the cutoff.
     */
    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        return new OpenGLES20ParticleSystemConfiguration() {
            @Override
            public int getTextureResourceID () {
                return R.raw.achievements_star;
            }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum () {
                return ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum () {
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum () {
                return ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getGravityY () {
                return -1024.0f;
            }

            @Override
            public double getParticleColorScheme_timeConstant () {
                return 2.0;
            }

            @Override
            public int getParticleCount () {
                return 128;
            }

            @Override
            public double getParticleSource_timeConstant () {
                return animationDuration;
            }

            @Override
            public float getParticleSource_velocityBiasY () {
                return 64.0f;
            }

            @Override
            public float getParticleSource_velocityRadius () {
                return 128.0f;
            }

            @Override
            public double getParticleSpawnCounter_cutoffTime () {
                return animationDuration;
            }

            @Override
            public double getParticleSpawnCounter_spawnTime () {
                return 1.0/32.0;
            }
        };
    }

    /**
     * Example: display 1920 tall, this view 1845 tall and 1080 wide, target centered at screen
     * (540, 500); statusBarHeight is 75, so the result is (540 - 540, 75 + 922 - 500) = (0, 497).
     */
    float[] centerInOpenGLCoordinatesForView(View view) {
        int[] center = new int[2];
        view.getLocationOnScreen(center);
        center[0] += view.getWidth() / 2;
        center[1] += view.getHeight() / 2;

        // The view's context must be an Activity, or this cast throws.
        Display d = ((Activity) view.getContext()).getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            d.getSize(displaySize);
        } else {
            //noinspection deprecation
            displaySize.x = d.getWidth();
            //noinspection deprecation
            displaySize.y = d.getHeight();
        }

        // Treats everything above this view as status bar, which only holds if this view fills the
        // rest of the display height.
        int statusBarHeight = displaySize.y - getHeight();

        // Coordinates relative to the center of this view, with y pointing up.
        return new float[] {
                (float) (center[0] - getWidth() / 2),
                (float) (statusBarHeight + getHeight() / 2 - center[1])
        };
    }

    public void setEndView(View view) {
        float[] center = centerInOpenGLCoordinatesForView(view);
        // The cast succeeds because the configuration selects LINEAR_PATH_PARTICLE_SOURCE.
        LinearPathParticleSource particleSource = (LinearPathParticleSource) getParticleSystemRenderer().getParticleSystem().getParticleSource();

        particleSource.setX1(center[0]);
        particleSource.setY1(center[1]);
    }

    private void setBeginView(View view) {
        float[] center = centerInOpenGLCoordinatesForView(view);
        LinearPathParticleSource particleSource = (LinearPathParticleSource) getParticleSystemRenderer().getParticleSystem().getParticleSource();

        particleSource.setX0(center[0]);
        particleSource.setY0(center[1]);
    }

    /**
     * Reset comes after the new origin is set, so a replay starts from that point, and start() is
     * skipped while already active to avoid starting twice.
     */
    public void startParticlesWithBeginView(View view) {
        setBeginView(view);
        reset();
        if(!isActive()) {
            start();
        }
    }
}
