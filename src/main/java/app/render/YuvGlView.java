/*
 * Shows video by converting three 4:2:0 YUV planes to RGB in an OpenGL ES 2.0 fragment shader. A
 * private thread pulls each frame from AppContext.ffmpeg into direct buffers in yuvFrames, sets
 * drawing and requests a render. The GL thread's onDrawFrame then uploads the planes into three
 * textures, draws and clears drawing, which lets the thread fetch the next frame. onSurfaceCreated
 * builds the program, texture objects and sampler bindings that onDrawFrame relies on. startRender
 * or surfaceCreated start the thread with buffers sized for the current display, and
 * surfaceDestroyed stops it.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.core.AppContext;
import app.gl.YuvFrames;
import app.log.Logger2;
import app.message.DisplayInfo;

public final class YuvGlView extends GLSurfaceView
        implements GLSurfaceView.Renderer, RenderSurface, Runnable {
    /**
     * Shared by both threads: the render thread fills its plane buffers, and the GL thread reads
     * them together with the program, attribute and sampler handles set in onSurfaceCreated.
     */
    public final YuvFrames yuvFrames;
    /**
     * Set by run for the life of its loop; stopRender polls it to wait for the thread to finish.
     */
    public boolean running = false;

    public YuvGlView(Context context) {
        super(context);

        // The client version must be set before setRenderer and the render mode after it. With
        // RENDERMODE_WHEN_DIRTY, onDrawFrame runs only when requestRender is called, which run
        // does once per fetched frame.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        yuvFrames = new YuvFrames();
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.GLES;
    }

    @Override
    public SurfaceView getView() {
        return this;
    }

    @Override
    public void setVisible(int v) {
        setVisibility(v);
    }

    public Thread renderThread;
    /**
     * Volatile because the render thread and the GL thread both set and read it; it is true while
     * a requested frame has not yet been uploaded.
     */
    public volatile boolean drawing = false;

    @Override
    public synchronized void stopRender() {
        if (renderThread != null) {
            renderThread.interrupt();
            renderThread = null;
            // Waits up to 300 × 100 ms, about 30 seconds, for run to clear running.
            for (int i = 300; running && i > 0; --i) {
                SystemClock.sleep(100);
            }
        }
    }

    @Override
    public void startRender() {
        // Stopping first means the buffers are replaced only after the old thread has left its
        // loop or the wait has run out.
        stopRender();
        Logger2.debug("startRender");

        startRenderThread();
    }

    public void startRenderThread() {
        // Display info must be present here, because a null value throws at the first field read.
        // Example for 1920×1080: the Y buffer gets 2,073,600 bytes, and U and V get 960 × 540 =
        // 518,400 each. Odd sizes round the chroma planes down, so 1081 rows give 540.
        final DisplayInfo display = AppContext.getDisplayInfo();
        yuvFrames.height = display.height;
        yuvFrames.width = display.width;
        yuvFrames.yBuf = ByteBuffer.allocateDirect(yuvFrames.height * yuvFrames.width).order(ByteOrder.nativeOrder());
        yuvFrames.uBuf = ByteBuffer.allocateDirect((yuvFrames.width / 2) * (yuvFrames.height / 2)).order(ByteOrder.nativeOrder());
        yuvFrames.vBuf = ByteBuffer.allocateDirect((yuvFrames.width / 2) * (yuvFrames.height / 2)).order(ByteOrder.nativeOrder());
        // The view stays black until run gets its first frame.
        yuvFrames.blank = true;
        // A draw requested before a restart no longer holds the new thread back.
        drawing = false;
        // New buffer sizes need a full texture allocation, so the next draw uses glTexImage2D
        // again.
        yuvFrames.renderedOnce = false;
        renderThread = new Thread(this, "YUV420 Render Thread");
        renderThread.setPriority(Thread.MAX_PRIORITY);
        renderThread.start();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // run() sets this flag when it requests a draw and waits until it clears before refilling
        // the buffers that this draw uploads.
        drawing = true;

        // Until a frame arrives the draw only clears to black and leaves the textures untouched.
        if (yuvFrames.blank) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            YuvFrames.checkGlError("glClearColor");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            YuvFrames.checkGlError("glClear");
        } else {
            AppContext.fpsMonitor.beginDraw();

            // Each plane's sampler points at the unit made active next, so the upload lands in the
            // texture bound to that unit in onSurfaceCreated.
            GLES20.glUniform1i(yuvFrames.ySampler, 0);
            YuvFrames.checkGlError("glUniform1i(yTex)");

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            YuvFrames.checkGlError("glActiveTexture(TEX0)");

            // full upload on the first frame after a reset, sub-image updates afterwards
            if (!yuvFrames.renderedOnce) {
                // glTexImage2D allocates storage at the given size. glTexSubImage2D only rewrites
                // existing storage, so it relies on the size set by that first upload.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                        yuvFrames.width, yuvFrames.height, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvFrames.yBuf);
            } else {
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                        yuvFrames.width, yuvFrames.height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvFrames.yBuf);
            }
            YuvFrames.checkGlError("glTexImage2D(yBuf)");

            GLES20.glUniform1i(yuvFrames.uSampler, 1);
            YuvFrames.checkGlError("glUniform1i(uTex)");

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            YuvFrames.checkGlError("glActiveTexture(TEX1)");

            if (!yuvFrames.renderedOnce) {
                // Chroma textures are half the width and height, matching the buffer sizes from
                // startRenderThread.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                        yuvFrames.width / 2, yuvFrames.height / 2, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvFrames.uBuf);
            } else {
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                        yuvFrames.width / 2, yuvFrames.height / 2, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvFrames.uBuf);
            }
            YuvFrames.checkGlError("glTexImage2D(uBuf)");

            GLES20.glUniform1i(yuvFrames.vSampler, 2);
            YuvFrames.checkGlError("glUniform1i(vTex)");

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            YuvFrames.checkGlError("glActiveTexture(TEX2)");

            if (!yuvFrames.renderedOnce) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                        yuvFrames.width / 2, yuvFrames.height / 2, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvFrames.vBuf);
            } else {
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                        yuvFrames.width / 2, yuvFrames.height / 2, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yuvFrames.vBuf);
            }
            YuvFrames.checkGlError("glTexImage2D(vBuf)");

            // Vertex attribute setup stays in the GL context, so it is done only on the first draw
            // after a reset.
            if (!yuvFrames.renderedOnce) {
                GLES20.glEnableVertexAttribArray(yuvFrames.aPosition);
                YuvFrames.checkGlError("glEnableVertexAttribArray(APos)");

                // The stride is 3 × 4 = 12 bytes for three floats per position; the texture
                // coordinates below use 2 × 4 = 8 bytes for two floats.
                GLES20.glVertexAttribPointer(yuvFrames.aPosition, 3, GLES20.GL_FLOAT, false, 3 * 4, yuvFrames.vertices);
                YuvFrames.checkGlError("glVertexAttribPointer(APos)");

                GLES20.glEnableVertexAttribArray(yuvFrames.aTexCoord);
                YuvFrames.checkGlError("glEnableVertexAttribArray(ACoord)");

                GLES20.glVertexAttribPointer(yuvFrames.aTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, yuvFrames.texCoords);
                YuvFrames.checkGlError("glVertexAttribPointer(ACoord)");
            }

            // Draws the triangles listed in yuvFrames.indices as 16-bit indices; setting
            // renderedOnce switches later frames to sub-image updates.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, yuvFrames.indices.length, GLES20.GL_UNSIGNED_SHORT, yuvFrames.indexBuffer);
            yuvFrames.renderedOnce = true;

            AppContext.fpsMonitor.endDraw();
        }

        // Clearing the flag releases run to fetch the next frame into the buffers.
        drawing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Maps drawing to the whole surface on each size change.
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Starts from a black frame before any program exists.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        YuvFrames.checkGlError("glClearColor");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        YuvFrames.checkGlError("glClear");

        Logger2.debug("loadShader");
        // Builds the program in steps; a failed compile, link or validation logs the info log,
        // deletes what was made and leaves program at 0.
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader,
                "attribute vec4 a_position;\nattribute vec2 a_texCoord;\nvarying vec2 v_texCoord;\nvoid main()\n{\n    gl_Position = a_position;\n    v_texCoord = a_texCoord;\n}\n");
        GLES20.glCompileShader(vertexShader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, status, 0);
        int program;
        if (status[0] == 0) {
            Logger2.error("Could not compile vertex shader: %s", GLES20.glGetShaderInfoLog(vertexShader));
            GLES20.glDeleteShader(vertexShader);
            program = 0;
        } else {
            int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            // The fragment shader takes the red channel of each luminance texture, scales Y after
            // subtracting 0.0625, centers U and V on 0.5, and mixes them into red, green and blue.
            GLES20.glShaderSource(fragmentShader,
                    "#ifdef GL_ES\n    precision highp float;\n#endif\nvarying vec2 v_texCoord;\nuniform sampler2D y_texture;\nuniform sampler2D u_texture;\nuniform sampler2D v_texture;\nvoid main()\n{\n    highp float y = texture2D(y_texture, v_texCoord).r;\n    highp float u = texture2D(u_texture, v_texCoord).r;\n    highp float v = texture2D(v_texture, v_texCoord).r;\n    y = 1.1643 * (y - 0.0625);\n    u = u - 0.5;\n    v = v - 0.5;\n    highp float r = y + 1.5958 * v;\n    highp float g = y - 0.39173 * u - 0.81290 * v;\n    highp float b = y + 2.017 * u;\n    gl_FragColor = vec4(r,g,b,1.0);\n}\n");
            GLES20.glCompileShader(fragmentShader);
            GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Logger2.error("Could not compile fragment shader:%s", GLES20.glGetShaderInfoLog(fragmentShader));
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                program = 0;
            } else {
                program = GLES20.glCreateProgram();
                GLES20.glAttachShader(program, vertexShader);
                GLES20.glAttachShader(program, fragmentShader);
                GLES20.glLinkProgram(program);
                // Shaders deleted after linking are only flagged for deletion, and the linked
                // program keeps working.
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
                if (status[0] == 0) {
                    Logger2.error("Could not link shader program: %s", GLES20.glGetProgramInfoLog(program));
                    program = 0;
                } else {
                    GLES20.glValidateProgram(program);
                    GLES20.glGetProgramiv(program, GLES20.GL_VALIDATE_STATUS, status, 0);
                    if (status[0] != 0) {
                        Logger2.debug("Shader program is built OK");
                    } else {
                        Logger2.error("Shader program validation error: %s", GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }
                }
            }
        }
        yuvFrames.program = program;

        // An alignment of 1 reads tightly packed rows. Chroma rows of width/2 bytes, such as 959
        // for a width of 1918, are not multiples of the default alignment of 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Attribute and uniform locations are looked up by the names declared in the shader
        // sources above.
        yuvFrames.aPosition = GLES20.glGetAttribLocation(yuvFrames.program, "a_position");
        YuvFrames.checkGlError("glGetAttribLocation(APos)");
        yuvFrames.aTexCoord = GLES20.glGetAttribLocation(yuvFrames.program, "a_texCoord");
        YuvFrames.checkGlError("glGetAttribLocation(ATex)");
        yuvFrames.ySampler = GLES20.glGetUniformLocation(yuvFrames.program, "y_texture");
        YuvFrames.checkGlError("glGetUniformLocation(Y)");
        yuvFrames.uSampler = GLES20.glGetUniformLocation(yuvFrames.program, "u_texture");
        YuvFrames.checkGlError("glGetUniformLocation(U)");
        yuvFrames.vSampler = GLES20.glGetUniformLocation(yuvFrames.program, "v_texture");
        YuvFrames.checkGlError("glGetUniformLocation(V)");
        // The uniforms below are set on the program in use.
        GLES20.glUseProgram(yuvFrames.program);
        // One texture object for each plane, bound to its unit below.
        final int[] textures = new int[3];
        GLES20.glGenTextures(3, textures, 0);

        // Samplers 0, 1 and 2 are tied to units TEXTURE0 to TEXTURE2, each holding its own texture
        // with linear filtering and edge clamping; these are the units onDrawFrame uploads into.
        GLES20.glUniform1i(yuvFrames.ySampler, 0);
        YuvFrames.checkGlError("glUniform1i(yTex)");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        YuvFrames.checkGlError("glActiveTexture(TEX0)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        YuvFrames.checkGlError("glBindTexture(yTex)");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        YuvFrames.checkGlError("glTexParameteri(MIN)=>yTex");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        YuvFrames.checkGlError("glTexParameteri(MAG)=>yTex");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
        YuvFrames.checkGlError("glTexParameterf(WRAP_S)=>yTex");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
        YuvFrames.checkGlError("glTexParameterf(WRAP_T)=>yTex");

        GLES20.glUniform1i(yuvFrames.uSampler, 1);
        YuvFrames.checkGlError("glUniform1i(uTex)");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        YuvFrames.checkGlError("glActiveTexture(TEX1)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        YuvFrames.checkGlError("glBindTexture(uTex)");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        YuvFrames.checkGlError("glTexParameteri(MIN)=>uTex");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        YuvFrames.checkGlError("glTexParameteri(MAG)=>uTex");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
        YuvFrames.checkGlError("glTexParameterf(WRAP_S)=>uTex");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
        YuvFrames.checkGlError("glTexParameterf(WRAP_T)=>uTex");

        GLES20.glUniform1i(yuvFrames.vSampler, 2);
        YuvFrames.checkGlError("glUniform1i(vTex)");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        YuvFrames.checkGlError("glActiveTexture(TEX2)");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[2]);
        YuvFrames.checkGlError("glBindTexture(vTex)");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        YuvFrames.checkGlError("glTexParameteri(MIN)=>vTex");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        YuvFrames.checkGlError("glTexParameteri(MAG)=>vTex");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
        YuvFrames.checkGlError("glTexParameterf(WRAP_S)=>vTex");
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
        YuvFrames.checkGlError("glTexParameterf(WRAP_T)=>vTex");

        GLES20.glUseProgram(yuvFrames.program);
        YuvFrames.checkGlError("glUseProgram");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // GLSurfaceView's own surface handling runs first; the GL thread depends on it to call
        // onSurfaceCreated and onDrawFrame.
        super.surfaceCreated(holder);
        Logger2.debug("surfaceCreated");

        // A thread already started by startRender is kept; after surfaceDestroyed the field is
        // null, so a new surface gets a fresh thread and freshly sized buffers.
        if (renderThread == null)
            startRenderThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Stopping here keeps run from requesting draws for a surface that is gone.
        stopRender();

        Logger2.debug("surfaceDestroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        Logger2.debug("surfaceChanged");
    }

    @Override
    public void run() {
        running = true;
        while (renderThread != null && !Thread.currentThread().isInterrupted()) {
            // The buffers are not refilled while a requested draw may still upload them.
            if (drawing) {
                SystemClock.sleep(2);
                continue;
            }
            // getYUV420 writes into the three plane buffers; a false result records an idle tick
            // and retries after 2 ms.
            boolean ok = AppContext.ffmpeg.getYUV420(yuvFrames.yBuf, yuvFrames.uBuf, yuvFrames.vBuf);
            if (ok) {
                // The first successful fetch ends the black-screen phase.
                if (yuvFrames.blank)
                    yuvFrames.blank = false;
            }
            if (!ok) {
                AppContext.fpsMonitor.onIdle();
                SystemClock.sleep(2);
                continue;
            }

            AppContext.fpsMonitor.onFrame();
            // onDrawFrame clears the flag once it has uploaded this frame.
            drawing = true;
            // requestRender only queues a draw, so run loops and sleeps in 2 ms steps until
            // onDrawFrame clears drawing.
            requestRender();
        }
        running = false;
    }
}
