/*
 * Connects GLSurfaceView's renderer callbacks, which run on the GL thread, to an
 * OpenGLES20ParticleSystem. The configuration values are copied at construction, but the particle
 * system is built only in onSurfaceCreated, once a GL context exists. It is rebuilt every time
 * that callback fires. onSurfaceChanged forwards the surface size. onDrawFrame measures the uptime
 * since the previous frame, counts it in the frame-rate calculator, and advances and draws the
 * system by that many seconds. The control methods forward to whichever system is current.
 */
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.cydero.gfx.particles.ParticleColorScheme;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLES20ParticleSystemRenderer implements GLSurfaceView.Renderer
{
  private Context context;
  private OpenGLES20ParticleSystem particleSystem;
  /**
   * Uptime of the previous frame; it only means something once hasDrawnFirstFrame is true.
   */
  private long uptimeInMilliseconds;
  private boolean hasDrawnFirstFrame;
  FPSCalculator fpsCalculator;

  ParticleSpawnCounter particleSpawnCounter;
  ParticleSource particleSource;
  float gravityX;
  float gravityY;
  float gravityZ;
  ParticleColorScheme particleColorScheme;
  int particleCount;
  private int textureResourceID;

  private static final String TAG = OpenGLES20ParticleSystemRenderer.class.getCanonicalName();

  /**
   * Unpacks the configuration into the private constructor; the configuration object itself is not
   * kept.
   */
  public OpenGLES20ParticleSystemRenderer(Context context, OpenGLES20ParticleSystemConfiguration particleSystemConfiguration)
  {
    this(particleSystemConfiguration.getParticleSource(),
         particleSystemConfiguration.getParticleSpawnCounter(),
         particleSystemConfiguration.getParticleCount(),
         particleSystemConfiguration.getGravityX(),
         particleSystemConfiguration.getGravityY(),
         particleSystemConfiguration.getGravityZ(),
         context,
         particleSystemConfiguration.getParticleColorScheme(),
         particleSystemConfiguration.getTextureResourceID());
  }

  private OpenGLES20ParticleSystemRenderer(ParticleSource particleSource,
                                           ParticleSpawnCounter particleSpawnCounter,
                                           int particleCount,
                                           float gravityX,
                                           float gravityY,
                                           float gravityZ,
                                           Context context,
                                           ParticleColorScheme particleColorScheme,
                                           int textureResourceID)
  {
    super();
    this.particleSystem = null;
    this.particleSource = particleSource;
    this.particleSpawnCounter = particleSpawnCounter;
    this.particleCount = particleCount;
    this.gravityX = gravityX;
    this.gravityY = gravityY;
    this.gravityZ = gravityZ;
    this.context = context;
    this.particleColorScheme = particleColorScheme;
    this.textureResourceID = textureResourceID;
    fpsCalculator = new FPSCalculator(0.250);
  }

  @Override
  public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config)
  {
    // GL objects die with their EGL context, so each new surface gets a fresh system with its own
    // program and texture, replacing any earlier instance.
    particleSystem = new OpenGLES20ParticleSystem(particleSource,
                                                  particleSpawnCounter,
                                                  particleCount,
                                                  gravityX,
                                                  gravityY,
                                                  gravityZ,
                                                  context,
                                                  particleColorScheme,
                                                  textureResourceID);
    // Forces the first frame on the new surface to use a zero step instead of the gap since the
    // last frame on the old surface.
    hasDrawnFirstFrame = false;
  }

  public OpenGLES20ParticleSystem getParticleSystem()
  {
    return particleSystem;
  }

  public FPSCalculator getFpsCalculator()
  {
    return fpsCalculator;
  }

  @Override
  public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height)
  {
    particleSystem.onSurfaceChanged(gl, width, height);
    Log.d("blah", String.format("surface size: (%d, %d)", width, height));
  }

  @Override
  public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl)
  {
    long currentUptimeInMilliseconds;
    long incrementUptimeInMilliseconds;
    double incrementUptimeInSeconds;
    // uptimeMillis pauses during deep sleep, so time spent asleep is not added to the next step.
    currentUptimeInMilliseconds = SystemClock.uptimeMillis();
    if(hasDrawnFirstFrame)
    {
      incrementUptimeInMilliseconds = currentUptimeInMilliseconds - uptimeInMilliseconds;
    }
    else
    {
      // uptimeInMilliseconds holds no earlier frame yet, so a difference here would equal the
      // whole uptime; 0 is used instead.
      incrementUptimeInMilliseconds = 0;
      hasDrawnFirstFrame = true;
    }
    uptimeInMilliseconds = currentUptimeInMilliseconds;
    // Example: frames at 1000 ms and 1016 ms give a 16 ms increment, which becomes 0.016 seconds.
    incrementUptimeInSeconds = incrementUptimeInMilliseconds / 1000.0;
    fpsCalculator.countFrameWithTimeInterval(incrementUptimeInSeconds);
    particleSystem.propagateAndDraw(incrementUptimeInSeconds);
  }

  /**
   * particleSystem is null until onSurfaceCreated has run, so these four methods throw
   * NullPointerException if called before the surface exists.
   */
  public boolean isActive()
  {
    return particleSystem.isActive();
  }

  public void reset()
  {
    particleSystem.reset();
  }

  public void start()
  {
    particleSystem.start();
  }

  public void stop()
  {
    particleSystem.stop();
  }
}
