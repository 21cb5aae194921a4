/*
 * Abstract GLSurfaceView that requests an OpenGL ES 2.0 context with 8-bit RGBA, a 16-bit depth
 * buffer and no stencil. It shows a translucent surface above the window and installs a renderer
 * built from the subclass's configuration. Its control methods forward to that renderer.
 */
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public abstract class OpenGLES20ParticleSystemSurfaceView extends GLSurfaceView
{
  private OpenGLES20ParticleSystemRenderer particleSystemRenderer;
  private static final String TAG = OpenGLES20ParticleSystemSurfaceView.class.getCanonicalName();

  public OpenGLES20ParticleSystemSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Both the client version and the config chooser must be set before setRenderer, because
    // GLSurfaceView rejects them afterwards.
    setEGLContextClientVersion(2);
    super.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // getRed(), getGreen(), getBlue(), getAlpha(), getDepth(), getStencil()
    // Subclasses' getParticleSystemConfiguration runs here, before their own constructors and
    // field initializers, so it cannot depend on their instance fields.
    particleSystemRenderer = new OpenGLES20ParticleSystemRenderer(context, getParticleSystemConfiguration());
    setRenderer(particleSystemRenderer);
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
    setZOrderOnTop(true);
  }

  abstract public OpenGLES20ParticleSystemConfiguration getParticleSystemConfiguration();

  public OpenGLES20ParticleSystemRenderer getParticleSystemRenderer()
  {
    return particleSystemRenderer;
  }

  public boolean isActive()
  {
    return particleSystemRenderer.isActive();
  }

  public void reset()
  {
    particleSystemRenderer.reset();
  }

  public void start()
  {
    particleSystemRenderer.start();
  }

  public void stop()
  {
    particleSystemRenderer.stop();
  }
}
