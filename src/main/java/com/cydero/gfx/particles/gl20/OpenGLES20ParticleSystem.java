/*
 * Renders a particle system's particles as textured, colored squares with OpenGL ES 2.0. Each
 * particle slot owns six vertices (two triangles) in one interleaved float array. Texture
 * coordinates are written once in the constructor, while handlePropagatedParticleAtIndex rewrites
 * a slot's positions and colors from the particle's position, rotation and age-based color. draw
 * copies the whole array into a direct buffer, points the attributes into it and issues the draw
 * calls between the helper's prefix and suffix calls.
 */
package com.cydero.gfx.particles.gl20;

import android.content.Context;
import android.opengl.GLES20;

import com.cydero.gfx.particles.Particle;
import com.cydero.gfx.particles.ParticleColorScheme;
import com.cydero.gfx.particles.ParticleSource;
import com.cydero.gfx.particles.ParticleSpawnCounter;
import com.cydero.gfx.particles.ParticleSystem;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLES20ParticleSystem extends ParticleSystem {
    private static final int kPositionLength = 3;
    private static final int kTextureCoordinatesLength = 2;
    private static final int kColorLength = 4;
    /**
     * Each vertex is 9 interleaved floats: x, y, z, then u, v, then r, g, b, a.
     */
    private static final int kVertexLength = kPositionLength + kTextureCoordinatesLength + kColorLength;

    private static final int kParticleVertexCount = 6;
    /**
     * Six vertices of 9 floats give 54 floats per particle slot, so slot i starts at float i * 54.
     */
    private static final int kParticleLength = kParticleVertexCount * kVertexLength;

    private static final int kFloatSizeInBytes = 4;
    /**
     * A stride of 36 bytes tells GL how far apart consecutive vertices of the same attribute lie.
     */
    private static final int kVertexStrideBytes = kFloatSizeInBytes * kVertexLength;

    private static final int kPositionOffset = 0;
    private static final int kTextureCoordinatesOffset = kPositionOffset + kPositionLength;
    /**
     * Offsets in floats within a vertex: position at 0, texture coordinates at 3, color at 5.
     */
    private static final int kColorOffset = kTextureCoordinatesOffset + kTextureCoordinatesLength;

    private static final float kParticleHalfSidelength = 32.0f;
    /**
     * Corners lie at the half diagonal from the center, about 45.25 for a half side of 32, so each
     * particle is a square of side 64 whatever its rotation.
     */
    private static final float kParticleHalfDiagonalLength = (float) Math.sqrt(2.0) * kParticleHalfSidelength;

    /**
     * CPU-side vertex data for all particleCount slots, copied into vertices on each draw.
     */
    private float[] verticesData;
    /**
     * Direct, native-order buffer, which glVertexAttribPointer needs for client-side arrays.
     */
    private FloatBuffer vertices;

    ParticleColorScheme particleColorScheme;

    OpenGLES20ParticleSystemHelper openGLES20ParticleSystemHelper;

    /**
     * Scratch array the color scheme writes into for each particle, reused so no array is
     * allocated per particle.
     */
    private float[] color;

    public OpenGLES20ParticleSystem(ParticleSource particleSource, ParticleSpawnCounter particleSpawnCounter, int particleCount, float gravityX, float gravityY, float gravityZ, Context context, ParticleColorScheme particleColorScheme, int textureResourceID) {
        super(particleSource, particleSpawnCounter, particleCount, gravityX, gravityY, gravityZ);

        color = new float[4];

        this.particleColorScheme = particleColorScheme;

        verticesData = new float[kParticleLength * particleCount];
        int particleOffset = 0;

        // Texture coordinates are fixed per vertex; positions and colors are filled in per frame.
        for(int particleIndex = 0; particleIndex < particleCount; ++particleIndex) {
            // Texture coordinates per vertex are (0,1), (0,0), (1,1), (1,1), (0,0), (1,0). The two
            // triangles share the (0,0)-(1,1) diagonal, matching the corner order
            // handlePropagatedParticleAtIndex writes.
            int vertexOffset = particleOffset + kTextureCoordinatesOffset;
            verticesData[vertexOffset + 0] = 0.0f;
            verticesData[vertexOffset + 1] = 1.0f;

            vertexOffset += kVertexLength;
            verticesData[vertexOffset + 0] = 0.0f;
            verticesData[vertexOffset + 1] = 0.0f;

            vertexOffset += kVertexLength;
            verticesData[vertexOffset + 0] = 1.0f;
            verticesData[vertexOffset + 1] = 1.0f;

            vertexOffset += kVertexLength;
            verticesData[vertexOffset + 0] = 1.0f;
            verticesData[vertexOffset + 1] = 1.0f;

            vertexOffset += kVertexLength;
            verticesData[vertexOffset + 0] = 0.0f;
            verticesData[vertexOffset + 1] = 0.0f;

            vertexOffset += kVertexLength;
            verticesData[vertexOffset + 0] = 1.0f;
            verticesData[vertexOffset + 1] = 0.0f;

            particleOffset += kParticleLength;
        }

        // Capacity is in bytes, four per float; the buffer is filled only in draw.
        vertices = ByteBuffer.allocateDirect(verticesData.length * kFloatSizeInBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // The helper is built from the context and texture resource ID; draw takes its attribute
        // handles and its prefix and suffix calls.
        openGLES20ParticleSystemHelper = new OpenGLES20ParticleSystemHelper(context, textureResourceID);
    }

    @Override
    public void handlePropagatedParticleAtIndex(int index)
    {
        // Fills slot index with the particle's six vertices, starting at float index * 54.
        Particle particle = particles[index];

        double age = particle.getAge();
        float x = particle.getX();
        float y = particle.getY();
        float z = particle.getZ();

        // Color depends only on age and is read back from the scratch array as r, g, b, a.
        particleColorScheme.computeColorFromAge(age, color);

        float r = color[0];
        float g = color[1];
        float b = color[2];
        float a = color[3];

        double rotation = particle.getRotation();
        float cosRotation = (float) Math.cos(rotation);
        float sinRotation = (float) Math.sin(rotation);

        // (dx, dy) is the half diagonal rotated by the particle's rotation. Corners are center +
        // (dx, dy), center + (-dy, dx), center + (dy, -dx) and center - (dx, dy), at 0, 90, 270
        // and 180 degrees round the center. With rotation 0 and center (0,0) they are (45.25,0),
        // (0,45.25), (0,-45.25) and (-45.25,0).
        float dx = kParticleHalfDiagonalLength * cosRotation;
        float dy = kParticleHalfDiagonalLength * sinRotation;
        float dyNegative = -dy;

        int particleOffset = index * kParticleLength;

        int vertexOffset = particleOffset;
        verticesData[vertexOffset + kPositionOffset + 0] = x + dx;
        verticesData[vertexOffset + kPositionOffset + 1] = y + dy;
        verticesData[vertexOffset + kPositionOffset + 2] = z;
        verticesData[vertexOffset + kColorOffset + 0] = r;
        verticesData[vertexOffset + kColorOffset + 1] = g;
        verticesData[vertexOffset + kColorOffset + 2] = b;
        verticesData[vertexOffset + kColorOffset + 3] = a;

        vertexOffset += kVertexLength;
        // The corner at 90 degrees; the same corner is written again as the fifth vertex.
        verticesData[vertexOffset + kPositionOffset + 0] = x + dyNegative;
        verticesData[vertexOffset + kPositionOffset + 1] = y + dx;
        verticesData[vertexOffset + kPositionOffset + 2] = z;
        verticesData[vertexOffset + kColorOffset + 0] = r;
        verticesData[vertexOffset + kColorOffset + 1] = g;
        verticesData[vertexOffset + kColorOffset + 2] = b;
        verticesData[vertexOffset + kColorOffset + 3] = a;

        vertexOffset += kVertexLength;
        // x - dyNegative equals x + dy, giving the corner at 270 degrees. It is repeated as the
        // fourth vertex so the two triangles share the edge between these two corners.
        verticesData[vertexOffset + kPositionOffset + 0] = x - dyNegative;
        verticesData[vertexOffset + kPositionOffset + 1] = y - dx;
        verticesData[vertexOffset + kPositionOffset + 2] = z;
        verticesData[vertexOffset + kColorOffset + 0] = r;
        verticesData[vertexOffset + kColorOffset + 1] = g;
        verticesData[vertexOffset + kColorOffset + 2] = b;
        verticesData[vertexOffset + kColorOffset + 3] = a;

        vertexOffset += kVertexLength;
        verticesData[vertexOffset + kPositionOffset + 0] = x - dyNegative;
        verticesData[vertexOffset + kPositionOffset + 1] = y - dx;
        verticesData[vertexOffset + kPositionOffset + 2] = z;
        verticesData[vertexOffset + kColorOffset + 0] = r;
        verticesData[vertexOffset + kColorOffset + 1] = g;
        verticesData[vertexOffset + kColorOffset + 2] = b;
        verticesData[vertexOffset + kColorOffset + 3] = a;

        vertexOffset += kVertexLength;
        verticesData[vertexOffset + kPositionOffset + 0] = x + dyNegative;
        verticesData[vertexOffset +kPositionOffset + 1] = y + dx;
        verticesData[vertexOffset + kPositionOffset + 2] = z;
        verticesData[vertexOffset + kColorOffset + 0] = r;
        verticesData[vertexOffset + kColorOffset + 1] = g;
        verticesData[vertexOffset + kColorOffset + 2] = b;
        verticesData[vertexOffset + kColorOffset + 3] = a;

        vertexOffset += kVertexLength;
        // The opposite corner, which completes the second triangle.
        verticesData[vertexOffset + kPositionOffset + 0] = x - dx;
        verticesData[vertexOffset + kPositionOffset + 1] = y - dy;
        verticesData[vertexOffset + kPositionOffset + 2] = z;
        verticesData[vertexOffset + kColorOffset + 0] = r;
        verticesData[vertexOffset + kColorOffset + 1] = g;
        verticesData[vertexOffset + kColorOffset + 2] = b;
        verticesData[vertexOffset + kColorOffset + 3] = a;
    }

    @Override
    public void draw() {
        // Prefix and suffix run on every draw, even when the system is inactive and nothing is
        // drawn.
        openGLES20ParticleSystemHelper.drawingPrefix();

        if(isActive()) {
            int positionAttribute = openGLES20ParticleSystemHelper.getPositionAttributeHandle();
            int textureCoordinateAttribute = openGLES20ParticleSystemHelper.getTextureCoordinatesAttributeHandle();
            int colorAttribute = openGLES20ParticleSystemHelper.getColorAttributeHandle();

            ((Buffer) vertices).position(0);
            ((Buffer) vertices.put(verticesData)).position(0);
            ((Buffer) vertices).position(kPositionOffset);
            // glVertexAttribPointer reads from the buffer's current position, so the position is
            // set to each attribute's float offset before its call. The same data with a 36-byte
            // stride then serves all three attributes. The whole array is copied every draw,
            // including slots that are not drawn.
            GLES20.glVertexAttribPointer(positionAttribute, kPositionLength, GLES20.GL_FLOAT, false, kVertexStrideBytes, vertices);
            Utilities.checkGLError("glVertexAttribPointer positionAttribute");
            GLES20.glEnableVertexAttribArray(positionAttribute);
            Utilities.checkGLError("glEnableVertexAttribArray positionAttributeHandle");

            ((Buffer) vertices).position(kTextureCoordinatesOffset);
            GLES20.glVertexAttribPointer(textureCoordinateAttribute, kTextureCoordinatesLength, GLES20.GL_FLOAT, false, kVertexStrideBytes, vertices);
            Utilities.checkGLError("glVertexAttribPointer textureCoordinateAttribute");
            GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
            Utilities.checkGLError("glEnableVertexAttribArray textureCoordinateAttributeHandle");

            // The color attribute is bound only when the helper reports a handle other than -1.
            if(colorAttribute != -1) {
                ((Buffer) vertices).position(kColorOffset);
                GLES20.glVertexAttribPointer(colorAttribute, kColorLength, GLES20.GL_FLOAT, false, kVertexStrideBytes, vertices);
                Utilities.checkGLError("glVertexAttribPointer colorAttribute");
                GLES20.glEnableVertexAttribArray(colorAttribute);
                Utilities.checkGLError("glEnableVertexAttribArray colorAttributeHandle");
            }

            // When every slot is in use, draw from the oldest particle to the end, then wrap around to the start.
            if(firstInactiveParticleIndex == particleCount) {
                // Example with particleCount 100 and nextParticleIndex 30: the first call draws
                // vertices 180 to 599 (slots 30 to 99), the second vertices 0 to 179 (slots 0 to
                // 29).
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, (nextParticleIndex * kParticleVertexCount), ((particleCount-nextParticleIndex) * kParticleVertexCount));
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, (nextParticleIndex * kParticleVertexCount));
            } else {
                // Otherwise only slots 0 through firstInactiveParticleIndex - 1 are drawn, six
                // vertices each; a value of 0 draws nothing.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, (firstInactiveParticleIndex * kParticleVertexCount));
            }
            Utilities.checkGLError("glDrawArrays");
        }

        openGLES20ParticleSystemHelper.drawingSuffix();
    }

    /**
     * Passes the new surface size to the helper.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        openGLES20ParticleSystemHelper.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void propagateAndDraw(double timeInterval) {
        // The color scheme is advanced by the same interval before the base class's step.
        particleColorScheme.propagate(timeInterval);

        super.propagateAndDraw(timeInterval);
    }

    @Override
    public void reset() {
        // Base state is reset first, then the color scheme.
        super.reset();

        particleColorScheme.reset();
    }
}
