/*
 * Holds the state for drawing I420 frames with GL: the three plane buffers and frame size, the
 * shader program with its attribute and sampler locations, and fixed direct buffers for a
 * two-triangle quad. The blank and renderedOnce flags are volatile, so a change made on one thread
 * is seen by the drawing thread. checkGlError drains every pending GL error into the log.
 */
package app.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.log.Logger2;

/**
 * What YuvGlView draws with: the I420 planes of the latest frame, the shader program and its
 * locations, and a quad that covers the whole surface.
 */
public final class YuvFrames {
    public int width;
    public int height;
    public ByteBuffer yBuf;
    public ByteBuffer uBuf;
    public ByteBuffer vBuf;
    /** True until the first frame arrives: the surface is cleared to black. */
    public volatile boolean blank = true;
    /** False until the textures were uploaded whole once at the current size. */
    public volatile boolean renderedOnce = false;

    public int program;
    public int aPosition;
    public int aTexCoord;
    public int ySampler;
    public int uSampler;
    public int vSampler;

    /** Corners of the full-screen quad, three floats each: top left, bottom left, bottom right, top right. */
    public final FloatBuffer vertices;
    /** The texture corner of each vertex, two floats each; texture rows run top down. */
    public final FloatBuffer texCoords;
    /**
     * The two triangles 0-1-2 and 0-2-3 split the quad along its top-left to bottom-right
     * diagonal.
     */
    public final short[] indices = {0, 1, 2, 0, 2, 3};
    public final ShortBuffer indexBuffer;

    public YuvFrames() {
        vertices = floats(new float[]{
                -1f, 1f, 0f,
                -1f, -1f, 0f,
                1f, -1f, 0f,
                1f, 1f, 0f});
        // Vertex 0, at the top left, samples texture corner (0,0), the first row, so the image is
        // drawn upright.
        texCoords = floats(new float[]{
                0f, 0f,
                0f, 1f,
                1f, 1f,
                1f, 0f});
        // The index buffer is direct and in native byte order, as GL needs for reading client
        // memory. Its position is reset to 0 so drawing starts at the first index.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Logs the GL error left by the named operation, if any. */
    public static void checkGlError(String op) {
        int error;
        // glGetError returns one error per call, so it loops until none is left.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Logger2.error("%s: glError %d", op, error);
        }
    }
}
