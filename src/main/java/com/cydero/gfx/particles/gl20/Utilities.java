/*
 * Provides static helpers for OpenGL ES 2.0 on the current GL context. They drain and report GL
 * errors, compile two shaders and link them into a program, and upload drawable bitmaps as 2D
 * textures. Errors go to the log and, when one is set, to a single process-wide delegate.
 * createProgram returns 0 on failure after deleting the shader or program it failed on. It and
 * loadTextures call checkGLError after GL steps. The methods must run on a thread that has a
 * current GL context.
 */
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * GLES 2.0 helpers: error checks, shader programs and textures.
 */
public class Utilities {
    private static final String TAG = Utilities.class.getCanonicalName();

    /** Told each GL error code that checkGLError finds. */
    public interface GLES20ErrorDelegate {
        void handleErrors(int error);
    }

    /**
     * A static field, so setting it replaces the delegate for every caller; setting null turns
     * delegation off.
     */
    private static GLES20ErrorDelegate gles20ErrorDelegate;

    public static void setGles20ErrorDelegate(GLES20ErrorDelegate delegate) {
        gles20ErrorDelegate = delegate;
    }

    /** Drains the GL error queue, logging each error with the operation and passing it to the delegate. */
    public static void checkGLError(String operation) {
        int error;
        // Loops because GL may hold several error flags at once; each glGetError call clears one
        // until GL_NO_ERROR comes back.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, operation + ": glError " + error);
            if (gles20ErrorDelegate != null) {
                gles20ErrorDelegate.handleErrors(error);
            }
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // glCreateShader returns 0 when it fails, and callers treat 0 as no shader.
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a compile failure the shader is deleted so its name does not linger, and 0 is
        // returned.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links the two shaders; 0 on failure. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            // GL ignores glDeleteShader on name 0, so both deletes can run even when only one
            // shader failed.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGLError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGLError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On a link failure the program is deleted and 0 is returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** Loads each drawable resource in resourceIDs into a new texture, whose name goes into textureIDs. */
    public static void loadTextures(int[] textureIDs, int[] resourceIDs, Context context) {
        // textureIDs must have room for resourceIDs.length names; all names are generated up front
        // in one call.
        GLES20.glGenTextures(resourceIDs.length, textureIDs, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the bitmap at its stored pixel size instead of scaling it to the
        // screen density.
        options.inScaled = false;
        for (int i = 0; i < resourceIDs.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIDs[i], options);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // A resource that fails to decode leaves its texture bound with filters set but no
            // image. After upload the bitmap is recycled, since texImage2D has copied its pixels
            // into GL.
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
            checkGLError("loadTextures");
        }
    }
}
