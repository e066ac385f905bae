/*
 * Declares a Java class whose methods are all native and implemented in native-lib. Its static
 * initializer loads six FFmpeg shared libraries and then native-lib, once, when the class is first
 * initialized. Callers therefore need no setup step before calling a native method.
 */
package com.jalvalio.bypd.jni;

import android.graphics.Bitmap;
import android.view.Surface;

import java.nio.ByteBuffer;

public class FFmpeg {
    static {
        // If any library cannot be found, System.loadLibrary throws UnsatisfiedLinkError, class
        // initialization fails, and no native method can then be called.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");
        System.loadLibrary("native-lib");
    }
    public native boolean drawSurface();
    public native boolean getYUV420(ByteBuffer y, ByteBuffer u, ByteBuffer v);
    public native boolean initializeHWAccel(Surface surface, int codecId, int width, int height);
    public native boolean initializeSW(int codecId, int width, int height);

    public native boolean sendPacket(int flags, byte[] buf, int off, int len);
    public native void setExtraData(int type, byte[] extra, int len);
    public native void finale();

    public native void decreaseDelayedFrameCount();
    public native void increaseDelayedFrameCount();
    public native void resetDelayedFrameCount();
    public native int getDelayedFrameCount();
    public native int getDelayedRenderCount();
    public native boolean draw(Bitmap bitmap, int width, int height);
}
