package com.jalvalio.bypd;

import static app.net.Session.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import app.core.AppContext;
import app.encode.CountingFpsMonitor;
import app.message.DisplayState;
import app.message.DisplayStateInfo;
import app.net.Session;
import app.protocol.BusEvent;
import app.protocol.BusMessage;
import app.protocol.ConnectionState;
import app.render.BitmapRenderView;
import app.render.YuvGlView;
import com.jalvalio.bypd.screen.input.FrameLayoutEx;
import com.jalvalio.bypd.tutorial.TutorialActivity;
import core.ShortcutStore;
import dialog.PenSettingDialog;

/** The remote screen's jobs, with the desktop stand-in connected over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenActivityTest.DeviceSurfaceView.class, ScreenActivityTest.DeviceGlSurfaceView.class})
public class ScreenActivityTest {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private Session session;
    private ActivityController<ScreenActivity> controller;
    private ScreenActivity activity;

    /** The device's part of a SurfaceView: its surface callbacks, and a canvas that keeps what is drawn. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, so each renderer view's callbacks and drawn frames stay
         * separate.
         */
        final Screen screen = new Screen();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            // Returning the Screen makes the app register its SurfaceHolder callbacks there, where
            // created() can fire them.
            return screen;
        }
    }

    // A separate shadow gives the GL renderer view a Screen too; it inherits everything and adds
    // nothing.
    @Implements(GLSurfaceView.class)
    public static class DeviceGlSurfaceView extends DeviceSurfaceView {
    }

    static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Volatile because the renderer's thread writes it while the test thread polls it in
         * await.
         */
        volatile Bitmap shown;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Each lockCanvas returns a fresh canvas that records only the drawBitmap(Bitmap,
            // Matrix, Paint) call. The bitmap is copied so that later changes by the renderer do
            // not alter what was recorded.
            return new Canvas() {
                @Override
                public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                    shown = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
            };
        }

        void created() {
            // Calls surfaceCreated on every registered callback; each call fires them all again,
            // which the tests use to create a surface once more.
            for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceCreated(this);
        }
    }

    private static Screen screen(View view) {
        // Works only for views under the shadows above; for any other view the cast throws.
        return ((DeviceSurfaceView) Shadow.extract(view)).screen;
    }

    @Before
    public void setUp() {
        session = new Session();
        AppContext.analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Static values ScreenActivity reads, fixed here: a 4096 texture limit and a real screen
        // size of 320×470.
        AppContext.maxTextureSize = 4096;
        AppContext.realSize = new Point(320, 470);
        // A fresh process has no pressure curve yet.
        GraphView.initialized = false;
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Destroys the activity only if the test left it alive; the finally closes the session
            // even when the lifecycle calls throw.
            if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        } finally {
            session.close();
        }
    }

    /** Connects the desktop (ending after the given seconds) and opens the screen at its first layout. */
    private void launch(int desktopSeconds) throws Exception {
        AppContext.connectionManager.startSockets();
        session.startDesktop("--transport", "usb", "--seconds", String.valueOf(desktopSeconds),
                "--width", String.valueOf(WIDTH), "--height", String.valueOf(HEIGHT), "--fps", "20");
        await("connect complete", () -> AppContext.usbState == ConnectionState.SOCKET_CONNECT_COMPLETE);
        controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        activity = controller.get();
        // Runs the layout and anything posted during setup, so the activity is at its first layout
        // on return.
        idle();
    }

    /** The first surface's creation (played as the device does) asks for the display; the chosen renderer runs. */
    private void startDisplay() throws Exception {
        screen(activity.rendererView).created();
        await("renderer", () -> activity.rendererState == ScreenActivity.RendererState.RENDERER_STATE_DISPLAY_FOUND_AND_INITIALIZED);
    }

    /** Launches, starts the display and creates the bitmap renderer's surface. */
    private void open(int desktopSeconds) throws Exception {
        launch(desktopSeconds);
        startDisplay();
        // Fires surfaceCreated on whatever view rendererView holds after startDisplay, which the
        // bitmap tests expect to be a BitmapRenderView.
        screen(activity.rendererView).created();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitDesktop(String line) throws InterruptedException {
        await(line, () -> session.desktopPrinted(line));
    }

    /** The stand-in's test pattern at (x, y) of frame n, converted as the decoder converts it. */
    private static int pattern(int x, int y, int n) {
        // c is a brightness ramp from 0 to 218 across the width, shifted 4 pixels per frame and
        // wrapping at WIDTH. d follows y and e follows x, each running from -64 up to about 63.
        int c = ((x + 4 * n) % WIDTH) * 219 / WIDTH;
        int d = 128 * (y / 2) / (HEIGHT / 2) - 64;
        int e = 128 * (x / 2) / (WIDTH / 2) - 64;
        // Each channel is a weighted sum, rounded with +128, shifted right by 8 bits and clamped
        // to 0..255. At (160, 120) of frame 0, c = 160·219/320 = 109 and d = e = 0, so every
        // channel is (298·109 + 128) >> 8 = 127, a mid grey.
        return Color.rgb(Math.max(0, Math.min(255, (298 * c + 409 * e + 128) >> 8)),
                Math.max(0, Math.min(255, (298 * c - 100 * d - 208 * e + 128) >> 8)),
                Math.max(0, Math.min(255, (298 * c + 516 * d + 128) >> 8)));
    }

    private static void assertPattern(Bitmap shown, int x, int y) {
        // The captured frame's number is unknown, so every n from 0 to 79 is tried. The ramp moves
        // 4 pixels a frame and wraps at 320, so frames repeat every 80 and these cover all of
        // them.
        for (int n = 0; n < WIDTH / 4; n++) if (shown.getPixel(x, y) == pattern(x, y, n)) return;
        throw new AssertionError("not the test pattern at " + x + "," + y + ": " + Integer.toHexString(shown.getPixel(x, y)));
    }

    private static DisplayStateInfo displayState(DisplayState state) {
        // A 5-byte header plus a 1242-byte little-endian payload. The state code goes at offset 0
        // and a byte of 1 at offset 4; width and height go at payload offsets 22 and 26, and an
        // int 1 at payload offset 1074.
        ByteBuffer bytes = ByteBuffer.allocate(5 + 1242).order(ByteOrder.LITTLE_ENDIAN);
        bytes.putShort(0, state.code).put(4, (byte) 1);
        bytes.putInt(5 + 22, WIDTH).putInt(5 + 26, HEIGHT).putInt(5 + 1074, 1);
        return new DisplayStateInfo(bytes);
    }

    private static MotionEvent touch(int action, float x, float y, int toolType, float pressure, float tilt, float orientation) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        coords.setAxisValue(MotionEvent.AXIS_TILT, tilt);
        coords.setAxisValue(MotionEvent.AXIS_ORIENTATION, orientation);
        long now = SystemClock.uptimeMillis();
        // A single-pointer touchscreen event with no meta or button state, precision 1 on both
        // axes and device 0; its down time and event time are the same uptime.
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static MotionEvent finger(int action, float x, float y) {
        return touch(action, x, y, MotionEvent.TOOL_TYPE_FINGER, 1, 0, 0);
    }

    private static void tap(View view) {
        // Taps at (1, 1) in the view's own coordinates, just inside its top-left corner.
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, 1, 1));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 1, 1));
    }

    @Test
    public void startDisplayRendersTheDesktopsFramesIntoTheBitmap() throws Exception {
        open(30);
        awaitDesktop("<- START_DISPLAY");
        assertTrue(activity.rendererView instanceof BitmapRenderView);
        Screen screen = screen(activity.rendererView);
        await("a frame", () -> screen.shown != null);
        assertEquals(WIDTH, screen.shown.getWidth());
        // Two far-apart points, (10, 200) and (300, 20), must each match the pattern of some
        // frame.
        assertPattern(screen.shown, 10, 200);
        assertPattern(screen.shown, 300, 20);
        assertTrue(AppContext.analytics.events.contains("DisplayInfo Bundle[{GraphicCard=Stand-in GPU, Resolution=320x240}]"));

        // A screen made anew while connected shows the frames too.
        controller.pause().stop().destroy();
        // A new activity built while the connection stays up has to ask for the display again and
        // draw on its own surface.
        controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        activity = controller.get();
        idle();
        startDisplay();
        Screen second = screen(activity.rendererView);
        second.created();
        await("a frame on the new screen", () -> second.shown != null);
    }

    @Test
    public void displayOffShowsBlackAndOnRestartsWithCursorAndFps() throws Exception {
        AppContext.config.showFpsView = true;
        AppContext.fpsMonitor = new CountingFpsMonitor();
        open(30);
        await("the cursor", () -> activity.cursorView.getDrawable() != null);
        // The cursor starts at the frame's horizontal middle, WIDTH / 2 = 160, and is 16 pixels
        // wide.
        assertEquals(WIDTH / 2, activity.cursorView.getLeft());
        assertEquals(16, activity.cursorView.getLayoutParams().width);
        // The fps text names the bitmap renderer once the counting monitor has reported.
        await("fps", () -> activity.fpsView.getText().toString().startsWith("BITMAP "));

        // The assertions right after the post expect OFF to take effect at once: a black
        // foreground over the frame, with the renderer gone.
        EventBus.getDefault().post(new BusMessage(displayState(DisplayState.BYPD_DISPLAY_STATE_OFF)));
        assertEquals(Color.BLACK, ((ColorDrawable) activity.surfaceFrame.getForeground()).getColor());
        assertEquals(View.GONE, activity.rendererView.getVisibility());

        Screen screen = screen(activity.rendererView);
        // ON clears the foreground at once, while the renderer becomes visible later; the held
        // Screen is then reset and created again so that a fresh frame can be seen.
        EventBus.getDefault().post(new BusMessage(displayState(DisplayState.BYPD_DISPLAY_STATE_ON)));
        assertEquals(null, activity.surfaceFrame.getForeground());
        await("shown again", () -> activity.rendererView.getVisibility() == View.VISIBLE);
        screen.shown = null;
        screen.created();
        await("a frame after the restart", () -> screen.shown != null);
        // Splitting on the line and subtracting one counts how often it appears. The 2 means the
        // display started once at open and once after ON.
        assertEquals(2, session.desktopOutput.toString().split("<- START_DISPLAY").length - 1);
    }

    @Test
    public void touchPenAndKeysReachTheDesktop() throws Exception {
        open(30);
        // (80, 60) on the 320×240 frame normalises to 80·32767/320 = 8191 and 60·32767/240 = 8191,
        // so both the down and the up report those coordinates.
        activity.surfaceFrame.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, 80, 60));
        awaitDesktop("<- TOUCH contacts=1 | #1 BEGAN attr=0x07 x=8191 y=8191");
        activity.surfaceFrame.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 80, 60));
        awaitDesktop("#1 ENDED attr=0x00 x=8191 y=8191");

        activity.surfaceFrame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 120,
                MotionEvent.TOOL_TYPE_STYLUS, 0.5f, (float) Math.PI / 4, (float) -Math.PI / 4));
        awaitDesktop("x=16383 y=16383 pressure=255 tilt=-30.00 orientation=35.26");

        // Ctrl+A down and up are printed as two reports, followed by one with no modifiers or
        // keys.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON));
        awaitDesktop("<- KEY down mods=KEYBOARD_MODIFIER_LEFT_CTRL keys=KEYBOARD_KEY_A\n"
                + "<- KEY up mods=KEYBOARD_MODIFIER_LEFT_CTRL keys=KEYBOARD_KEY_A\n<- KEY down mods= keys=\n");
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void toolboxFitsShowsMovesAndKeepsItsPlace() throws Exception {
        // The qualifiers give an 800×480 dp screen; a stored resize ratio between 0 and 1 means
        // the toolbox was scaled down to fit its height.
        launch(30);
        idle();
        float ratio = AppContext.config.preferences.getFloat("TOOLBOX_RESIZE_RATIO", 0);
        assertTrue(ratio > 0 && ratio < 1);
        assertTrue(activity.toolBox.getHeight() <= activity.toolBox.screenHeight);

        // The button's window location becomes decor-view coordinates for the drag, which starts 5
        // px inside the move button and ends at (310, 200).
        View move = activity.findViewById(R.id.btn_move);
        int[] at = new int[2];
        move.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5));
        window.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, 300, 200));
        window.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, 310, 200));
        window.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 310, 200));
        // The drag leaves the toolbox horizontal, and both its orientation and its y position are
        // saved to preferences.
        assertEquals(LinearLayout.HORIZONTAL, activity.toolBox.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, AppContext.config.preferences.getInt("TOOLBOX_ORIENTATION", -1));
        assertEquals(activity.toolBox.getY(), AppContext.config.preferences.getFloat("TOOLBOX_DY", -1), 0);

        // Minify hides the toolbox; tapping the bar-open button shows it again and hides that
        // button.
        activity.findViewById(R.id.btn_minify).performClick();
        assertEquals(View.GONE, activity.toolBox.getVisibility());
        View open = activity.findViewById(R.id.btn_bar_open);
        tap(open);
        idle();
        assertEquals(View.VISIBLE, activity.toolBox.getVisibility());
        assertEquals(View.GONE, open.getVisibility());

        // The next screen restores the fitted size, the orientation and the place.
        int width = activity.toolBox.getWidth();
        float y = activity.toolBox.getY();
        // The recreated activity is compared with the width, orientation and y of the previous
        // one.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        activity = controller.get();
        idle();
        assertEquals(LinearLayout.HORIZONTAL, activity.toolBox.getOrientation());
        assertEquals(width, activity.toolBox.getWidth());
        assertEquals(y, activity.toolBox.getY(), 0);
    }

    @Test
    public void toolboxButtonsSendShortcutsAndOpenTheirScreens() throws Exception {
        launch(30);
        // The first shortcut sends Ctrl+Z down and up, then a key-up report with no modifiers or
        // keys.
        View shortcut = activity.findViewById(R.id.shortcut1);
        tap(shortcut);
        awaitDesktop("<- KEY down mods=KEYBOARD_MODIFIER_LEFT_CTRL keys=KEYBOARD_KEY_Z\n"
                + "<- KEY up mods=KEYBOARD_MODIFIER_LEFT_CTRL keys=KEYBOARD_KEY_Z\n<- KEY up mods= keys=\n");
        // An empty shortcut sends nothing and leaves the other buttons working.
        ((Map<String, Object>) ShortcutStore.shortcuts.get("shortcut2")).put("keys", new byte[6]);
        ((Map<String, Object>) ShortcutStore.shortcuts.get("shortcut2")).put("modifier", (byte) 0);
        // Six zero key bytes and a zero modifier make shortcut2 empty; tapping it must leave the
        // first button enabled.
        tap(activity.findViewById(R.id.shortcut2));
        assertTrue(shortcut.isEnabled());

        // toggle_expand shows the reset button and leaves the root layout unlocked; with the scale
        // forced to 2, reset returns the frame to scale 1.
        activity.findViewById(R.id.toggle_expand).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_expand).getVisibility());
        assertFalse(activity.rootLayout.locked);
        activity.rootLayout.scale = 2;
        activity.findViewById(R.id.reset_expand).performClick();
        assertEquals(1, activity.surfaceFrame.getScaleX(), 0);

        ShadowActivity shadow = shadowOf(activity);
        // Settings, tutorial and information open for result with request codes 4000, 4001 and
        // 4002.
        activity.findViewById(R.id.btn_settings).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(ToolBoxSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(4000, settings.requestCode);
        ((Map<String, Object>) ShortcutStore.shortcuts.get("shortcut1")).put("icon", R.drawable.icon_copy);
        // The icon changed in the store before the OK result is what the first shortcut's
        // foreground shows afterwards.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.icon_copy, shadowOf(shortcut.getForeground()).getCreatedFromResId());

        activity.findViewById(R.id.btnTutorial).performClick();
        ShadowActivity.IntentForResult tutorial = shadow.getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        assertEquals(4001, tutorial.requestCode);
        // A cancelled tutorial result still leaves the information button working.
        shadow.receiveResult(tutorial.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.btnInformation).performClick();
        assertEquals(4002, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void penSettingDialogChangesThePressureCurve() throws Exception {
        launch(30);
        activity.findViewById(R.id.btnPenSetting).performClick();
        idle();
        PenSettingDialog dialog = (PenSettingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With the curve reset by setUp clearing GraphView.initialized, a pressure of 0.5 converts
        // to 255.
        assertEquals(255, FrameLayoutEx.convertPressure(0.5f));

        // Drags the middle control point up.
        float x = GraphView.controlPoints[1].x, y = GraphView.controlPoints[1].y;
        // The drag goes from the middle control point to 30 px above it; raising that point lifts
        // the curve, so 0.5 then converts to more than 255.
        dialog.graphView.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, x, y));
        dialog.graphView.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, x, y));
        dialog.graphView.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, x, y - 30));
        dialog.graphView.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, x, y - 30));
        assertTrue(FrameLayoutEx.convertPressure(0.5f) > 255);
        // The moved point's y is saved as a preference, checked to within 0.01.
        assertEquals(y - 30, AppContext.config.preferences.getFloat("PEN_PRESSURE_GRAPH_POINT1_Y_STATE", -1), 0.01);

        // Closing the dialog also unchecks the pen setting toggle.
        dialog.findViewById(R.id.pen_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(((ToggleButton) activity.findViewById(R.id.btnPenSetting)).isChecked());
    }

    @Test
    public void backTwiceQuitsAndStopStopsTheDisplay() throws Exception {
        open(30);
        // The first back only shows the EC0187 toast and keeps the screen; the second asks the
        // connection to terminate and finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AppContext.getString("EC0187"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(ConnectionState.DisconnectReason.TERMINATE_ASKED, AppContext.usbState.disconnectReason);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        awaitDesktop("<- STOP_DISPLAY");
        activity.surfaceFrame.sendThread.join(5000);
        assertFalse(activity.surfaceFrame.sendThread.isAlive());
    }

    @Test
    public void desktopGoingAwayFinishesTheScreen() throws Exception {
        launch(3);
        await("finish", () -> activity.isFinishing());
        assertEquals(ConnectionState.SOCKET_DISCONNECTED, AppContext.usbState);
    }

    // The rules the jobs rest on.

    @Test
    public void touchIsScaledToTheDesktopRangeAndClamped() throws Exception {
        launch(30);
        FrameLayoutEx frame = activity.surfaceFrame;
        // The frame is laid out at the desktop width of 320, and positions scale to 0..32767. So
        // 160·32767/320 = 16383, HEIGHT maps to 32767, and -20 and 370 clamp to 0 and 32767.
        assertEquals(WIDTH, frame.getLayoutParams().width);
        assertEquals(16383, frame.toNormalizedX(160));
        assertEquals(32767, frame.toNormalizedY(HEIGHT));
        assertEquals(0, frame.toNormalizedX(-20));
        assertEquals(32767, frame.toNormalizedX(WIDTH + 50));
    }

    @Test
    public void keyEventsCarryTheirModifiers() throws Exception {
        launch(30);
        // Shift, left Alt and Sym arrive as left shift, left alt and the window key. Meta alone
        // arrives as right Alt, and the right Alt key itself is sent as a modifier with no key.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0,
                KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_SYM_ON));
        awaitDesktop("<- KEY down mods=KEYBOARD_MODIFIER_LEFT_SHIFT+KEYBOARD_MODIFIER_LEFT_ALT+KEYBOARD_MODIFIER_WINDOW_KEY keys=KEYBOARD_KEY_TAB");
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5, 0, KeyEvent.META_META_ON));
        awaitDesktop("<- KEY down mods=KEYBOARD_MODIFIER_RIGHT_ALT keys=KEYBOARD_KEY_F5");
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_RIGHT, 0, KeyEvent.META_ALT_RIGHT_ON));
        awaitDesktop("<- KEY down mods=KEYBOARD_MODIFIER_RIGHT_ALT keys=\n");
    }

    @Test
    public void glesTwoChoosesTheGlViewAndForcedHardwareWithoutSurfaceFails() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // A reqGlEsVersion of 0x20000 reports OpenGL ES 2.0, so starting the display picks the GL
        // renderer.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        launch(30);
        startDisplay();
        assertTrue(activity.rendererView instanceof YuvGlView);
        controller.pause().stop().destroy();

        // With forceMediaCodec set, creating the new screen's surface ends in a
        // socket-disconnected bus event whose error message is the B00031 string, and the activity
        // finishes.
        AppContext.config.forceMediaCodec = true;
        controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        activity = controller.get();
        idle();
        screen(activity.rendererView).created();
        await("disconnect", () -> session.event(BusEvent.EVENT_BUS_SOCKET_DISCONNECTED) != null);
        assertEquals(AppContext.getString("B00031"), session.event(BusEvent.EVENT_BUS_SOCKET_DISCONNECTED).error.getMessage());
        assertTrue(activity.isFinishing());
    }
}
