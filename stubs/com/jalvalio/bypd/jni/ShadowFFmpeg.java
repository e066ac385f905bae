/*
 * Stand-in for the app's native decoder library (the FFmpeg libraries and native-lib behind
 * com.jalvalio.bypd.jni.FFmpeg): a Robolectric shadow, listed in robolectric.properties, that
 * implements FFmpeg's native methods in Java. It decodes raw I420 images only (packets of type
 * DisplayPacketType IMAGE); there is no hardware decoder and no stream codec.
 */
package com.jalvalio.bypd.jni;

import android.graphics.Bitmap;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.nio.ByteBuffer;

@Implements(FFmpeg.class)
@DoNotInstrument
public class ShadowFFmpeg {
    private static final int PACKET_TYPE_IMAGE = 0;

    private int delayedFrameCount;
    private int renderCount;
    private int width;
    private int height;
    private byte[] frame;

    @Implementation
    protected synchronized boolean initializeSW(int codecId, int width, int height) {
        if (width <= 0 || height <= 0) return false;
        this.width = width;
        this.height = height;
        frame = null;
        renderCount = 0;
        return true;
    }

    @Implementation
    protected boolean initializeHWAccel(Surface surface, int codecId, int width, int height) {
        return false;
    }

    @Implementation
    protected boolean drawSurface() {
        return false;
    }

    @Implementation
    protected void setExtraData(int type, byte[] extra, int len) {
        // Raw images need no codec data.
    }

    /** Takes one raw I420 image of the initialized size; other packet types are not decoded. */
    @Implementation
    protected synchronized boolean sendPacket(int flags, byte[] buf, int off, int len) {
        if (flags != PACKET_TYPE_IMAGE || width == 0 || len != frameSize()) return false;
        if (frame == null) frame = new byte[len];
        System.arraycopy(buf, off, frame, 0, len);
        renderCount++;
        return true;
    }

    @Implementation
    protected synchronized void finale() {
        width = 0;
        height = 0;
        frame = null;
        renderCount = 0;
        delayedFrameCount = 0;
    }

    @Implementation
    protected synchronized void increaseDelayedFrameCount() {
        delayedFrameCount++;
    }

    @Implementation
    protected synchronized void decreaseDelayedFrameCount() {
        if (delayedFrameCount > 0) delayedFrameCount--;
    }

    @Implementation
    protected synchronized void resetDelayedFrameCount() {
        delayedFrameCount = 0;
    }

    @Implementation
    protected synchronized int getDelayedFrameCount() {
        return delayedFrameCount;
    }

    @Implementation
    protected synchronized int getDelayedRenderCount() {
        return renderCount;
    }

    /** Draws the latest image into the bitmap, scaled to width x height, as ARGB. */
    @Implementation
    protected synchronized boolean draw(Bitmap bitmap, int width, int height) {
        if (renderCount == 0 || frame == null) return false;
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        if (w <= 0 || h <= 0) return false;
        int chromaWidth = this.width / 2;
        int uStart = this.width * this.height;
        int vStart = uStart + chromaWidth * (this.height / 2);
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            int sy = row * this.height / h;
            for (int col = 0; col < w; col++) {
                int sx = col * this.width / w;
                int c = (frame[sy * this.width + sx] & 0xff) - 16;
                int chroma = (sy / 2) * chromaWidth + sx / 2;
                int d = (frame[uStart + chroma] & 0xff) - 128;
                int e = (frame[vStart + chroma] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                pixels[row * w + col] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        renderCount = 0;
        return true;
    }

    /** Copies the latest image's planes (Y w*h, U and V (w/2)*(h/2)) from index 0 of each buffer. */
    @Implementation
    protected synchronized boolean getYUV420(ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        if (renderCount == 0 || frame == null) return false;
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        if (y.capacity() < ySize || u.capacity() < cSize || v.capacity() < cSize) return false;
        put(y, 0, ySize);
        put(u, ySize, cSize);
        put(v, ySize + cSize, cSize);
        renderCount = 0;
        return true;
    }

    private void put(ByteBuffer target, int offset, int length) {
        ByteBuffer plane = target.duplicate();
        plane.position(0);
        plane.put(frame, offset, length);
    }

    private int frameSize() {
        return width * height + 2 * (width / 2) * (height / 2);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
