/*
 * Holds the app's shared state as static fields of a class that is never instantiated. The
 * handshake in DataCore fills touchLimits, pressureLimits, encodeMode and displayStateInfo, and
 * other code reads them back. getString resolves code-keyed texts through assetReader and falls
 * back to the key. releaseKeepAliveMonitor drops a transport's keep-alive monitor both here and in
 * dataCore, so neither keeps a stopped one. The fields are plain statics set by their owners; only
 * runningCount is atomic.
 */
package app.core;

import android.graphics.Point;

import java.util.concurrent.atomic.AtomicInteger;

import app.data.DataCore;
import app.message.ContactRanges;
import app.message.DisplayInfo;
import app.message.DisplayStateInfo;
import app.message.StylusAbsRanges;
import app.net.ConnectionManager;
import app.net.ServiceRegistrar;
import app.override.OverrideConfig;
import app.protocol.ConnectionState;
import app.protocol.FrameQueueCounter;
import app.protocol.KeepAliveMonitor;
import app.protocol.ProtocolType;
import broadcast.BroadcastHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvalio.bypd.jni.FFmpeg;
import monitor.FpsMonitor;
import monitor.LatencyTracker;

/**
 * Process-wide state shared by the activities, the sockets and the renderers. MainActivity resets
 * and rebuilds it in onCreate.
 */
public final class AppContext {
    public static OverrideConfig config;
    public static AssetReader assetReader;
    public static String appVersion;

    /**
     * Both transports start with no connection.
     */
    public static ConnectionState usbState = ConnectionState.NONE;
    public static ConnectionState wifiState = ConnectionState.NONE;

    public static BroadcastHelper broadcaster;
    public static FFmpeg ffmpeg;
    /**
     * DataCore also holds these monitors as usbKeepAlive and wifiKeepAlive;
     * releaseKeepAliveMonitor clears both references together.
     */
    public static KeepAliveMonitor usbMonitor;
    public static KeepAliveMonitor wifiMonitor;

    public static ConnectionManager connectionManager;
    /** The protocol processor: handshake, requests, dispatch of what the desktop sends. */
    public static DataCore dataCore;
    public static FrameQueueCounter frameQueueCounter;
    public static FpsMonitor fpsMonitor;
    public static FirebaseAnalytics analytics;
    public static ServiceRegistrar serviceRegistrar;
    /** The desktop's touch and stylus ranges, from the handshake. */
    public static ContactRanges touchLimits;
    public static StylusAbsRanges pressureLimits;
    /**
     * There is one tracker for the whole process, made at class load, so it is never null.
     */
    private static final LatencyTracker latencyTracker = new LatencyTracker();

    /** Started cores: registerNsdService raises it, MainActivity.onDestroy lowers it. */
    public static final AtomicInteger runningCount = new AtomicInteger();

    public static int maxTextureSize;
    public static Point realSize;
    public static int coreStartMode;
    /** ScreenActivity's back-press state: 1 idle, 2 first press, 3 terminating. */
    public static int flowState;
    public static int encodeMode;
    /**
     * DataCore fills this from the GET_DISPLAY_LIST answer, and getDisplayInfo picks the selected
     * entry from it.
     */
    public static DisplayStateInfo displayStateInfo;
    public static String hostName;
    public static String userId;
    public static String sessionId;

    private AppContext() {
    }

    /**
     * The text of a code-keyed string, or the key itself when the table has none.
     */
    public static String getString(String key) {
        // A reader that is not built yet and a missing entry both return the key, so a non-null
        // key never gives null.
        String text = assetReader == null ? null : assetReader.get(key);
        return text != null ? text : key;
    }

    /** Counts the screen frames the sockets receive and times their arrival. */
    public static LatencyTracker getLatencyTracker() {
        return latencyTracker;
    }

    /**
     * Stops the keep-alive monitor of one transport (both for ALL) and forgets it.
     */
    public static void releaseKeepAliveMonitor(ProtocolType type) {
        // Any type but WIFI_PROTOCOL releases the USB monitor, including ALL and a null type.
        // USB_PROTOCOL runs only this block, and WIFI_PROTOCOL runs only the next one.
        if (type != ProtocolType.WIFI_PROTOCOL && usbMonitor != null) {
            usbMonitor.reset();
            usbMonitor = null;
            // DataCore's own reference, used for keep-alive notifications, is cleared too, so they
            // stop reaching the old monitor.
            if (dataCore != null) dataCore.usbKeepAlive = null;
        }
        if (type != ProtocolType.USB_PROTOCOL && wifiMonitor != null) {
            wifiMonitor.reset();
            wifiMonitor = null;
            if (dataCore != null) dataCore.wifiKeepAlive = null;
        }
    }

    public static boolean isCoreStarted() {
        // True while at least one started core has not been counted down.
        return runningCount.get() > 0;
    }

    /**
     * The desktop display the host marked as selected in the last display list, or null.
     */
    public static DisplayInfo getDisplayInfo() {
        // The field is read once into a local, so a reassignment on another thread cannot change
        // the list mid-loop.
        DisplayStateInfo info = displayStateInfo;
        if (info == null) return null;
        // The loop is bounded by both the declared count and the array length: a count of 3 with 2
        // entries checks only indexes 0 and 1. The first entry with selected == 1 wins.
        for (int i = 0; i < info.displayInfoCount && i < info.displays.length; i++) {
            if (info.displays[i].selected == 1) return info.displays[i];
        }
        return null;
    }
}
