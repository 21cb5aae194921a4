/*
 * Flies 128 textured particles along a straight line between two on-screen views on an OpenGL ES
 * 2.0 surface. getParticleSystemConfiguration supplies fixed parameters, most of them derived from
 * animationDuration. centerInOpenGLCoordinatesForView turns a view's center from screen pixels
 * into this surface's frame, whose origin is the surface center with y pointing up. setEndView and
 * startParticlesWithBeginView write those points into the renderer's LinearPathParticleSource.
 * Callers set the end view first, then start with the begin view, which resets the system and
 * starts it if it is idle.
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

public class AchievementsCurrencyParticleSystemSurfaceView extends OpenGLES20ParticleSystemSurfaceView
{
    /**
     * The one timing value behind the configuration: 1.0 gives a colour time constant of 0.5, a
     * source time constant and spawn cutoff of 1.0, and a spawn interval of 0.0625.
     */
    private static final double animationDuration = 1.0;
    
    public AchievementsCurrencyParticleSystemSurfaceView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        
        // Set through a static setter on Utilities each time a view is constructed, before any
        // rendering happens.
        Utilities.setGles20ErrorDelegate(new LoggingGles20ErrorDelegate());
    }
    
    @Override
    public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration() {
        
        // Each call returns a new anonymous configuration whose values are all constant.
        return new OpenGLES20ParticleSystemConfiguration()
        {
            @Override
            public int getTextureResourceID() { return R.raw.achievements_currency; }

            @Override
            public ParticleColorSchemeEnum getParticleColorSchemeEnum() {
                
                return ParticleColorSchemeEnum.EXPONENTIAL_FADING_PARTICLE_COLOR_SCHEME;
            }

            @Override
            public ParticleSpawnCounterEnum getParticleSpawnCounterEnum() {
                
                return ParticleSpawnCounterEnum.BOXCAR_PARTICLE_SPAWN_COUNTER;
            }

            @Override
            public ParticleSourceEnum getParticleSourceEnum() {
                
                return ParticleSourceEnum.LINEAR_PATH_PARTICLE_SOURCE;
            }

            @Override
            public float getGravityY() { return -1024.f; }

            @Override
            public double getParticleColorScheme_timeConstant() {
                
                return animationDuration * 0.5;
            }

            @Override
            public int getParticleCount() { return 128; };

            @Override
            public double getParticleSource_timeConstant() {
                
                return animationDuration;
            }

            @Override
            public float getParticleSource_velocityBiasX() { return 128.f; }

            @Override
            public float getParticleSource_velocityBiasY() { return 512.f; }

            @Override
            public float getParticleSource_velocityRadius() { return 256.f; }

            @Override
            public double getParticleSpawnCounter_cutoffTime() {

                return animationDuration;
            }
            
            @Override
            public double getParticleSpawnCounter_spawnTime() { 
                
                // 1.0 / 16 = 0.0625, a sixteenth of the spawn cutoff time.
                return animationDuration / 16.; 
            }
        };
    }
    
    /**
     * Assumes the surface's bottom edge lies on the screen bottom and its left edge at x 0.
     * Example: screen height 1920, surface 1080 by 1600, view centered at screen (540, 400):
     * centerX = 540 - 540 = 0, missing height = 320, centerY = (320 + 800) - 400 = 720, i.e. 720
     * pixels above the surface center.
     */
    float[] centerInOpenGLCoordinatesForView(View view) {
        
        int[] viewLocationOnScreen = new int[2];
        view.getLocationOnScreen(viewLocationOnScreen);
        
        int xLocation = viewLocationOnScreen[0] + view.getWidth() / 2;
        int yLocation = viewLocationOnScreen[1] + view.getHeight() / 2;
        
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        Display display = ((Activity) view.getContext()).getWindowManager().getDefaultDisplay();
        
        Point screenDimensionPoint = new Point();
        
        // Display.getSize exists from API 13; older releases fall back to the separate width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            
            display.getSize(screenDimensionPoint);
        }
        else {
            
            screenDimensionPoint.x = display.getWidth();
            screenDimensionPoint.y = display.getHeight();
        }
        
        int screenHeight = screenDimensionPoint.y;
        int glSurfaceViewMissingHeight = screenHeight - getHeight();
        int centerX = xLocation - getWidth() / 2;
        int centerY = (glSurfaceViewMissingHeight + getHeight() / 2) - yLocation;
        
        return new float[] { (float)centerX, (float)centerY };
    }
    
    public void setEndView(View endView) {
        
        float[] endPoint = centerInOpenGLCoordinatesForView(endView);
        
        // The cast holds because the configuration selects LINEAR_PATH_PARTICLE_SOURCE.
        LinearPathParticleSource linearPathParticleSource = (LinearPathParticleSource)getParticleSystemRenderer().getParticleSystem().getParticleSource();
        
        linearPathParticleSource.setX1(endPoint[0]);
        linearPathParticleSource.setY1(endPoint[1]);
    }
    
    private void setBeginView(View beginView) {
        
        float[] beginPoint = centerInOpenGLCoordinatesForView(beginView);
        
        LinearPathParticleSource linearPathParticleSource = (LinearPathParticleSource)getParticleSystemRenderer().getParticleSystem().getParticleSource();
        
        linearPathParticleSource.setX0(beginPoint[0]);
        linearPathParticleSource.setY0(beginPoint[1]);
    }
    
    public void startParticlesWithBeginView(View beginView) {

        setBeginView(beginView);
        
        // reset() runs on every trigger, even while particles are still flying; start() runs only
        // when isActive() is false, so a running system is not started twice.
        reset();
        
        if (!isActive()) {
            
            start();
        }
    }
}
