/*
 * Sets up and applies the OpenGL ES 2.0 state for drawing textured, colored particles. The
 * constructor makes GL calls, so it needs a current GL context. It picks a fragment shader from
 * the driver's vendor and renderer strings, links it with the shared vertex shader, looks up the
 * attribute and uniform locations that callers read through the getters, and loads one texture.
 * onSurfaceChanged fills the projection matrix. Each frame, drawingPrefix sets blending, clears
 * the screen, binds the program and texture and uploads the matrix before the caller draws, and
 * drawingSuffix turns blending off again.
 */
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLES20ParticleSystemHelper
{
  private Context context;
  private int gpuProgram;
  private int positionAttributeHandle;
  private int textureCoordinatesAttributeHandle;
  private int colorAttributeHandle;
  private int matrixUniformHandle;
  /**
   * Column-major 4x4 matrices in the layout android.opengl.Matrix uses; stackMatrix holds
   * projection times modelview and is the only one sent to the shader.
   */
  private float[] projectionMatrix;
  private float[] modelviewMatrix;
  private float[] stackMatrix;
  private int textureID;

  private static final String textureSamplerName = "textureSampler";

  private static final String positionAttributeVariableName = "positionAttribute";
  private static final String textureCoordinatesAttributeVariableName = "textureCoordinatesAttribute";
  private static final String colorAttributeVariableName = "colorAttribute";
  private static final String matrixUniformVariableName = "matrixUniform";

  private static final String textureCoordinatesVaryingVariableName = "textureCoordinatesVarying";
  private static final String colorVaryingVariableName = "colorVarying";

  /**
   * Transforms each vertex by the single uploaded matrix and passes texture coordinates and color
   * unchanged to the fragment stage.
   */
  private static final String vertexShader =
    "uniform mat4 " + matrixUniformVariableName + ";\n" +
    "attribute vec4 " + positionAttributeVariableName + ";\n" +
    "attribute vec2 " + textureCoordinatesAttributeVariableName + ";\n" +
    "attribute vec4 " + colorAttributeVariableName + ";\n" +
    "varying vec2 " + textureCoordinatesVaryingVariableName + ";\n" +
    "varying vec4 " + colorVaryingVariableName + ";\n" +
    "void main() {\n" +
    "  gl_Position = " + matrixUniformVariableName + " * " + positionAttributeVariableName + ";\n" +
    "  " + textureCoordinatesVaryingVariableName + " = " + textureCoordinatesAttributeVariableName + ";\n" +
    "  " + colorVaryingVariableName + " = " + colorAttributeVariableName + ";\n" +
    "}\n";

  /**
   * Samples the texture only: colorVarying is declared but never read, so particle color and alpha
   * have no effect with this shader.
   */
  private static final String crappyFragmentShader =
    "precision mediump float;\n" +
    "varying vec2 " + textureCoordinatesVaryingVariableName + ";\n" +
    "varying vec4 " + colorVaryingVariableName + ";\n" +
    "uniform sampler2D " + textureSamplerName + ";\n" +
    "void main() {\n" +
    "  gl_FragColor = texture2D(" + textureSamplerName + ", " + textureCoordinatesVaryingVariableName + ");\n" +
    "}\n";

  /**
   * Multiplies the per-vertex color, alpha included, into the texel, so particles can be tinted
   * and faded.
   */
  private static final String fragmentShader =
    "precision mediump float;\n" +
    "varying vec2 " + textureCoordinatesVaryingVariableName + ";\n" +
    "varying vec4 " + colorVaryingVariableName + ";\n" +
    "uniform sampler2D " + textureSamplerName + ";\n" +
    "void main() {\n" +
    "  gl_FragColor = " + colorVaryingVariableName + " * texture2D(" + textureSamplerName + ", " + textureCoordinatesVaryingVariableName + ");\n" +
    "}\n";

  private static final String TAG = OpenGLES20ParticleSystemHelper.class.getCanonicalName();

  public OpenGLES20ParticleSystemHelper(Context context, int particleTextureID)
  {
    projectionMatrix = new float[16];
    modelviewMatrix = new float[16];
    stackMatrix = new float[16];

    // Both strings are matched exactly below; any other vendor and renderer pair gets the
    // color-modulating shader.
    String glVendor = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_VENDOR);
    String glRenderer = android.opengl.GLES20.glGetString(android.opengl.GLES20.GL_RENDERER);

    // Unfortunately the ARM Mali-T604 does not support to change the final color by
    // a passed color uniform value, so we must disable our advanced fragment shader.
    // Big thumbs down. :(
    if(glVendor.equals("ARM") && glRenderer.equals("Mali-T604"))
    {
      gpuProgram = Utilities.createProgram(vertexShader, crappyFragmentShader);
      Log.e(TAG, "ARM Mali-T604 means no fading with a color uniform.  Thank you ARM.  frownyface.jpg");
    }
    else if(glVendor.equals("Imagination Technologies") && glRenderer.equals("PowerVR SGX 544MP"))
    {
      // A second exact vendor and renderer pair also falls back to the texture-only shader.
      gpuProgram = Utilities.createProgram(vertexShader, crappyFragmentShader);
      Log.e(TAG, "Imagination Technologies PowerVR SGX 544MP means no fading with a color uniform.  Must find out why.  frownyface.jpg");
    }
    else
    {
      gpuProgram = Utilities.createProgram(vertexShader, fragmentShader);
    }
    if(gpuProgram == 0)
    {
      Log.e(TAG, "Error creating GPU program.");
    }
    positionAttributeHandle = android.opengl.GLES20.glGetAttribLocation(gpuProgram, positionAttributeVariableName);
    Utilities.checkGLError("glGetAttribLocation " + positionAttributeVariableName);
    if(positionAttributeHandle == -1)
    {
      Log.e(TAG, "Error getting attribute location for " + positionAttributeVariableName + ".");
    }

    textureCoordinatesAttributeHandle = android.opengl.GLES20.glGetAttribLocation(gpuProgram, textureCoordinatesAttributeVariableName);
    Utilities.checkGLError("glGetAttribLocation " + textureCoordinatesAttributeVariableName);
    if(textureCoordinatesAttributeHandle == -1)
    {
      Log.e(TAG, "Error getting attribute location for " + textureCoordinatesAttributeVariableName + ".");
    }

    // With the texture-only shader the color attribute is never read, so the linker may drop it
    // and return -1; that is why this case is logged at verbose level rather than as an error.
    colorAttributeHandle = android.opengl.GLES20.glGetAttribLocation(gpuProgram, colorAttributeVariableName);
    Utilities.checkGLError("glGetAttribLocation " + colorAttributeVariableName);
    if(colorAttributeHandle == -1)
    {
      Log.v(TAG, "Could not get attribute location for " + colorAttributeVariableName + ".");
    }

    matrixUniformHandle = android.opengl.GLES20.glGetUniformLocation(gpuProgram, matrixUniformVariableName);
    Utilities.checkGLError("glGetUniformLocation " + matrixUniformVariableName);
    if(matrixUniformHandle == -1)
    {
      Log.e(TAG, "Error getting uniform location for " + matrixUniformVariableName + ".");
    }

    // The resource ID goes in through a one-element array, and the GL texture name is read back
    // from textureIDs[0], which stays 0 if loadTextures does not write it.
    int[] textureIDs = new int[1];
    int[] newTextureIDs;
    newTextureIDs = new int[1];
    newTextureIDs[0] = particleTextureID;
    Utilities.loadTextures(textureIDs, newTextureIDs, context);

    textureID = textureIDs[0];
  }

  public int getPositionAttributeHandle()
  {
    return positionAttributeHandle;
  }

  public int getTextureCoordinatesAttributeHandle()
  {
    return textureCoordinatesAttributeHandle;
  }

  public int getColorAttributeHandle()
  {
    return colorAttributeHandle;
  }

  /**
   * Maps pixel units to clip space with the origin at the screen center: for 800x600, x spans -400
   * to 400 and y spans -300 to 300, with depth limited to -1 to 1.
   */
  public void onSurfaceChanged(GL10 gl10, int width, int height)
  {
    android.opengl.GLES20.glViewport(0, 0, width, height);

    android.opengl.Matrix.orthoM(projectionMatrix, 0, -0.5f * width, 0.5f * width, -0.5f * height, 0.5f * height, -1.0f, 1.0f);
  }

  /**
   * onSurfaceChanged must have run first; before that projectionMatrix is still all zeros, so
   * every vertex would collapse to the origin.
   */
  public void drawingPrefix()
  {
    android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_BLEND);
    // Standard "over" blending: a fragment with alpha 0.25 contributes 0.25 of its color and keeps
    // 0.75 of what is already there.
    android.opengl.GLES20.glBlendFunc(android.opengl.GLES20.GL_SRC_ALPHA, android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA);

    // Clearing to alpha 0 keeps the background transparent, so the translucent surface shows what
    // lies beneath it except where particles are drawn.
    android.opengl.GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT | android.opengl.GLES20.GL_DEPTH_BUFFER_BIT);

    android.opengl.GLES20.glUseProgram(gpuProgram);
    Utilities.checkGLError("glUseProgram");

    // The sampler uniform is never set, so it keeps its default of 0 and reads from texture unit
    // 0, the unit activated here. GLES10's GL_TEXTURE_2D has the same value as GLES20's.
    android.opengl.GLES20.glActiveTexture(android.opengl.GLES20.GL_TEXTURE0);
    android.opengl.GLES20.glBindTexture(android.opengl.GLES10.GL_TEXTURE_2D, textureID);

    // With an identity modelview, the product and the uploaded matrix equal the projection matrix.
    android.opengl.Matrix.setIdentityM(modelviewMatrix, 0);
    android.opengl.Matrix.multiplyMM(stackMatrix, 0, projectionMatrix, 0, modelviewMatrix, 0);

    // The transpose argument is false because android.opengl.Matrix already produces column-major
    // order.
    android.opengl.GLES20.glUniformMatrix4fv(matrixUniformHandle, 1, false, stackMatrix, 0);
  }

  /**
   * Undoes the blend enable from drawingPrefix, so the two calls bracket each frame's drawing.
   */
  public void drawingSuffix()
  {
    android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_BLEND);
  }
}
