/*
 * Full-screen activity that shows a remote display's video stream and turns local key presses and
 * on-screen shortcut buttons into keyboard events sent through AppContext.dataCore. Bus messages
 * delivered on the main thread drive the renderer: a start-display message initializes the ffmpeg
 * decoder, picks the SurfaceView that draws frames and moves rendererState to initialized, while
 * display-change, cursor and FPS messages update what is drawn. Lifecycle methods work in pairs:
 * onStart registers with the EventBus and resumes the stream, onStop stops the display and
 * releases the decoder, and onResume and onPause set the resumed flag that display-change handling
 * checks. A one-shot layout listener sizes the video frame and restores the toolbox, zoom
 * transform and button positions from AppContext.config.preferences, and the toggles and drag
 * handlers write them back. Back presses step through AppContext.flowState, so a second press
 * within three seconds asks the core to disconnect.
 */
package com.jalvalio.bypd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dialog.PenSettingDialog;
import app.message.DisplayInfo;
import app.message.DisplayState;
import app.message.DisplayStateInfo;
import app.message.MessageId;
import app.message.PacketHeader;
import app.message.RequestMessage;
import app.message.ShortcutEvent;
import app.message.ShortcutMessage;
import app.protocol.BusMessage;
import app.protocol.ConnectionState;
import app.protocol.KeyboardKey;
import app.render.BitmapRenderView;
import app.render.HwAccelView;
import app.render.RenderSurface;
import app.render.YuvGlView;

import toolbox.ToolboxFitListener;
import toolbox.ToolboxPlaceRunnable;
import toolbox.ToolboxResizeListener;
import toolbox.ToolboxShowRunnable;

import com.jalvalio.bypd.screen.input.FrameLayoutEx;
import com.jalvalio.bypd.screen.input.LinearLayoutEx;
import com.jalvalio.bypd.screen.input.ScaleLayout;
import com.jalvalio.bypd.tutorial.TutorialActivity;

import monitor.FpsMonitor;

import androidx.appcompat.app.AppCompatActivity;

import util.StackInfo;
import debug.EventTracer;
import app.log.Logger2;
import app.core.AppContext;
import core.ShortcutStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import broadcast.BroadcastHelper;

public class ScreenActivity
        extends AppCompatActivity
{
    /**
     * Created only by the first back press in onBackPressed and replaced on each such press. It is
     * null until then, which is why the second-press branch catches NullPointerException around
     * clearing its callbacks.
     */
    public Handler handler;
    /**
     * The root layout's bottom and right edges in pixels, captured once by the global layout
     * listener in onCreate. updateLayoutSize fits the video frame inside these bounds, and both
     * stay 0 until that listener has run.
     */
    public float layoutHeight;
    public float layoutWidth;
    /**
     * Created each time the pen toggle is checked and dismissed when it is unchecked. It is null
     * until the toggle has first been checked.
     */
    public PenSettingDialog penDialog;
    /**
     * Toolbox panel that holds the shortcut, lock, settings, tutorial, information and pen
     * buttons. Its touchBlocked flag is raised in expand mode, and the shortcut and move listeners
     * then swallow touches.
     */
    public LinearLayoutEx toolBox;
    /**
     * Frame that holds the renderer SurfaceView and the cursor ImageView. updateLayoutSize sets
     * its size, its passThrough flag is switched between expand and normal mode, and
     * renderBlankFrame covers it with a black foreground.
     */
    public FrameLayoutEx surfaceFrame;
    /**
     * Scalable root whose scale, translate and pivot fields are applied through applyTransform.
     * Those five values are saved when expand mode is turned off and restored in the layout
     * listener.
     */
    public ScaleLayout rootLayout;
    /**
     * The eight shortcut buttons, in the order shortcut1 to shortcut8. The shortcut touch listener
     * enables only the pressed one during a press and enables all eight again on release.
     */
    public Vector<View> shortcutViews;

    /**
     * True between onResume on a connected core and the next onPause. Display-change messages
     * restart rendering only while it is true.
     */
    public boolean resumed;
    /**
     * Mirrors the expand toggle. A start-display message on an already initialized renderer reads
     * it to choose between pass-through and normal input on surfaceFrame.
     */
    public boolean expandMode = false;
    /**
     * Set when the settings, tutorial or about screen is launched and cleared in onActivityResult
     * for its request code. While it is set, further launch taps are ignored, so a double tap
     * opens only one screen.
     */
    public boolean transitioning = false;
    /**
     * Starts as an HwAccelView in onCreate and may be replaced by a YuvGlView or BitmapRenderView
     * when a display starts. Every use casts it to RenderSurface, so any replacement must
     * implement that interface.
     */
    public SurfaceView rendererView;
    /**
     * Overlay that draws the remote cursor, positioned through FrameLayout margins. It is created
     * lazily by ensureCursorView, and onStop and onDestroy remove it and set it back to null.
     */
    public ImageView cursorView = null;
    /**
     * Only exists while FPS display is enabled in config. It is created by setupFpsView, and
     * onStop and onDestroy remove it from rootLayout.
     */
    public TextView fpsView = null;
    /**
     * Starts as UNKNOWN. In this class only a successful start-display message moves it, to
     * FOUND_AND_INITIALIZED, and onStart, onStop and display-change handling all branch on it.
     */
    public RendererState rendererState = RendererState.RENDERER_STATE_UNKNOWN;

    // shortcut touch handler
    public final View.OnTouchListener shortcutTouchListener =
            new View.OnTouchListener()
            {
                // Turns a touch on a shortcut button into a press or release of the key
                // combination stored for that button in ShortcutStore.shortcuts, and sends it
                // through AppContext.dataCore.
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // if toolbox touch blockked do nothing
                    if (toolBox.touchBlocked)
                    {
                        // Returning true consumes the touch, so in expand mode the shortcut
                        // buttons neither send keys nor show a pressed state.
                        return true;
                    }

                    // get shortcut value
                    KeyboardKey keyNone = KeyboardKey.KEYBOARD_KEY_NONE;
                    // The view's resource entry name is the map key. For example, the button with
                    // id R.id.shortcut1 looks up the entry stored under "shortcut1".
                    String name = v.getResources()
                                   .getResourceEntryName(v.getId());
                    Logger2.verbose("onTouch id : %s, action : %s", name, event.getActionMasked());
                    //저장된 쇼트컷의 조합으로 키를 구성해서 전송한다.
                    ConcurrentHashMap<String, Object> value =
                            (ConcurrentHashMap<String, Object>) ShortcutStore.shortcuts.get(
                                    name);

                    // A button with no stored entry sends nothing and lets the touch continue to
                    // the button itself.
                    if (value == null)
                    {
                        return false;
                    }

                    // The casts are unchecked. An entry that was not saved as a Byte modifier and
                    // a byte array of keys throws ClassCastException here.
                    byte modifier = (Byte) value.get("modifier");
                    byte[] keys = (byte[]) value.get("keys");

                    // Only the first key slot is tested, so an entry counts as empty when it has
                    // no modifier and its first key is none, whatever the other slots hold.
                    if (modifier == keyNone.value && keys[0] == keyNone.value)
                    {
                        Logger2.verbose("Null Shortcut, Shortcut Value is null");
                        return false;
                    }

                    // set selected shortcut enable
                    for (View view : shortcutViews)
                    {
                        // While one shortcut is held, the other seven buttons are disabled.
                        // Android does not call a disabled view's touch listener, so their touches
                        // are not sent until the release branch below enables them again.
                        view.setEnabled(view == v);
                    }

                    // released unless the button is still held down
                    byte isUp;
                    // Maps the touch action to the byte sent as the event's up flag: 1 means
                    // released and 0 means held.
                    switch (event.getActionMasked())
                    {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                            isUp = 1;
                            break;
                        // The listener runs before the button takes its pressed state, so a down
                        // is a press by its action alone.
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            isUp = 0;
                            break;
                        default:
                            // Moves and any other actions keep following the button's current
                            // pressed state. For example, a finger that slides off the button
                            // while held can clear the pressed state, and the event is then sent
                            // as a release.
                            isUp = v.isPressed() ? (byte) 0 : (byte) 1;
                    }

                    // create shortcut
                    ShortcutEvent evt = ShortcutEvent.obtain(modifier, keys, isUp);
                    // The same modifier and keys are sent for the press and for the release, so
                    // the core sees the same combination go down and come up.
                    AppContext.dataCore.send(ShortcutMessage.obtain(evt));

                    if (isUp == 1)
                    {
                        // After a release, a second event with no modifier, six zero key slots and
                        // the up flag set is sent, so no key is left down on the receiving side.
                        // All buttons are then enabled again.
                        ShortcutEvent evtSet = ShortcutEvent.obtain((byte) 0,
                                new byte[6],
                                (byte) 1);
                        AppContext.dataCore.send(ShortcutMessage.obtain(evtSet));

                        for (View view : shortcutViews)
                        {
                            view.setEnabled(true);
                        }
                    }

                    // Returning false lets the button handle the touch itself, so its pressed and
                    // enabled states keep changing as usual.
                    return false;
                }
            };

    /**
     * Turns every hardware key event except back into a shortcut event: the modifier byte comes
     * from the meta state and the first key slot from the key code. Because super is never called
     * and true is returned, no key reaches the views or the system's default handling.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // The raw action code is used as the up flag: ACTION_DOWN is 0 and ACTION_UP is 1, so a
        // press sends 0 and a release sends 1.
        int isUp = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back acts on its down event only, so once per
            // press; its up event is dropped and back is never forwarded.
            if (isUp == KeyEvent.ACTION_DOWN)
            {
                // Back never reaches the remote side. Only the local back-press sequence runs.
                onBackPressed();
            }
        }
        else
        {
            KeyboardKey noneKey = KeyboardKey.KEYBOARD_KEY_NONE;
            // Modifier bits are ORed in one at a time. For example, Ctrl and Shift held together
            // give the left-Ctrl bit ORed with the left-Shift bit.
            int tempModifier = noneKey.value;

            // Get current modifiers key
            if (event.isCtrlPressed())
            {
                tempModifier |= KeyboardKey.KEYBOARD_MODIFIER_LEFT_CTRL.value;
            }
            if (event.isShiftPressed())
            {
                tempModifier |= KeyboardKey.KEYBOARD_MODIFIER_LEFT_SHIFT.value;
            }
            // Left and right Alt are told apart through the meta state. Left Alt sets the left-Alt
            // bit, while right Alt or any Meta key sets the right-Alt bit.
            if ((event.getMetaState() & KeyEvent.META_ALT_LEFT_ON) != 0)
            {
                tempModifier |= KeyboardKey.KEYBOARD_MODIFIER_LEFT_ALT.value;
            }
            if (event.isSymPressed())
            {
                tempModifier |= KeyboardKey.KEYBOARD_MODIFIER_WINDOW_KEY.value;
            }
            if ((event.getMetaState() & KeyEvent.META_ALT_RIGHT_ON) != 0 || event.isMetaPressed())
            {
                tempModifier |= KeyboardKey.KEYBOARD_MODIFIER_RIGHT_ALT.value;
            }
            // Narrowed to one byte for the message, so only the low eight bits of the ORed value
            // are kept.
            byte modifier = (byte) tempModifier;
            Logger2.verbose("dispatchKeyEvent, keyCode : %d, isUp : %d, modifier : %d", keyCode, isUp, modifier);

            // Get current pressed key....
            byte thisKey = noneKey.value;

            // Maps Android key codes to the protocol's key values. Any key code not listed reaches
            // the default branch and is sent with no key, carrying only the modifier byte.
            switch (keyCode)
            {
                // Alphabet
                case KeyEvent.KEYCODE_A:
                    thisKey = KeyboardKey.KEYBOARD_KEY_A.value;
                    break;
                case KeyEvent.KEYCODE_B:
                    thisKey = KeyboardKey.KEYBOARD_KEY_B.value;
                    break;
                case KeyEvent.KEYCODE_C:
                    thisKey = KeyboardKey.KEYBOARD_KEY_C.value;
                    break;
                case KeyEvent.KEYCODE_D:
                    thisKey = KeyboardKey.KEYBOARD_KEY_D.value;
                    break;
                case KeyEvent.KEYCODE_E:
                    thisKey = KeyboardKey.KEYBOARD_KEY_E.value;
                    break;
                case KeyEvent.KEYCODE_F:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F.value;
                    break;
                case KeyEvent.KEYCODE_G:
                    thisKey = KeyboardKey.KEYBOARD_KEY_G.value;
                    break;
                case KeyEvent.KEYCODE_H:
                    thisKey = KeyboardKey.KEYBOARD_KEY_H.value;
                    break;
                case KeyEvent.KEYCODE_I:
                    thisKey = KeyboardKey.KEYBOARD_KEY_I.value;
                    break;
                case KeyEvent.KEYCODE_J:
                    thisKey = KeyboardKey.KEYBOARD_KEY_J.value;
                    break;
                case KeyEvent.KEYCODE_K:
                    thisKey = KeyboardKey.KEYBOARD_KEY_K.value;
                    break;
                case KeyEvent.KEYCODE_L:
                    thisKey = KeyboardKey.KEYBOARD_KEY_L.value;
                    break;
                case KeyEvent.KEYCODE_M:
                    thisKey = KeyboardKey.KEYBOARD_KEY_M.value;
                    break;
                case KeyEvent.KEYCODE_N:
                    thisKey = KeyboardKey.KEYBOARD_KEY_N.value;
                    break;
                case KeyEvent.KEYCODE_O:
                    thisKey = KeyboardKey.KEYBOARD_KEY_O.value;
                    break;
                case KeyEvent.KEYCODE_P:
                    thisKey = KeyboardKey.KEYBOARD_KEY_P.value;
                    break;
                case KeyEvent.KEYCODE_Q:
                    thisKey = KeyboardKey.KEYBOARD_KEY_Q.value;
                    break;
                case KeyEvent.KEYCODE_R:
                    thisKey = KeyboardKey.KEYBOARD_KEY_R.value;
                    break;
                case KeyEvent.KEYCODE_S:
                    thisKey = KeyboardKey.KEYBOARD_KEY_S.value;
                    break;
                case KeyEvent.KEYCODE_T:
                    thisKey = KeyboardKey.KEYBOARD_KEY_T.value;
                    break;
                case KeyEvent.KEYCODE_U:
                    thisKey = KeyboardKey.KEYBOARD_KEY_U.value;
                    break;
                case KeyEvent.KEYCODE_V:
                    thisKey = KeyboardKey.KEYBOARD_KEY_V.value;
                    break;
                case KeyEvent.KEYCODE_W:
                    thisKey = KeyboardKey.KEYBOARD_KEY_W.value;
                    break;
                case KeyEvent.KEYCODE_X:
                    thisKey = KeyboardKey.KEYBOARD_KEY_X.value;
                    break;
                case KeyEvent.KEYCODE_Y:
                    thisKey = KeyboardKey.KEYBOARD_KEY_Y.value;
                    break;
                case KeyEvent.KEYCODE_Z:
                    thisKey = KeyboardKey.KEYBOARD_KEY_Z.value;
                    break;

                // Number
                case KeyEvent.KEYCODE_0:
                    thisKey = KeyboardKey.KEYBOARD_KEY_0.value;
                    break;
                case KeyEvent.KEYCODE_1:
                    thisKey = KeyboardKey.KEYBOARD_KEY_1.value;
                    break;
                case KeyEvent.KEYCODE_2:
                    thisKey = KeyboardKey.KEYBOARD_KEY_2.value;
                    break;
                case KeyEvent.KEYCODE_3:
                    thisKey = KeyboardKey.KEYBOARD_KEY_3.value;
                    break;
                case KeyEvent.KEYCODE_4:
                    thisKey = KeyboardKey.KEYBOARD_KEY_4.value;
                    break;
                case KeyEvent.KEYCODE_5:
                    thisKey = KeyboardKey.KEYBOARD_KEY_5.value;
                    break;
                case KeyEvent.KEYCODE_6:
                    thisKey = KeyboardKey.KEYBOARD_KEY_6.value;
                    break;
                case KeyEvent.KEYCODE_7:
                    thisKey = KeyboardKey.KEYBOARD_KEY_7.value;
                    break;
                case KeyEvent.KEYCODE_8:
                    thisKey = KeyboardKey.KEYBOARD_KEY_8.value;
                    break;
                case KeyEvent.KEYCODE_9:
                    thisKey = KeyboardKey.KEYBOARD_KEY_9.value;
                    break;

                // Control
                case KeyEvent.KEYCODE_CTRL_LEFT:
                // Modifier keys on their own leave the key as none. For example, pressing Ctrl
                // alone sends an event whose modifier byte has the left-Ctrl bit set and whose
                // first key slot is none.
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    break;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    break;
                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_ALT_RIGHT:
                    break;
                case KeyEvent.KEYCODE_TAB:
                    thisKey = KeyboardKey.KEYBOARD_KEY_TAB.value;
                    break;
                case KeyEvent.KEYCODE_SPACE:
                    thisKey = KeyboardKey.KEYBOARD_KEY_SPACEBAR.value;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    thisKey = KeyboardKey.KEYBOARD_KEY_ENTER.value;
                    break;
                case KeyEvent.KEYCODE_DEL:
                    thisKey = KeyboardKey.KEYBOARD_KEY_BACKSPACE.value;
                    break;
                case KeyEvent.KEYCODE_GRAVE:
                    thisKey = KeyboardKey.KEYBOARD_KEY_GRAVE_ACCENT.value;
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    thisKey = KeyboardKey.KEYBOARD_KEY_MINUS.value;
                    break;
                case KeyEvent.KEYCODE_EQUALS:
                    thisKey = KeyboardKey.KEYBOARD_KEY_EQUALS.value;
                    break;
                case KeyEvent.KEYCODE_LEFT_BRACKET:
                    thisKey = KeyboardKey.KEYBOARD_KEY_OPEN_BRACKET.value;
                    break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET:
                    thisKey = KeyboardKey.KEYBOARD_KEY_CLOSE_BRACKET.value;
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    thisKey = KeyboardKey.KEYBOARD_KEY_BACKSLASH.value;
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    thisKey = KeyboardKey.KEYBOARD_KEY_SEMICOLON.value;
                    break;
                case KeyEvent.KEYCODE_APOSTROPHE:
                    thisKey = KeyboardKey.KEYBOARD_KEY_APOSTROPHE.value;
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    thisKey = KeyboardKey.KEYBOARD_KEY_FORWARDSLASH.value;
                    break;
                case KeyEvent.KEYCODE_COMMA:
                    thisKey = KeyboardKey.KEYBOARD_KEY_COMMA.value;
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    thisKey = KeyboardKey.KEYBOARD_KEY_PERIOD.value;
                    break;

                // Numpad
                case KeyEvent.KEYCODE_NUMPAD_0:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_0.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_1:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_1.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_2:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_2.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_3:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_3.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_4:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_4.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_5:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_5.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_6:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_6.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_7:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_7.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_8:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_8.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_9:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_9.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_ASTERISK.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_PLUS.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_MINUS.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_FORWARDSLASH.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_PERIOD.value;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_ENTER.value;
                    break;

                // Misc
                case KeyEvent.KEYCODE_BREAK:
                    thisKey = KeyboardKey.KEYBOARD_KEY_PAUSE.value;
                    break;
                case KeyEvent.KEYCODE_SCROLL_LOCK:
                    thisKey = KeyboardKey.KEYBOARD_KEY_SCROLL_LOCK.value;
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    thisKey = KeyboardKey.KEYBOARD_KEY_PAGEUP.value;
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    thisKey = KeyboardKey.KEYBOARD_KEY_PAGEDOWN.value;
                    break;
                case KeyEvent.KEYCODE_MOVE_HOME:
                    thisKey = KeyboardKey.KEYBOARD_KEY_HOME.value;
                    break;
                case KeyEvent.KEYCODE_MOVE_END:
                    thisKey = KeyboardKey.KEYBOARD_KEY_END.value;
                    break;
                case KeyEvent.KEYCODE_INSERT:
                    thisKey = KeyboardKey.KEYBOARD_KEY_INSERT.value;
                    break;
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    thisKey = KeyboardKey.KEYBOARD_KEY_DELETE.value;
                    break;
                case KeyEvent.KEYCODE_ESCAPE:
                    thisKey = KeyboardKey.KEYBOARD_KEY_ESCAPE.value;
                    break;
                case KeyEvent.KEYCODE_SYSRQ:
                    thisKey = KeyboardKey.KEYBOARD_KEY_PRINTSCREEN.value;
                    break;
                case KeyEvent.KEYCODE_NUM_LOCK:
                    thisKey = KeyboardKey.KEYBOARD_KEY_KEYPAD_NUM_LOCK.value;
                    break;
                case KeyEvent.KEYCODE_CAPS_LOCK:
                    thisKey = KeyboardKey.KEYBOARD_KEY_CAPS_LOCK.value;
                    break;

                // DPAD Key
                case KeyEvent.KEYCODE_DPAD_UP:
                    thisKey = KeyboardKey.KEYBOARD_KEY_UP.value;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    thisKey = KeyboardKey.KEYBOARD_KEY_DOWN.value;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    thisKey = KeyboardKey.KEYBOARD_KEY_LEFT.value;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    thisKey = KeyboardKey.KEYBOARD_KEY_RIGHT.value;
                    break;

                // function Key
                case KeyEvent.KEYCODE_F1:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F1.value;
                    break;
                case KeyEvent.KEYCODE_F2:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F2.value;
                    break;
                case KeyEvent.KEYCODE_F3:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F3.value;
                    break;
                case KeyEvent.KEYCODE_F4:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F4.value;
                    break;
                case KeyEvent.KEYCODE_F5:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F5.value;
                    break;
                case KeyEvent.KEYCODE_F6:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F6.value;
                    break;
                case KeyEvent.KEYCODE_F7:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F7.value;
                    break;
                case KeyEvent.KEYCODE_F8:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F8.value;
                    break;
                case KeyEvent.KEYCODE_F9:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F9.value;
                    break;
                case KeyEvent.KEYCODE_F10:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F10.value;
                    break;
                case KeyEvent.KEYCODE_F11:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F11.value;
                    break;
                case KeyEvent.KEYCODE_F12:
                    thisKey = KeyboardKey.KEYBOARD_KEY_F12.value;
                    break;
                default:
                    thisKey = noneKey.value;
                    break;
            }

            // Six key slots as the message expects. A hardware key fills only the first slot and
            // the rest stay 0.
            byte[] keys = new byte[6];

            keys[0] = thisKey;

            // create shortcut event
            ShortcutEvent shortcutEvent = ShortcutEvent.obtain(modifier, keys, (byte) isUp);
            AppContext.dataCore.send(ShortcutMessage.obtain(shortcutEvent));
            // After a key release, a follow-up event with no modifier and zero keys is sent. Its
            // up flag is 0, whereas the shortcut-button path uses 1.
            if (isUp == KeyEvent.ACTION_UP)
            {
                ShortcutEvent shortcutEventNone = ShortcutEvent.obtain((byte) 0,
                        new byte[6],
                        (byte) 0);
                AppContext.dataCore.send(ShortcutMessage.obtain(shortcutEventNone));
            }
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Each request code matches one startActivityForResult call in onCreate: 4000 for
            // settings, 4001 for the tutorial and 4002 for about. Clearing transitioning lets the
            // toolbox launch a screen again.
            case 4000: // tool box settings
                this.transitioning = false;

                if (resultCode == Activity.RESULT_OK)
                {
                    // Only a confirmed settings result re-reads the button images. A cancelled
                    // settings screen keeps the current ones.
                    this.toolBox.applyButtonForegrounds();
                }
                break;
            case 4002: // about
                this.transitioning = false;
                break;
            case 4001: // tutorial
                this.transitioning = false;
                break;
            default:
        }
    }

    /**
     * Makes the given renderer view the only child of surfaceFrame besides the cursor overlay. It
     * removes every other child, adds the view if it is not there yet, and keeps the cursor on
     * top.
     */
    public final void attachRenderView(SurfaceView view)
    {
        boolean found = false;
        // 예전에 붙였던것 체크...
        for (int i = 0; i < surfaceFrame.getChildCount(); ++i)
        {
            View childView = surfaceFrame.getChildAt(i);
            if (childView != view)
            {
                // The index is stepped back after each removal because the next child shifts into
                // slot i. For example, with children [oldRenderer, cursor] and a new view: slot 0
                // is removed, i returns to 0, the cursor is kept, and the new view is then added.
                if (childView != cursorView) surfaceFrame.removeViewAt(i--);
            }
            else
            {
                found = true;
            }
        }
        // Attaching a view that is already a child does not add it twice, so calling this again
        // with the same renderer is harmless.
        if (!found)
        {
            surfaceFrame.addView(view);
        }
        // A cursor overlay made before the renderer stays, above it.
        if (cursorView != null) cursorView.bringToFront();
    }

    /**
     * Works through AppContext.flowState: 1 is normal, 2 means one press was seen in the last
     * three seconds, and 3 means termination has been requested. Each press moves the state
     * forward by at most one step.
     */
    @Override
    public final void onBackPressed()
    {
        Logger2.debug("enter");

        // After termination has been asked for, further presses only log and change nothing.
        if (AppContext.flowState == 3)
        {
            Logger2.warn("can not press back button no more");
        }
        else if (AppContext.flowState == 2)
        {
            // The second press cancels the pending reset to state 1, so the state cannot drop back
            // while termination is in progress.
            try
            {
                handler.removeCallbacksAndMessages(null);
            }
            catch (NullPointerException e)
            {
                Logger2.error("RemoveCallbacksAndMessage called by Null object");
            }
            try
            {
                // Announces a socket disconnect with the reason TERMINATE_ASKED on the core-state
                // broadcast. Teardown is left to whatever listens for that broadcast.
                AppContext.broadcaster.sendBroadcast(
                        new Intent("com.jalvalio.bypd.CORE_STATE").putExtra("STATE",
                                ConnectionState.SOCKET_DISCONNECTED)
                                .putExtra("SUB_STATE",
                                        ConnectionState.DisconnectReason.TERMINATE_ASKED));
            }
            catch (NoSuchElementException e)
            {
                Logger2.warn("failed to get LocalBroadcastManager instance");
            }
            // State 3 makes every later press a no-op.
            AppContext.flowState = 3;
        }
        else
        {
            // The first press only warns through a toast and arms the second press.
            Toast.makeText(this, AppContext.getString("EC0187"), Toast.LENGTH_SHORT)
                 .show();
            AppContext.flowState = 2;

            // A new handler on this thread's looper posts ResetStateRunnable, which sets flowState
            // back to 1 after 3000 ms. A second press has to come within that window to reach the
            // termination branch.
            handler = new Handler();
            handler.postDelayed(new ResetStateRunnable(), 3000);
        }
    }

    /**
     * Builds the screen: it inflates the layout, wires every toolbox control, loads the saved
     * shortcuts and sizes the pen-pressure graph. Work that needs measured sizes is deferred to a
     * one-shot global layout listener.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger2.debug("onCreate");

        // view initialize
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen is requested before setContentView, as window features have to be.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_screen);
        // Default renderer view. The layout listener attaches it, and a start-display message may
        // later replace it.
        this.rendererView = new HwAccelView(this);
        this.rootLayout = findViewById(R.id.rootLayout);
        // The listener runs after onCreate has returned and the first layout has happened. By then
        // toolBox and surfaceFrame, which are assigned further down in onCreate, are set and all
        // views have real sizes.
        this.rootLayout.getViewTreeObserver()
                       .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                       {
                           @Override
                           public void onGlobalLayout()
                           {
                               // Removing itself first keeps this setup to a single run, even
                               // though global layout fires on every later layout pass.
                               rootLayout.getViewTreeObserver()
                                         .removeOnGlobalLayoutListener(this);
                               DisplayInfo displayInfo = AppContext.getDisplayInfo();
                               // Bottom and right edges are used as the available height and
                               // width, which equal the size when the root sits at the parent's
                               // origin.
                               layoutHeight = rootLayout.getBottom();
                               layoutWidth = rootLayout.getRight();
                               // With no display information yet, the frame is sized to the root's
                               // own ratio and so fills it. Otherwise it is letterboxed to the
                               // remote display's aspect ratio.
                               if (displayInfo == null)
                               {
                                   Logger2.info(
                                           "displayInfo == null, use default layout width and height");
                                   updateLayoutSize(Math.round(layoutWidth),
                                           Math.round(layoutHeight));
                               }
                               else
                               {
                                   updateLayoutSize(displayInfo.width,
                                           displayInfo.height);
                               }

                               // layer에 view 추가
                               attachRenderView(((RenderSurface) rendererView).getView());

                               // expand factors
                               rootLayout.scale = AppContext.config.preferences.getFloat("EXPAND_SCALE", 1.0F);
                               // Both the current and the base translation start from the saved
                               // values, so a later pan continues from where the last saved zoom
                               // left off.
                               rootLayout.translateX = rootLayout.baseTranslateX =
                                       AppContext.config.preferences.getFloat("EXPAND_DX", 0.0F);
                               rootLayout.translateY = rootLayout.baseTranslateY =
                                       AppContext.config.preferences.getFloat("EXPAND_DY", 0.0F);
                               rootLayout.pivotX = AppContext.config.preferences.getFloat("PIVOT_DX", 0.0F);
                               rootLayout.pivotY = AppContext.config.preferences.getFloat("PIVOT_DY", 0.0F);
                               rootLayout.applyTransform();

                               // toolbox
                               toolBox.activity = ScreenActivity.this;
                               // Sizes of the parent and of the toolbox itself, taken after
                               // layout. The resize checks and placement below compare against
                               // them.
                               toolBox.screenWidth =
                                       ((ViewGroup) toolBox.getParent()).getWidth();
                               toolBox.screenHeight =
                                       ((ViewGroup) toolBox.getParent()).getHeight();
                               toolBox.viewWidth = toolBox.getWidth();
                               toolBox.viewHeight = toolBox.getHeight();

                               // apply images from value (provide foreground)
                               toolBox.applyButtonForegrounds();

                               // -1 means no position has been saved. Both coordinates must be
                               // present for the saved position to be used.
                               float dX = AppContext.config.preferences.getFloat(
                                       "TOOLBOX_DX",
                                       -1);
                               float dY = AppContext.config.preferences.getFloat(
                                       "TOOLBOX_DY",
                                       -1);
                               // A stored ratio of 0 means the toolbox keeps its default size.
                               float old = AppContext.config.preferences.getFloat(
                                       "TOOLBOX_RESIZE_RATIO", 0);

                               toolBox.minified = AppContext.config.preferences.getBoolean(
                                       "TOOLBOX_MINIFY",
                                       false);
                               toolBox.orientation =
                                       AppContext.config.preferences.getInt("TOOLBOX_ORIENTATION",
                                               -1);

                               /* reflect the value on the toolbox layout */
                               if (old != 0)
                               {
                                   // A saved resize ratio is dropped and reset to 0 when the
                                   // toolbox is shorter than the screen. It is applied through
                                   // ToolboxResizeListener only when the toolbox fills the full
                                   // height.
                                   if (toolBox.viewHeight < toolBox.screenHeight)
                                   {
                                       AppContext.config.preferences.edit()
                                                                    .putFloat(
                                                                            "TOOLBOX_RESIZE_RATIO",
                                                                            0)
                                                                    .apply();
                                       Logger2.verbose("toolbox size set default");
                                   }
                                   else
                                   {
                                       // It will be applied after reflecting the location values
                                       toolBox.globalLayoutListener = new ToolboxResizeListener(
                                               toolBox,
                                               old);
                                       toolBox.getViewTreeObserver()
                                              .addOnGlobalLayoutListener(
                                                      toolBox.globalLayoutListener);
                                   }
                               }
                               else /* toolbox resize miniature bar - toolbox layout matching miniature bar  */
                               {
                                   // With no saved ratio, a toolbox as tall as the screen gets a
                                   // ToolboxFitListener built with its current width, applied on
                                   // the next layout pass.
                                   if (toolBox.viewHeight == toolBox.screenHeight)
                                   {
                                       // It will be applied after reflecting the location values
                                       toolBox.globalLayoutListener = new ToolboxFitListener(
                                               toolBox,
                                               toolBox.viewWidth);
                                       toolBox.getViewTreeObserver()
                                              .addOnGlobalLayoutListener(
                                                      toolBox.globalLayoutListener);
                                   }
                               }

                               // reflect the location values .
                               if (dX != -1 && dY != -1)
                               {
                                   // Only a saved horizontal orientation is applied; for -1 (never
                                   // saved) or vertical, setOrientation is not called here.
                                   if (toolBox.orientation == LinearLayout.HORIZONTAL)
                                   {
                                       // Only a saved horizontal orientation is applied. Any other
                                       // value leaves the layout's own orientation in place.
                                       toolBox.setOrientation(LinearLayout.HORIZONTAL);
                                       toolBox.applyOrientation(toolBox.orientation);
                                   }

                                   // The saved coordinates are absolute X and Y inside the parent.
                                   // ToolboxPlaceRunnable is posted to the main looper so it runs
                                   // after these values have been applied.
                                   toolBox.setX(dX);
                                   toolBox.setY(dY);

                                   // It will be applied after reflecting the location values
                                   new Handler(toolBox.activity.getMainLooper()).post(
                                           new ToolboxPlaceRunnable(toolBox));
                               }
                               else /* middle left place when setting default resize values */
                               {
                                   // Centers the toolbox vertically at the left edge. For example,
                                   // a parent 1600 px high and a toolbox 800 px high give a top
                                   // offset of 400.
                                   float heightInset =
                                           (((ViewGroup) toolBox.getParent()).getHeight()
                                                   - toolBox.getHeight()) / 2;

                                   toolBox.setX(0);
                                   toolBox.setY(heightInset);

                                   toolBox.orientation = LinearLayout.VERTICAL;

                                   // The default placement is still clamped to the parent's
                                   // bounds, in case the toolbox is larger than the space around
                                   // it.
                                   toolBox.clampToBounds();
                               }

                               // toolbox event handler
                               toolBox.findViewById(R.id.btn_minify).setOnTouchListener(toolBox.touchBlocker);
                               // The toolbox's shared touchBlocker listener goes on each control
                               // button, so all of them can be blocked together. The shortcut
                               // buttons use their own listener instead.
                               toolBox.findViewById(R.id.btn_Lock).setOnTouchListener(toolBox.touchBlocker);
                               toolBox.findViewById(R.id.btn_settings).setOnTouchListener(toolBox.touchBlocker);
                               toolBox.findViewById(R.id.btnTutorial).setOnTouchListener(toolBox.touchBlocker);
                               toolBox.findViewById(R.id.btnInformation).setOnTouchListener(toolBox.touchBlocker);
                               toolBox.findViewById(R.id.btnPenSetting).setOnTouchListener(toolBox.touchBlocker);

                               toolBox.invalidate();
                           }
                       });

        // Label comes from AppContext's string table under the key "EC0179".
        final Button resetExpandButton = findViewById(R.id.reset_expand);
        resetExpandButton.setText(AppContext.getString("EC0179"));
        surfaceFrame = findViewById(R.id.surfaceFrame);
        // The frame starts in pass-through mode. Only a started display or expand mode being
        // turned off clears passThrough.
        surfaceFrame.enablePassThrough();

        resetExpandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resets the zoom to identity at once, but the preferences keep the old values
                // until expand mode is turned off, which saves these reset values.
                rootLayout.scale = 1.0F;
                rootLayout.baseTranslateY = 0.0F;
                rootLayout.baseTranslateX = 0.0F;
                rootLayout.translateY = 0.0F;
                rootLayout.translateX = 0.0F;
                rootLayout.pivotY = 0.0F;
                rootLayout.pivotX = 0.0F;
                rootLayout.applyTransform();
            }
        });

        // Expand mode unlocks pinch and pan on rootLayout and blocks toolbox touches. Leaving it
        // locks the layout again and saves the transform that the layout listener restores on the
        // next launch.
        ToggleButton expandModeSwitch = findViewById(R.id.toggle_expand);
        expandModeSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            // expand mode on
                            expandMode = true;

                            View resetButton = findViewById(R.id.reset_expand);
                            resetButton.setVisibility(View.VISIBLE);
                            // Pass-through is switched on for zooming and switched off again by
                            // setting the flag directly in the other branch.
                            surfaceFrame.enablePassThrough();
                            // scale layout unlock
                            rootLayout.locked = false;

                            // blocking toolbox touch events
                            toolBox.touchBlocked = true;
                            Logger2.verbose("ToolBox blockTouch");

                            // show checker frame
                            View checkerFrame = findViewById(R.id.checkerFrame);
                            // The checker frame is drawn semi-transparent, alpha 80 of 255, over
                            // the video while the user zooms.
                            checkerFrame.getBackground()
                                        .setAlpha(80);
                            checkerFrame.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // normal mode
                            expandMode = false;

                            View resetButton = findViewById(R.id.reset_expand);
                            resetButton.setVisibility(View.GONE);
                            surfaceFrame.passThrough = false;
                            // scale layout lock
                            rootLayout.locked = true;

                            // unlocking toolbox touch events
                            Logger2.verbose(" enter");
                            toolBox.touchBlocked = false;
                            // The five transform values written next are the same keys the layout
                            // listener in onCreate reads back, so the zoom survives a restart.
                            Logger2.verbose("ToolBox unblockTouch");

                            // 팬, 핀치 설정 저장.
                            AppContext.config.preferences.edit()
                                                         .putFloat("EXPAND_SCALE", rootLayout.scale)
                                                         .putFloat("EXPAND_DX", rootLayout.translateX)
                                                         .putFloat("EXPAND_DY", rootLayout.translateY)
                                                         .putFloat("PIVOT_DX", rootLayout.pivotX)
                                                         .putFloat("PIVOT_DY", rootLayout.pivotY)
                                                         .apply();

                            // hide checker frame
                            View checkerFrame = findViewById(R.id.checkerFrame);
                            checkerFrame.setVisibility(View.GONE);
                        }
                    }
                });

        View tutorialButton = findViewById(R.id.btnTutorial);
        tutorialButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ignores a tap while another child screen launched from here is still open.
                // onActivityResult clears the flag for request 4001.
                if (transitioning)
                {
                    return;
                }

                transitioning = true;

                Intent intent = new Intent(ScreenActivity.this,
                        TutorialActivity.class);
                intent.putExtra("FROM_ACTIVITY", "ScreenActivity");

                startActivityForResult(intent, 4001);
            }
        });

        // reset back press state
        AppContext.flowState = 1;

        // load saved shortcuts
        File file = new File(getDir("data", MODE_PRIVATE), "m_dict_shortcut");
        // Shortcuts are kept in the app's private "data" directory as a serialized map. Without
        // that file, the defaults from ShortcutStore are used.
        if (file.exists())
        {
            // The cast to the map type is unchecked; entries must match the Byte and byte array
            // shapes that shortcutTouchListener casts to. A corrupt file closes its streams too.
            try (FileInputStream in = new FileInputStream(file);
                 ObjectInputStream stream = new ObjectInputStream(in))
            {
                // If deserialization fails, the stack trace is printed and ShortcutStore.shortcuts
                // keeps whatever value it already had.
                ShortcutStore.shortcuts = (ConcurrentHashMap<String, Object>) stream.readObject();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ShortcutStore.shortcuts = ShortcutStore.createDefaults();
        }

        // get id of every shortcut buttons
        this.toolBox = findViewById(R.id.toolBox);
        // The ids are listed explicitly, so the order here fixes which button is shortcut1 through
        // shortcut8.
        this.shortcutViews = new Vector<View>(Arrays.asList(toolBox.findViewById(R.id.shortcut1),
                toolBox.findViewById(R.id.shortcut2),
                toolBox.findViewById(R.id.shortcut3),
                toolBox.findViewById(R.id.shortcut4),
                toolBox.findViewById(R.id.shortcut5),
                toolBox.findViewById(R.id.shortcut6),
                toolBox.findViewById(R.id.shortcut7),
                toolBox.findViewById(R.id.shortcut8)));

        // shortcut event handler
        for (View view : shortcutViews)
        {
            // One shared listener serves all eight buttons. It tells them apart by resource entry
            // name.
            view.setOnTouchListener(shortcutTouchListener);
        }

        // toolbox move event handler
        findViewById(R.id.btn_move).setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (toolBox.touchBlocked)
                        {
                            return true;
                        }

                        // Returning false lets the toolbox's own touch handling see the gesture.
                        // intercepting marks the drag as started from the move handle.
                        toolBox.intercepting = true;
                        return false;
                    }
                });

        // toolbox minify button
        findViewById(R.id.btn_minify).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toolBox.minimize();
            }
        });

        // bar open event handler
        final ImageButton button = findViewById(R.id.btn_bar_open);

        // apply position
        button.setX(AppContext.config.preferences.getFloat("BAR_OPEN_BUTTON_DX",
                -1));
        // -1 is passed through as is when no position has been saved, so on first launch the
        // button sits at -1,-1 until it is dragged.
        button.setY(AppContext.config.preferences.getFloat("BAR_OPEN_BUTTON_DY",
                -1));

        // move by touch event
        button.setOnTouchListener(new View.OnTouchListener()
        {
            // Drag threshold of 10 dp converted to pixels. On a density-2 screen it is 20 px, so
            // smaller finger jitter still counts as a tap that opens the toolbox.
            private final int touchSlop = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10F,
                    getResources().getDisplayMetrics());
            private boolean dragging = false;
            private float downX = -1;
            private float downY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                View barView = button;
                // Keeps the open button above the other children of its parent while it is being
                // touched.
                barView.bringToFront();

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // down test
                        dragging = false;
                        // Down coordinates are local to the button and reset to -1 on up. A
                        // gesture starts as a tap until movement passes the slop.
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // drag test
                        float moveX = downX - event.getX();
                        float moveY = downY - event.getY();

                        // Once dragging is set it stays set until the gesture ends, so a finger
                        // moving back inside the slop keeps dragging.
                        if (Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop)
                        {
                            // move view set
                            dragging = true;
                        }

                        // drag view
                        if (dragging)
                        {
                            // move X and Y
                            barView.setX(barView.getX() + (event.getX() - downX));
                            barView.setY(barView.getY() + (event.getY() - downY));

                            // stay in screen
                            final int parentWidth =
                                    ScreenActivity.this.rootLayout.getWidth() - barView.getWidth();
                            // The bounds are the root size minus the button size. For example, a
                            // 2560 px root and a 100 px button cap X at 2460, so the button stays
                            // fully on screen.
                            final int parentHeight =
                                    ScreenActivity.this.rootLayout.getHeight() - barView.getHeight();

                            if (barView.getX() < 0)
                                barView.setX(0);
                            if (barView.getY() < 0)
                                barView.setY(0);

                            if (barView.getX() > parentWidth)
                                barView.setX(parentWidth);
                            if (barView.getY() > parentHeight)
                                barView.setY(parentHeight);
                        }
                        break;
                    // Cancel and outside fall through to the up branch, so they also save the
                    // position and, when no drag happened, open the toolbox.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // cancel action
                    case MotionEvent.ACTION_UP:
                        // up value set
                        downX = -1F;
                        downY = -1F;

                        // The end position is saved on every gesture end, whether or not it moved.
                        // The same keys are read when onCreate places the button.
                        AppContext.config.preferences.edit()
                                                     .putFloat("BAR_OPEN_BUTTON_DX",
                                                             barView.getX())
                                                     .apply();
                        AppContext.config.preferences.edit()
                                                     .putFloat("BAR_OPEN_BUTTON_DY",
                                                             barView.getY())
                                                     .apply();

                        // A gesture that never passed the slop counts as a tap. It shows the
                        // toolbox, hides this button and saves the toolbox as not minified.
                        if (!dragging)
                        {
                            LinearLayoutEx toolbox = ScreenActivity.this.toolBox;
                            toolbox.setVisibility(View.VISIBLE);
                            toolbox.activity.findViewById(R.id.btn_bar_open).setVisibility(
                                    View.GONE);

                            // It will be applied after reflecting the location values
                            new Handler(toolbox.activity.getMainLooper()).post(
                                    new ToolboxShowRunnable(toolbox));

                            toolbox.minified = false;
                            AppContext.config.preferences.edit()
                                                         .putBoolean(
                                                                 "TOOLBOX_MINIFY",
                                                                 false)
                                                         .apply();
                        }
                        dragging = false;
                        break;
                }
                // Returning false leaves the button's own click and pressed handling in place.
                return false;
            }
        });

        // toolbox lock button
        ((ToggleButton) findViewById(R.id.btn_Lock))
                .setOnCheckedChangeListener(new CompoundButton
                        .OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked)
                    {
                        // inputBlocked on surfaceFrame switches between stylus only and stylus
                        // plus touch. Nothing else is changed here.
                        if (isChecked)
                        {
                            // stylus only
                            surfaceFrame.inputBlocked = true;
                            Logger2.debug(" stylus only on");
                        }
                        else
                        {
                            // stylus & touch
                            surfaceFrame.inputBlocked = false;
                            Logger2.debug(" stylus only off");
                        }
                    }
                });

        ImageButton settingButton = findViewById(R.id.btn_settings);
        settingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (transitioning)
                {
                    return;
                }

                transitioning = true;

                Intent intent = new Intent(ScreenActivity.this,
                        ToolBoxSettingActivity.class);
                intent.putExtra("FROM_ACTIVITY", "ScreenActivity");

                // Launched for result with code 4000. The RESULT_OK branch in onActivityResult
                // refreshes the toolbox button images.
                startActivityForResult(intent, 4000);
            }
        });

        ImageButton aboutButton = findViewById(R.id.btnInformation);
        aboutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (transitioning)
                {
                    return;
                }

                transitioning = true;

                Intent intent = new Intent(ScreenActivity.this,
                        AboutActivity.class);
                intent.putExtra("FROM_ACTIVITY", "ScreenActivity");

                startActivityForResult(intent, 4002);
            }
        });

        final ToggleButton penToggle = findViewById(R.id.btnPenSetting);
        penToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {

                        if (isChecked)
                        {
                            // Each check creates a new dialog. Its click callback toggles the pen
                            // button, which re-enters this listener unchecked and dismisses the
                            // dialog.
                            penDialog = new PenSettingDialog(ScreenActivity.this,
                                    new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            penToggle.toggle();
                                        }
                                    });
                            penDialog.show();
                        }
                        else
                        {
                            // Dismisses the most recently created dialog.
                            penDialog.dismiss();
                        }
                    }
                });


        // Graph sizes are picked from the screen's shorter side in dp, so each tier follows
        // physical size and not pixel count.
        Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        float density = getResources().getDisplayMetrics().density;

        // For example, a 1600 x 2560 px screen at density 2 gives a shorter side of 800 dp, which
        // selects the 720 dp tier.
        float minSizeDp = Math.min((height / density), (width / density));

        // The smaller tiers scale the 720 dp sizes down by about 0.83, 0.67 and 0.5. For example,
        // the graph width of 349 becomes 290.8, 232.7 and 174.5.
        if (minSizeDp >= 720)
        {
            GraphView.gridStrokeWidth = GraphView.dpToPx(this, 1.00f);
            GraphView.curveStrokeWidth = GraphView.dpToPx(this, 3.00f);
            GraphView.highlightStrokeWidth = GraphView.dpToPx(this, 1.00f);

            GraphView.textSize = GraphView.dpToPx(this, 12);
            GraphView.pointRadius = GraphView.dpToPx(this, 5f);

            GraphView.graphRight =
                    GraphView.dpToPx(this, 349f) - GraphView.pointRadius;
            // The right and bottom edges are pulled in by the point radius, and the left and top
            // edges below are pushed out by it. A control point drawn at the edge of the grid is
            // then never clipped.
            GraphView.graphBottom =
                    GraphView.dpToPx(this, 240) - GraphView.pointRadius; // This code set grid line bottom position.
        }
        else if (minSizeDp >= 600)
        {
            GraphView.gridStrokeWidth = GraphView.dpToPx(this, 0.83f);
            GraphView.curveStrokeWidth = GraphView.dpToPx(this, 2.50f);
            GraphView.highlightStrokeWidth = GraphView.dpToPx(this, 0.83f);

            GraphView.textSize = GraphView.dpToPx(this, 10);
            GraphView.pointRadius = GraphView.dpToPx(this, 4.2f);

            GraphView.graphRight =
                    GraphView.dpToPx(this, 290.8f) - GraphView.pointRadius;
            GraphView.graphBottom =
                    GraphView.dpToPx(this, 200) - GraphView.pointRadius; // This code set grid line bottom position.
        }
        else if (minSizeDp >= 480)
        {
            GraphView.gridStrokeWidth = GraphView.dpToPx(this, 0.67f);
            GraphView.curveStrokeWidth = GraphView.dpToPx(this, 2.00f);
            GraphView.highlightStrokeWidth = GraphView.dpToPx(this, 0.67f);

            GraphView.textSize = GraphView.dpToPx(this, 8);
            GraphView.pointRadius = GraphView.dpToPx(this, 3.3f);

            GraphView.graphRight =
                    GraphView.dpToPx(this, 232.7f) - GraphView.pointRadius;
            GraphView.graphBottom =
                    GraphView.dpToPx(this, 160) - GraphView.pointRadius; // This code set grid line bottom position.
        }
        else
        {
            GraphView.gridStrokeWidth = GraphView.dpToPx(this, 0.50f);
            GraphView.curveStrokeWidth = GraphView.dpToPx(this, 1.50f);
            GraphView.highlightStrokeWidth = GraphView.dpToPx(this, 0.50f);

            GraphView.textSize = GraphView.dpToPx(this, 6);
            GraphView.pointRadius = GraphView.dpToPx(this, 2.5f);

            GraphView.graphRight =
                    GraphView.dpToPx(this, 174.5f) - GraphView.pointRadius;
            GraphView.graphBottom =
                    GraphView.dpToPx(this, 120) - GraphView.pointRadius; // This code set grid line bottom position.
        }

        GraphView.graphLeft = GraphView.pointRadius;
        GraphView.graphTop = GraphView.pointRadius;

        // The grid area is split into ten steps in each direction. For example, with graphRight
        // 698 and graphLeft 10, a step is 68.8 px.
        GraphView.gridStepX = (GraphView.graphRight - GraphView.graphLeft) / 10;
        GraphView.gridStepY = (GraphView.graphBottom - GraphView.graphTop) / 10;

        // Saved control points are restored only when all six coordinates are present. Any missing
        // one leaves controlPoints and initialized untouched.
        if (AppContext.config.preferences.getFloat(
                "PEN_PRESSURE_GRAPH_POINT0_X_STATE",
                -1) != -1 && AppContext.config.preferences.getFloat(
                "PEN_PRESSURE_GRAPH_POINT0_Y_STATE",
                -1) != -1
                && AppContext.config.preferences.getFloat(
                "PEN_PRESSURE_GRAPH_POINT1_X_STATE",
                -1) != -1 && AppContext.config.preferences.getFloat(
                "PEN_PRESSURE_GRAPH_POINT1_Y_STATE",
                -1) != -1
                && AppContext.config.preferences.getFloat(
                "PEN_PRESSURE_GRAPH_POINT2_X_STATE",
                -1) != -1 && AppContext.config.preferences.getFloat(
                "PEN_PRESSURE_GRAPH_POINT2_Y_STATE",
                -1) != -1)
        {

            GraphView.controlPoints[0] = new PointF(AppContext.config.preferences.getFloat(
                    "PEN_PRESSURE_GRAPH_POINT0_X_STATE",
                    -1),
                    AppContext.config.preferences.getFloat(
                            "PEN_PRESSURE_GRAPH_POINT0_Y_STATE",
                            -1));
            GraphView.controlPoints[1] = new PointF(AppContext.config.preferences.getFloat(
                    "PEN_PRESSURE_GRAPH_POINT1_X_STATE",
                    -1),
                    AppContext.config.preferences.getFloat(
                            "PEN_PRESSURE_GRAPH_POINT1_Y_STATE",
                            -1));
            GraphView.controlPoints[2] = new PointF(AppContext.config.preferences.getFloat(
                    "PEN_PRESSURE_GRAPH_POINT2_X_STATE",
                    -1),
                    AppContext.config.preferences.getFloat(
                            "PEN_PRESSURE_GRAPH_POINT2_Y_STATE",
                            -1));

            // Marks the graph as holding restored points.
            GraphView.initialized = true;
        }

    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        Logger2.debug("onDestroy");

        FpsMonitor fpsMonitor = AppContext.fpsMonitor;
        if (fpsMonitor != null)
        {
            // Clears FPS counting and removes the views that onStart or a started display added,
            // matching what onStop does.
            fpsMonitor.reset();
        }

        if (fpsView != null)
        {
            rootLayout.removeView(fpsView);
            fpsView = null;
        }

        if (cursorView != null)
        {
            surfaceFrame.removeView(cursorView);
            cursorView = null;
        }

        // The input view's stylus send thread ends with the screen.
        surfaceFrame.sendThread.quitSafely();
    }

    /**
     * threadMode MAIN is requested, and EventTracer.checkThread compares the current looper with
     * the main one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BusMessage msg)
    {
        // Handles bus messages on the main thread: connection loss, display start, FPS text,
        // cursor updates and display-state changes. Any other type is only logged.
        switch (msg.type)
        {
            case EVENT_BUS_SOCKET_DISCONNECTED: // core connection changed
                Logger2.debug("enter id : %s", msg.type);
                Logger2.verbose("usb core state : %s", AppContext.usbState);
                Logger2.verbose("wifi core state : %s", AppContext.wifiState);
                EventTracer.checkThread(Looper.myLooper(), Looper.getMainLooper());

                // The screen closes only when both the USB and the Wi-Fi link have left the
                // connected state. Losing one of them while the other is still connected keeps it
                // open.
                if (AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE
                        && AppContext.wifiState
                        != ConnectionState.SOCKET_CONNECT_COMPLETE)
                {
                    Intent dialogCloseIntent = new Intent("DialogClose");
                    BroadcastHelper.getInstance(getApplicationContext())
                          .sendBroadcast(dialogCloseIntent);
                    // Open dialogs are asked to close through the DialogClose broadcast before the
                    // activity finishes.
                    finish();
                }
                break;
            case EVENT_BUS_START_DISPLAY: // display found, initialize decoder and renderer
                Logger2.debug("enter id : %s", msg.type);
                EventTracer.checkThread(Looper.myLooper(), Looper.getMainLooper());

                // Width and height come from the current display information. This branch reads
                // its fields without a null check.
                DisplayInfo display = AppContext.getDisplayInfo();
                int width = display.width;
                int height = display.height;

                int encodeMode = AppContext.encodeMode;

                int max = AppContext.maxTextureSize;
                // Frames larger than the GPU's maximum texture size in either direction cannot go
                // to a GPU renderer. For example, with a maximum of 4096, a 5120 x 2880 display
                // forces the bitmap path.
                boolean canUseGpu = height <= max && width <= max;

                // canUseHwAccel: a hardware decoding surface was available
                boolean allSuccess, canUseHwAccel = false;
                // With forceMediaCodec, only the hardware decoder is tried, and only when the GPU
                // can take the size and the renderer is an HwAccelView with a surface. Otherwise
                // allSuccess stays false and the failure branch runs.
                if (AppContext.config.forceMediaCodec)
                {
                    allSuccess = false;
                    if (canUseGpu)
                    {
                        Surface surface = null;
                        SurfaceView surfaceView = ((RenderSurface) this.rendererView).getView();
                        if (surfaceView != null
                                && surfaceView instanceof HwAccelView)
                        {
                            surface = surfaceView.getHolder().getSurface();
                        }
                        if (surface != null)
                        {
                            SurfaceView hwView = ((RenderSurface) this.rendererView).getView();
                            allSuccess = AppContext.ffmpeg.initializeHWAccel(hwView != null && hwView instanceof HwAccelView
                                    ? hwView.getHolder().getSurface() : null, encodeMode, width, height);
                            // canUseHwAccel means a surface was handed to the hardware decoder, so
                            // the HwAccelView is kept instead of creating a new renderer view.
                            canUseHwAccel = true;
                        }
                    }
                }
                else
                {
                    // Software decoding needs no surface, so a renderer view is chosen after a
                    // successful initialization.
                    allSuccess = AppContext.ffmpeg.initializeSW(encodeMode, width, height);
                }

                if (allSuccess)
                {
                    Logger2.debug("ffmpeg initialized");

                    // A new renderer is set up only in these two states. In UNKNOWN or an already
                    // initialized state, the else branch re-sizes and re-shows the existing one.
                    if (rendererState == RendererState.RENDERER_STATE_DISPLAY_NOT_FOUND
                            || rendererState == RendererState.RENDERER_STATE_DISPLAY_FOUND_BUT_NOT_INITIALIZED)
                    {
                        if (!canUseHwAccel)
                        {
                            this.rendererView = null;
                            SurfaceView newView;
                            if (canUseGpu)
                            {
                                ActivityManager activityManager =
                                        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                // OpenGL ES 2.0 or higher
                                boolean gles2Available = activityManager != null
                                        && activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
                                // reqGlEsVersion keeps the major version in the upper 16 bits, so
                                // 0x20000 is OpenGL ES 2.0. Below that, frames are drawn as
                                // bitmaps.
                                newView = gles2Available ? new YuvGlView(this)
                                        : new BitmapRenderView(this);
                            }
                            else
                            {
                                newView = new BitmapRenderView(this);
                            }

                            this.rendererView = newView;
                        }

                        // The new view replaces the previous renderer in surfaceFrame.
                        // Pass-through is cleared so input reaches the video.
                        SurfaceView view = ((RenderSurface) this.rendererView).getView();
                        attachRenderView(view);

                        surfaceFrame.passThrough = false;

                        ((RenderSurface) this.rendererView).startRender();

                        // The FPS and cursor overlays are added after attaching, so they sit above
                        // the renderer.
                        setupFpsView();
                        ensureCursorView();

                        rendererState =
                                RendererState.RENDERER_STATE_DISPLAY_FOUND_AND_INITIALIZED;
                    }
                    else
                    {
                        Logger2.verbose("renderer is already initialized");
                        Logger2.debug("enter");

                        DisplayInfo displayInfo = AppContext.getDisplayInfo();

                        if (displayInfo != null)
                        {
                            // On an already initialized renderer, only the frame size and
                            // visibility are refreshed, and the pass-through choice follows expand
                            // mode.
                            updateLayoutSize(displayInfo.width, displayInfo.height);

                            ((RenderSurface) this.rendererView).setVisible(View.VISIBLE);

                            if (expandMode)
                            { // expand mode
                                surfaceFrame.enablePassThrough();
                            }
                            else
                            { // normal mode
                                surfaceFrame.passThrough = false;
                            }
                        }
                    }
                }
                else
                {
                    Logger2.warn("initialize ffmpeg with HW / SW decoding failure.");

                    String errorMessage = AppContext.getString("B00031");
                    // Builds a diagnostic text from a stack prefix and the decoder parameters, and
                    // wraps it as the cause of an IOException carrying the localized error.
                    String stackInfo = StackInfo.prefix(8) + " > encode mode : " + encodeMode + ", actual width : " + width + ", actual height : " + height + ", use gpu : " + canUseGpu + ", hw accel : false, sw decode : false";
                    Throwable throwable = new Throwable(stackInfo);
                    IOException exception = new IOException(errorMessage, throwable);

                    // A decoder failure is reported as a disconnect with the reason
                    // INVALID_PROTOCOL, with the exception attached for the broadcast's receiver.
                    AppContext.broadcaster.sendBroadcast(new Intent(
                            "com.jalvalio.bypd.CORE_STATE").putExtra("STATE",
                            ConnectionState.SOCKET_DISCONNECTED)
                            .putExtra("SUB_STATE",
                                    ConnectionState.DisconnectReason.INVALID_PROTOCOL)
                            .putExtra("IOException", exception));
                }

                if (allSuccess)
                {
                    String currentResolution = width + "x" + height;
                    int len = 0;
                    // The manufacturer bytes are read up to the first zero or the array end. For
                    // example, bytes 'A','B',0,0 give the two-character string "AB".
                    while (len < display.manufacturer.length)
                    {
                        if (display.manufacturer[len] == 0)
                        {
                            break;
                        }
                        len++;
                    }
                    String manufacturer = new String(display.manufacturer, 0, len);

                    Bundle bundle = new Bundle();
                    bundle.putString("Resolution",
                            currentResolution);
                    bundle.putString("GraphicCard", manufacturer);
                    // Resolution and manufacturer are logged as an analytics event, and only after
                    // a successful start.
                    AppContext.analytics.logEvent("DisplayInfo",
                            bundle);
                    Logger2.debug(
                            "Firebase Analytics EventLog - DisplayInfo: Resolution[%s] GraphicCard[%s]",
                            currentResolution,
                            manufacturer);
                }
                break;
            case EVENT_BUS_FPS: // frame rate updated
                // FPS text arrives already formatted in the message and is shown as is.
                if (fpsView != null)
                {
                    fpsView.setText(msg.message);
                }
                break;

            case EVENT_BUS_CURSOR: // cursor updated

                // A cursor message can arrive before a display has started, so the overlay is
                // created on demand here.
                if (cursorView == null)
                    ensureCursorView();

                if (cursorView != null)
                {
                    PacketHeader cursor = msg.cursor;
                    // visible 0 hides the overlay. shapeUpdated 1 brings a new bitmap, and any
                    // other value moves the current image only.
                    if (cursor.visible == 1)
                    {
                        int x = cursor.x;
                        int y = cursor.y;

                        if (cursor.shapeUpdated == 1)
                        {
                            // The payload is checked before any indexing, so a bad shape is logged
                            // and dropped while the previous cursor stays as it was.
                            if (!isCursorShapeValid(cursor))
                            {
                                Logger2.warn("invalid cursor shape, width : %d, height : %d", cursor.width, cursor.height);
                                break;
                            }

                            if (!cursorView.isShown())
                                cursorView.setVisibility(View.VISIBLE);

                            DisplayInfo displayInfo = AppContext.getDisplayInfo();
                            float angle;

                            // Rotations 90, 180 and 270 turn the cursor by 270, 180 and 90 degrees;
                            // any other value leaves it unrotated.
                            switch (displayInfo.rotation)
                            {
                                case BYPD_DISPLAY_ROTATION_90:
                                    angle = 270f;
                                    break;
                                case BYPD_DISPLAY_ROTATION_180:
                                    angle = 180f;
                                    break;
                                case BYPD_DISPLAY_ROTATION_270:
                                    angle = 90f;
                                    break;
                                default:
                                    angle = 0f;
                                    break;
                            }
                            int frameWidth = surfaceFrame.getWidth();
                            int frameHeight = surfaceFrame.getHeight();

                            int screenWidth = AppContext.getDisplayInfo().width;
                            int screenHeight = AppContext.getDisplayInfo().height;

                            // Cursor size and position are scaled from remote-display pixels to
                            // frame pixels. For example, a 1280 px frame showing a 1920 px display
                            // gives a ratio of about 0.667, so a 32 px cursor becomes 21 px.
                            float widthRatio = (float) (frameWidth) / (float) (screenWidth);
                            float heightRatio = (float) (frameHeight) / (float) (screenHeight);

                            int bitmapWidth = (int) (cursor.width * widthRatio);
                            int bitmapHeight = (int) (cursor.height * heightRatio);

                            // Color cursors use the payload as 32-bit pixels in place, so the
                            // channel swap below writes into the message's own array.
                            byte[] pixels = cursor.payload.array();

                            //모노(1비트 컬러체계)일경우 RGB32A형식으로 바꿔준다.
                            if (cursor.monochrome == 1)
                            {
                                // Monochrome cursors keep image bits in the first half of the rows
                                // and mask bits in the second half, one bit per pixel. They are
                                // expanded into a new four-byte-per-pixel array.
                                byte[] data = cursor.payload.array();
                                pixels = new byte[cursor.width * cursor.height * 4];
                                Arrays.fill(pixels, (byte) 0);
                                // Bit selector that walks from the high bit 0x80 down to 0x01 and
                                // then wraps, one pixel per step, across the whole scan and not
                                // per row.
                                int andmask = 0x80;

                                for (int bitY = 0; bitY < cursor.height; bitY++)
                                {
                                    for (int bitX = 0; bitX < cursor.width; bitX++)
                                    {
                                        // image bits in the first half, mask bits in the second half
                                        int bit7Image =
                                                (data[bitX / 8 + bitY / 2 * (cursor.width / 8)] & andmask) != 0 ? 1 : 0;
                                        // The mask bit is read at the same bit position, offset by
                                        // height/2 rows of width/8 bytes each.
                                        int bit7Mask =
                                                (data[bitX / 8 + (cursor.height / 2 + bitY / 2) * (cursor.width / 8)] & andmask) != 0 ? 1 : 0;

                                        // Output offset of the pixel's first byte. Source and
                                        // output rows are both indexed by bitY/2.
                                        int mask3 = bitX * 4 + cursor.width * 4 * (bitY / 2);
                                        int mask2 = mask3 + 1;
                                        int mask1 = mask3 + 2;
                                        int mask0 = mask3 + 3;

                                        // Color bytes are 255 only where the image bit is 0 and
                                        // the mask bit is 1, and 0 otherwise.
                                        byte color = (byte) (bit7Image == 0 && bit7Mask == 1 ? 255 : 0);
                                        pixels[mask3] = color;
                                        pixels[mask2] = color;
                                        pixels[mask1] = color;
                                        // The fourth byte is 0 only where the image bit is 1 and
                                        // the mask bit is 0, and 255 in all other cases.
                                        pixels[mask0] = (byte) (bit7Image == 1 && bit7Mask == 0 ? 0 : 255);

                                        // After 0x01, the selector wraps back to 0x80. For
                                        // example, pixels 0 to 7 use 0x80 through 0x01 and pixel 8
                                        // starts again at 0x80.
                                        if ((andmask & 0x01) == 0x01)
                                        {
                                            andmask = 0x80;
                                        }
                                        else
                                        {
                                            andmask = andmask >> 1;
                                        }
                                    }
                                }
                            }

                            // Wrapping does not copy, so the buffer sees the swapped bytes written
                            // below. Rewind makes sure the copy starts at byte 0.
                            ByteBuffer byteBuffer = ByteBuffer.wrap(pixels);
                            byteBuffer.rewind();

                            for (int i = 0; i < cursor.height; i++)
                            {
                                for (int j = 0; j < cursor.width; j++)
                                {
                                    // bgra -> rgba
                                    int index = j * 4 + i * cursor.width * 4;
                                    byte B = pixels[index + 0];
                                    byte R = pixels[index + 2];
                                    pixels[index + 0] = R;
                                    pixels[index + 2] = B;
                                }
                            }

                            // ARGB_8888 bitmaps take bytes from a buffer in R, G, B, A order,
                            // which is why the swap above is needed.
                            Bitmap bitmap = Bitmap.createBitmap(cursor.width,
                                    cursor.height,
                                    Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(byteBuffer);

                            Matrix matrix = new Matrix();
                            // Rotates by the angle chosen from the display rotation. For 90 or 270
                            // degrees, width and height trade places in the result.
                            matrix.postRotate(angle);
                            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                            // The scaled copy is used only when the created bitmap's size differs
                            // from the cursor's. Otherwise the rotated bitmap is shown, and the
                            // view size set below holds the frame scale.
                            if (bitmap.getWidth() != cursor.width || bitmap.getHeight()
                                    != cursor.height)
                            {
                                Bitmap scaleBitmap = Bitmap.createScaledBitmap(rotated,
                                        bitmapWidth,
                                        bitmapHeight,
                                        false);
                                cursorView.setImageBitmap(scaleBitmap);
                            }
                            else
                            {
                                cursorView.setImageBitmap(rotated);
                            }

                            // The view size is set to the scaled cursor size, so the image is
                            // drawn at frame scale.
                            cursorView.getLayoutParams().width = bitmapWidth;
                            cursorView.getLayoutParams().height = bitmapHeight;
                            cursorView.requestLayout();

                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
                            // The hotspot position maps linearly into the frame. For example, x
                            // 960 on a 1920 px display inside a 1280 px frame gives a left margin
                            // of 640.
                            lp.leftMargin = (int) (x * frameWidth / (float) screenWidth);
                            lp.topMargin = (int) (y * frameHeight / (float) screenHeight);
                            lp.rightMargin = 0;
                            lp.bottomMargin = 0;
                            cursorView.setLayoutParams(lp);
                        }
                        else
                        {
                            // position only
                            if (!cursorView.isShown())
                                cursorView.setVisibility(View.VISIBLE);

                            // A move-only update keeps the current image and changes just the
                            // margins, using the same scaling as a shape update.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
                            int frameWidth = surfaceFrame.getWidth();
                            int frameHeight = surfaceFrame.getHeight();

                            int screenWidth = AppContext.getDisplayInfo().width;
                            int screenHeight = AppContext.getDisplayInfo().height;

                            lp.leftMargin = (int) ((float) (x * frameWidth) / screenWidth);
                            lp.topMargin = (int) ((float) (frameHeight * y) / screenHeight);
                            lp.rightMargin = 0;
                            lp.bottomMargin = 0;
                            cursorView.setLayoutParams(lp);
                        }
                    }
                    else
                    {
                        // The overlay is hidden with GONE and is shown again by the next visible
                        // update.
                        if (cursorView.isShown())
                            cursorView.setVisibility(View.GONE);

                    }
                }
                break;

            case EVENT_BUS_DISPLAY_CHANGED: // display state changed
                Logger2.debug("enter id : %s", msg.type);
                EventTracer.checkThread(Looper.myLooper(), Looper.getMainLooper());

                Logger2.verbose("mRendererState: %s", rendererState);
                // Display changes are ignored while a display has been found but is not yet
                // initialized. AppContext.displayStateInfo is then not updated either.
                if (rendererState == RendererState.RENDERER_STATE_DISPLAY_FOUND_BUT_NOT_INITIALIZED)
                {
                    Logger2.debug("can not handle display change yet.");
                    break;
                }

                DisplayStateInfo info = msg.displayChange;
                // The latest display state is stored globally before it is acted on.
                AppContext.displayStateInfo = info;

                Logger2.debug(info.toString());
                // An off display releases the decoder and draws black. A dimmed display keeps the
                // current picture.
                if (info.displayState == DisplayState.BYPD_DISPLAY_STATE_OFF)
                {
                    Logger2.debug("display off state. render blank frame");
                    renderBlankFrame();
                }
                else if (info.displayState == DisplayState.BYPD_DISPLAY_STATE_DIMMED)
                {
                    Logger2.debug("display dimmed state. do nothing.");
                }
                else
                {
                    // With no display information, the picture goes black and input passes
                    // through, since there is no video to map touches onto.
                    if (AppContext.getDisplayInfo() == null)
                    {
                        Logger2.debug(
                                "selected not found, render blank frame");
                        renderBlankFrame();
                        surfaceFrame.enablePassThrough();
                    }
                    else
                    {
                        Logger2.debug("enter");
                        // Before any display has been started, the change is only logged. It is
                        // also skipped while the activity is not resumed.
                        if (rendererState == RendererState.RENDERER_STATE_UNKNOWN)
                        {
                            Logger2.info("not turned-on screen yet");
                        }
                        else if (resumed)
                        {
                            ((RenderSurface) this.rendererView).stopRender();

                            // Rendering is stopped and the decoder released before the renderer is
                            // hidden. The renderer is not left running against a released decoder.
                            AppContext.ffmpeg.finale();
                            Logger2.debug("ffmpeg de-initialized");

                            ((RenderSurface) this.rendererView).setVisible(View.GONE);

                            if (rendererState == RendererState.RENDERER_STATE_DISPLAY_NOT_FOUND
                                    || rendererState
                                    == RendererState.RENDERER_STATE_DISPLAY_FOUND_AND_INITIALIZED)
                            {
                                DisplayInfo disp = AppContext.getDisplayInfo();

                                if (disp != null)
                                {
                                    updateLayoutSize(disp.width, disp.height);
                                }

                                // The stream is resumed and the black cover that renderBlankFrame
                                // placed on surfaceFrame is removed, so the next frames show
                                // through.
                                AppContext.dataCore.resume();

                                surfaceFrame.setForeground(null);
                            }
                        }
                    }
                }
                break;

            default:
                Logger2.debug("id : %s", msg.type);

                break;
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        Logger2.debug("onPause");
        // From here until the next onResume, display-change messages no longer restart rendering.
        this.resumed = false;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Returning to the screen with neither link connected closes it at once. Otherwise the
        // system bars are hidden and the resumed flag is set.
        if (AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE
                && AppContext.wifiState != ConnectionState.SOCKET_CONNECT_COMPLETE)
        {
            Intent dialogCloseIntent = new Intent("DialogClose");

            AppContext.broadcaster.sendBroadcast(dialogCloseIntent);
            finish();
        }
        else
        {
            hideSystemUi();
            this.resumed = true;
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        Logger2.debug("enter");

        // Paired with the unregister call at the end of onStop.
        EventBus.getDefault()
              .register(this);

        // A stream initialized earlier and stopped in onStop is resumed here. The cover is cleared
        // and the overlays that onStop removed are recreated.
        if (rendererState
                == RendererState.RENDERER_STATE_DISPLAY_FOUND_AND_INITIALIZED)
        {
            AppContext.dataCore.resume();
            surfaceFrame.setForeground(null);
            setupFpsView();
            ensureCursorView();
        }
    }

    /**
     * Checks a cursor payload before the cursor branch indexes it: sizes must be positive, the
     * payload must have a backing array, and that array must hold every byte the conversion reads.
     */
    private static boolean isCursorShapeValid(PacketHeader cursor)
    {
        if (cursor.width <= 0 || cursor.height <= 0
                || cursor.payload == null || !cursor.payload.hasArray())
        {
            return false;
        }

        long width = cursor.width;
        long height = cursor.height;
        // Computed in long, so a large width and height cannot wrap. For example, 65536 x 65536 x
        // 4 exceeds Integer.MAX_VALUE and is rejected.
        long pixelBytes = width * height * 4;
        if (pixelBytes > Integer.MAX_VALUE)
        {
            return false;
        }

        long required;
        if (cursor.monochrome == 1)
        {
            // The largest index the monochrome loop reads is its last mask byte, plus one. For
            // example, a 32 x 32 cursor needs 3 + (16 + 15) x 4 + 1 = 128 bytes.
            required = (width - 1) / 8 + (height / 2 + (height - 1) / 2) * (width / 8) + 1;
        }
        else
        {
            required = pixelBytes;
        }
        return cursor.payload.array().length >= required;
    }

    /**
     * Creates the cursor overlay only once. Later calls return while one exists.
     */
    public final void ensureCursorView()
    {
        if (cursorView != null)
        {
            return;
        }

        cursorView = new ImageView(this);
        // Added after the renderer, so it is drawn above it. attachRenderView keeps it when the
        // renderer is swapped.
        surfaceFrame.addView(cursorView);
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        // Only an initialized renderer is torn down: the overlays are removed, the remote side is
        // told to stop the display, and the decoder is released. onStart rebuilds the overlays.
        if (rendererState
                == RendererState.RENDERER_STATE_DISPLAY_FOUND_AND_INITIALIZED)
        {
            if (cursorView != null)
            {
                surfaceFrame.removeView(cursorView);
                cursorView = null;
            }

            FpsMonitor fpsMonitor = AppContext.fpsMonitor;
            if (fpsMonitor != null)
            {
                fpsMonitor.reset();
            }

            if (fpsView != null)
            {
                rootLayout.removeView(fpsView);
                fpsView = null;
            }

            // The flag is set on the data core before the stop-display request is sent.
            AppContext.dataCore.stopped = true;

            //디스플레이 중지.
            AppContext.dataCore.request(new RequestMessage(MessageId.BYPD_MESSAGE_ID_STOP_DISPLAY, 0), null);

            ((RenderSurface) this.rendererView).stopRender();

            // release ffmpeg
            AppContext.ffmpeg.finale();
            // The renderer view is hidden and input passes through in every case, even when no
            // display was ever initialized.
            Logger2.debug("ffmpeg de-initialized");
        }

        ((RenderSurface) this.rendererView).setVisible(View.GONE);
        surfaceFrame.enablePassThrough();

        EventBus.getDefault()
              .unregister(this);
    }

    /**
     * Fits the video frame inside the root while keeping the remote display's aspect ratio, trying
     * full height first. For example, a 2560 x 1600 root and a 1920 x 1080 display give a width of
     * 2844, which is too wide, so the frame becomes 2560 x 1440.
     */
    public final void updateLayoutSize(Integer width, Integer height)
    {
        // 비디오 비율 추출
        Float videoAspectRatio = width / (float) height;

        // 전체 화면 변수 추출
        Float targetHeight = layoutHeight;
        // Width at full height. If it fits, the frame is as tall as the root and centered with
        // side bars.
        Float targetWidth = layoutHeight * videoAspectRatio;

        // height 기준으로 width라 너무 길면.. width 기준으로 height를 결정한다.
        if (targetWidth > layoutWidth)
        {
            targetWidth = layoutWidth;
            targetHeight = height.floatValue() / width.floatValue() * layoutWidth;
        }

        // Layout Params 조정해주시고...
        surfaceFrame.setLayoutParams(new FrameLayout.LayoutParams(
           targetWidth.intValue(),
           targetHeight.intValue(),
           Gravity.CENTER));
    }

    public final void hideSystemUi()
    {
        int uiOptions = getWindow().getDecorView()
                                   .getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide Navigation bar
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        // Sticky immersive mode lets a swipe show the bars for a moment without clearing these
        // flags.
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView()
                   .setSystemUiVisibility(uiOptions);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        // Focus changes such as dialogs or a swipe can bring the system bars back, so they are
        // hidden again on every change.
        hideSystemUi();
    }

    /**
     * Releases the decoder first. Then, if a renderer exists, hides it and covers surfaceFrame
     * with an opaque black foreground until something clears it.
     */
    public final void renderBlankFrame()
    {
        AppContext.ffmpeg.finale();
        Logger2.debug("ffmpeg de-initialized");

        if (this.rendererView != null)
        {
            int color = getColor(R.color.pureBlack);

            ColorDrawable draw = new ColorDrawable(color);

            ((RenderSurface) this.rendererView).setVisible(View.GONE);
            surfaceFrame.setForeground(draw);
        }
    }

    /**
     * Adds the FPS text view at most once, and only when config allows it. It then tells the FPS
     * monitor which render type to measure.
     */
    public final void setupFpsView()
    {
        if (!AppContext.config.showFpsView)
        {
            Logger2.verbose("disallowed to show FPS info");
            return;
        }

        if (this.fpsView != null)
        {
            Logger2.verbose("setup already");
            return;
        }

        // setup text view
        fpsView = new TextView(this);
        fpsView.setPadding(10, 10, 10, 10);
        fpsView.setTextIsSelectable(false);
        // Text size follows the real screen height. For example, a height of 1600 px gives 16 sp.
        int dimen = AppContext.realSize.y / 100;
        fpsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimen);
        fpsView.setBackgroundResource(R.color.black_overlay);
        fpsView.setTextColor(Color.RED);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
           ViewGroup.LayoutParams.WRAP_CONTENT,
           ViewGroup.LayoutParams.WRAP_CONTENT);
        fpsView.setLayoutParams(layoutParams);

        // register text view
        rootLayout.addView(fpsView);

        // enable monitoring
        AppContext.fpsMonitor.setRenderType(((RenderSurface) this.rendererView).getRenderType());
    }

    /**
     * Lifecycle of the renderer. Only FOUND_AND_INITIALIZED means a decoder and renderer are
     * running, and onStop tears down only in that state.
     */
    public enum RendererState
    {
        RENDERER_STATE_UNKNOWN,
        RENDERER_STATE_DISPLAY_NOT_FOUND,
        RENDERER_STATE_DISPLAY_FOUND_BUT_NOT_INITIALIZED,
        RENDERER_STATE_DISPLAY_FOUND_AND_INITIALIZED
    }
}
