/*
 * Turns finger and stylus touches on this layout into normalized input messages that are sent over
 * a socket. Finger contacts are kept in activePointers, keyed by Android pointer id. A 10 ms Timer
 * runs TouchEventSender, which takes a snapshot of the contacts and sends up to batchLimit of them
 * in one pooled TouchMessage through the socket picked by the data role. It then moves each stored
 * contact to its next phase. Stylus samples bypass that map and go straight to sendHandler on its
 * own HandlerThread. pointerLock guards the map's contents, touchLock orders phase changes between
 * the touch thread and the timer, and the timer cancels itself once no contacts remain.
 */
package com.jalvalio.bypd.screen.input;

import android.content.Context;
import android.graphics.PointF;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import checks.Preconditions;

import com.jalvalio.bypd.GraphView;

import app.core.AppContext;

import pool.ObjectPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.log.Logger2;

import app.message.EventSource;
import app.message.DataMessage;
import app.message.MessageId;
import app.message.StylusEvent;
import app.message.StylusMessage;
import app.message.TouchEvent;
import app.message.TouchMessage;
import app.message.TouchPhase;

import app.net.SocketThread;

import sender.SendHandler;

import app.data.DataCore;

import debug.EventTracer;

import util.MathUtils;

public class FrameLayoutEx extends FrameLayout implements View.OnHoverListener {

    /**
     * Held whenever activePointers is iterated or has entries added or removed, so the timer's
     * snapshot never races a put from the touch thread.
     */
    public final Object pointerLock = new Object();
    /**
     * Holds finger contacts only, keyed by pointer id; each stored event's contactId is that
     * pointer id plus one.
     */
    public HashMap<Integer, EventSource> activePointers;
    /**
     * Largest number of finger contacts the timer packs into one TouchMessage; it is read once per
     * tick.
     */
    public byte batchLimit = AppContext.touchLimits.defaultBatchSize;
    /**
     * When set, onTouchEvent defers to FrameLayout and the timer turns MOVED entries into
     * STATIONARY. Tracked fingers then drain over the next ticks: stationary, then ended, then
     * removed.
     */
    public boolean passThrough;
    /**
     * When true, finger down is not tracked, and up or move on a tracked pointer returns false;
     * stylus input is unaffected.
     */
    public boolean inputBlocked;
    /**
     * Null while idle; it is created on the first finger down and cancelled and nulled by its own
     * task once no contacts are left.
     */
    public Timer sendTimer;
    /**
     * Started in the constructor; its looper drives sendHandler at THREAD_PRIORITY_URGENT_AUDIO so
     * stylus messages are not delayed behind UI work.
     */
    public HandlerThread sendThread;
    /**
     * Serializes phase changes made by onTouchEvent with the timer's phase advance and its
     * self-cancel check.
     */
    public final Object touchLock = new Object();
    /**
     * Receives every stylus sample as a Message with what set to 2 and a StylusMessage as obj.
     */
    public SendHandler sendHandler;

    // Maps the squared input pressure through the curve defined by GraphView's control points
    public static short convertPressure(float pressure) {
        short pressure_max = AppContext.pressureLimits.maxPressure;
        float mappedMaxPressure = pressure_max;

        float changePressureValue;
        float convertPressureValue;

        // Squaring lowers light presses more than firm ones, so 0.5 becomes 0.25 and 0.9 becomes
        // 0.81.
        float inputPressureValue = (float)Math.pow(pressure, 2);

        // Without an initialized graph, the squared value scales maxPressure directly: with a
        // maximum of 1000 and pressure 0.5, the result is 250.
        if(GraphView.initialized) {
            float changePressureAreaWidth = GraphView.graphRight - GraphView.graphLeft;
            float changePressureAreaHeight = GraphView.graphBottom - GraphView.graphTop;

            // Control points are moved into graph-local coordinates, with x measured from
            // graphLeft and y measured upward from graphBottom, so a point higher on screen means
            // more output pressure.
            PointF firstControl = new PointF(
                    GraphView.controlPoints[0].x - GraphView.graphLeft, GraphView.graphBottom - GraphView.controlPoints[0].y);
            PointF secondControl = new PointF(
                    GraphView.controlPoints[1].x - GraphView.graphLeft, GraphView.graphBottom - GraphView.controlPoints[1].y);
            PointF thirdControl = new PointF(
                    GraphView.controlPoints[2].x - GraphView.graphLeft, GraphView.graphBottom - GraphView.controlPoints[2].y);

            PointF left = null;
            PointF right = null;

            // Places the input along the graph's width: a width of 300 and an input of 0.25 give x
            // = 75.
            convertPressureValue = changePressureAreaWidth * inputPressureValue;

            // Left of the first point and right of the third point the curve is flat; an x exactly
            // on the second point takes that point's y without interpolating.
            if (convertPressureValue <= firstControl.x) {
                changePressureValue = firstControl.y;
            } else if (convertPressureValue == secondControl.x) {
                changePressureValue = secondControl.y;
            }else if (convertPressureValue >= thirdControl.x) {
                changePressureValue = thirdControl.y;
            } else {
                // Chooses the segment that contains x, between the first and second points or
                // between the second and third.
                if (convertPressureValue > firstControl.x && convertPressureValue < secondControl.x) {
                    left = firstControl;
                    right = secondControl;
                } else if (convertPressureValue > secondControl.x && convertPressureValue < thirdControl.x) {
                    left = secondControl;
                    right = thirdControl;
                }

                // Passes MathUtils.lerp the x, the segment's start x, its slope as rise over run,
                // and its start y. For points (0, 0) and (150, 100) the slope is 100/150.
                changePressureValue = MathUtils.lerp(
                        convertPressureValue, (left).x,
                        (right.y - left.y) / (right.x - left.x),
                        left.y
                );
            }
            // Divides by the graph height to turn the curve's y back into a fraction of full
            // pressure; this lies in 0 to 1 while the control points stay inside the graph.
            changePressureValue = changePressureValue / changePressureAreaHeight;

            Logger2.debug("inputPressurevalue: %f, convertPressureValue : %f, changePressureValue : %f",
                    inputPressureValue, convertPressureValue, changePressureValue);

            // The absolute value replaces the squared input, so the curve's output, not the raw
            // pressure, scales maxPressure below.
            inputPressureValue = Math.abs(changePressureValue);
        }

        // Scales the configured maximum by the final fraction, for example 0.5 times 1000 gives
        // 500.
        mappedMaxPressure *= inputPressureValue;

        Logger2.debug("inputPressure : %f, changePressure : %f, max : %d", pressure, mappedMaxPressure, pressure_max);
        // The cast truncates toward zero, so 249.9 becomes 249.
        return (short) mappedMaxPressure;
    }

    /**
     * Switches touch handling over to FrameLayout; finger contacts already tracked are wound down
     * by the timer instead of being cleared here.
     */
    public final void enablePassThrough() {
        passThrough = true;
        Logger2.debug(" enter");
    }

    /**
     * Scales a pixel x into the range 0 to maxCoordinate against the layout's explicit pixel
     * width.
     */
    public final short toNormalizedX(float pixelX) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout params must hold real pixel sizes: MATCH_PARENT and WRAP_CONTENT are negative
        // constants and would turn the division into nonsense.
        Preconditions.checkState(params.height != LayoutParams.MATCH_PARENT);
        Preconditions.checkState(params.height != LayoutParams.WRAP_CONTENT);
        Preconditions.checkState(params.width != LayoutParams.MATCH_PARENT);
        Preconditions.checkState(params.width != LayoutParams.WRAP_CONTENT);
        final short maxX = AppContext.touchLimits.maxCoordinate;
        // The pixel is rounded first, then multiplied and divided as integers, which truncates.
        // With a maxCoordinate of 1000 and a width of 1080, x = 540.4 gives 540 × 1000 / 1080 =
        // 500.
        final int normalized = Math.round(pixelX) * maxX / params.width;
        // Touches that slide outside the view give values below zero or above the maximum; both
        // are clamped to the edge.
        if (normalized < 0) {
            return 0;
        }
        else if (normalized > maxX) {
            return maxX;
        }
        return (short) normalized;
    }

    /**
     * Same scaling as toNormalizedX, but against the layout's pixel height.
     */
    public final short toNormalizedY(float pixelY) {
        ViewGroup.LayoutParams params = getLayoutParams();
        Preconditions.checkState(params.height != LayoutParams.MATCH_PARENT);
        Preconditions.checkState(params.height != LayoutParams.WRAP_CONTENT);
        Preconditions.checkState(params.width != LayoutParams.MATCH_PARENT);
        Preconditions.checkState(params.width != LayoutParams.WRAP_CONTENT);
        final short maxY = AppContext.touchLimits.maxCoordinate;
        // The pixel is rounded and then integer-divided by the height, so with a maximum of 1000
        // and a height of 2000, y = 999.6 gives 1000 × 1000 / 2000 = 500.
        final int normalized = Math.round(pixelY) * maxY / params.height;
        if (normalized < 0) {
            return 0;
        }
        else if (normalized > maxY) {
            return maxY;
        }
        return (short) normalized;
    }

    /**
     * Runs on the Timer's thread every 10 ms. Each run sends one batch of finger contacts and then
     * advances every stored contact's phase.
     */
    public final class TouchEventSender extends TimerTask {

        /**
         * Rebuilt on every run and holds copies of the map's entries, not the live entries
         * themselves.
         */
        public ArrayList<EventSource> pendingEvents;
        public int pendingCount;

        @Override
        public final void run() {
            // Entries are copied under pointerLock, so the message built below cannot change while
            // the touch thread keeps updating the live entries.
            pendingEvents = new ArrayList<EventSource>();
            synchronized(pointerLock) {
                for (final int key : activePointers.keySet()) {
                    final EventSource entry = activePointers.get(key);
                    if (entry != null) {
                        final EventSource copy;
                        // Event type 2 is cast to StylusEvent and any other type to TouchEvent;
                        // only type 1 entries are packed into the message below.
                        if (entry.getEventType() == 2) {
                            copy = StylusEvent.obtainCopy((StylusEvent) entry);
                        }
                        else {
                            copy = TouchEvent.obtainCopy((TouchEvent) entry);
                        }
                        pendingEvents.add(copy);
                    }
                }
            }
            pendingCount = pendingEvents.size();
            if (pendingCount != 0) {
                final DataCore dataCore = AppContext.dataCore;
                final ArrayList<EventSource> eventList = pendingEvents;
                // The limit is read once, so a change made during this tick does not alter the
                // batch being built.
                final byte batchSize = batchLimit;

                // Collect at most batchSize touch events into one pooled message
                final ObjectPool<TouchMessage> payloadPool = TouchMessage.POOL;
                // The pool may be empty, in which case acquire returns null and a new message is
                // allocated; fromPool remembers which of the two happened so that only a pooled
                // message goes back to the pool.
                TouchMessage nextPayload = payloadPool.acquire();
                final boolean fromPool = nextPayload != null;
                if (nextPayload == null) {
                    nextPayload = new TouchMessage();
                    Logger2.debug("DATA_TOUCH_EVENT allocated");
                }
                // Copies touch contacts until the batch is full. With a limit of 5 and 7 fingers,
                // the first five in HashMap iteration order go into this message.
                for (final EventSource pending : eventList) {
                    if (nextPayload.contacts.size() == batchSize) {
                        break;
                    }
                    if (pending.getEventType() == 1) {
                        final TouchEvent touchEvent = (TouchEvent) pending;
                        nextPayload.contacts.add(TouchEvent.obtainCopy(touchEvent));
                    }
                }
                // An empty batch is not sent: a pooled message returns to its pool, and a freshly
                // allocated one is simply dropped.
                if (nextPayload.contacts.size() == 0) {
                    if (fromPool) {
                        payloadPool.release(nextPayload);
                    }
                    nextPayload = null;
                }
                else {
                    final MessageId messageId = MessageId.BYPD_MESSAGE_ID_TOUCH_EVENT;
                    // The length is the contacts' size plus one byte, so 3 contacts with a
                    // DATA_SIZE of 10 give 31.
                    final Integer length = nextPayload.contacts.size() * TouchEvent.DATA_SIZE + 1;
                    nextPayload.header = new DataMessage(messageId, length);
                }

                if (nextPayload != null) {
                    // Only the DATA and NET_DATA roles have a socket; any other role leaves
                    // sendSocket null and the payload is recycled.
                    final SocketThread.Role role = dataCore.getRole();
                    final SocketThread sendSocket;
                    if (role == SocketThread.Role.DATA) {
                        sendSocket = dataCore.dataSocket;
                    }
                    else if (role == SocketThread.Role.NET_DATA) {
                        sendSocket = dataCore.netDataSocket;
                    }
                    else {
                        sendSocket = null;
                    }
                    if(sendSocket != null) {
                        Logger2.debug("Touch Event sendSocket : %s ", role);
                        Logger2.debug(nextPayload.toString());
                        boolean sent = true;
                        // The payload's ownership passes to the write handler only when the socket
                        // is connected. Otherwise pending writes are cleared and the payload is
                        // recycled here. The NullPointerException catch covers a writeHandler that
                        // is still null.
                        if (sendSocket.status != SocketThread.ConnectionStatus.STATUS_CONNECTED) {
                            try {
                                sendSocket.writeHandler.removeCallbacksAndMessages(null);
                            } catch (NullPointerException e) {
                                Logger2.error("RemoveCallbacksAndMessage called by Null object");
                            }
                            sent = false;
                        }
                        else {
                            final Message sendRequest = Message.obtain();
                            sendRequest.what = SocketThread.WriteHandler.SEND_JUSTDATA_MESSAGE;
                            sendRequest.arg1 = nextPayload.header.messageId.code.shortValue();
                            sendRequest.obj = nextPayload;
                            sendSocket.writeHandler.sendMessage(sendRequest);
                        }
                        if (!sent) {
                            nextPayload.recycle();
                        }
                    }else{
                        Logger2.warn("data socket is not initialized. (or already de-initialized)");
                        nextPayload.recycle();
                    }
                }
                // Phases are decided from the snapshot copy but written to the live entry. BEGAN
                // becomes MOVED, STATIONARY becomes ENDED, ENDED is recycled and removed, and
                // MOVED becomes STATIONARY only under passThrough. A lifted finger is therefore
                // sent once as STATIONARY and once as ENDED before it leaves the map.
                synchronized (touchLock) {
                    for (final EventSource update : pendingEvents) {
                        // Subtracts one from the flags value to get back the map key, matching the
                        // pointer-id-plus-one offset used for contact ids in onTouchEvent.
                        final int activeId = update.getFlags() - 1;
                        final EventSource entry = activePointers.get(activeId);
                        if (entry != null) {
                            if (update.getPhase() == TouchPhase.BYPD_TOUCH_BEGAN) {
                                entry.setPhase(TouchPhase.BYPD_TOUCH_MOVED);
                            }
                            else if (update.getPhase() == TouchPhase.BYPD_TOUCH_STATIONARY) {
                                entry.setPhase(TouchPhase.BYPD_TOUCH_ENDED);
                            }
                            else if (update.getPhase() == TouchPhase.BYPD_TOUCH_ENDED) {
                                entry.recycle();
                                synchronized(pointerLock) {
                                    activePointers.remove(activeId);
                                }
                            }
                            else if (update.getPhase() == TouchPhase.BYPD_TOUCH_MOVED) {
                                if (passThrough) {
                                    entry.setPhase(TouchPhase.BYPD_TOUCH_STATIONARY);
                                }
                            }
                        }
                        // Each copy is recycled once its phase has been applied; the sent message
                        // holds its own copies made above.
                        update.recycle();
                    }
                    pendingEvents.clear();
                }
            }
            // With no contacts left the timer stops itself, and the next finger down starts a new
            // one. Under touchLock a finger that went down since the snapshot keeps it running.
            if (pendingCount == 0) {
                synchronized (touchLock) {
                    // Copied into a local because sendTimer is also assigned from the touch
                    // thread.
                    final Timer timer = sendTimer;
                    // The map is checked again here because a finger may have gone down after the
                    // snapshot; in that case the timer keeps running.
                    if (timer != null && activePointers.isEmpty()) {
                        timer.cancel();
                        sendTimer.purge();
                        sendTimer = null;
                    }
                }
            }
        }

    }
    /**
     * Creates the pointer map and starts the send thread and its handler. Stylus messages can be
     * posted only after this runs.
     */
    public FrameLayoutEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activePointers = new HashMap<Integer, EventSource>();

        setOnHoverListener(this);
        passThrough = false;
        // Urgent-audio priority keeps stylus sends ahead of ordinary background threads.
        sendThread = new HandlerThread("Input Send Manager", Process.THREAD_PRIORITY_URGENT_AUDIO);
        sendThread.start();
        if (sendHandler == null) {
            sendHandler = new SendHandler(sendThread.getLooper());
        }
    }

    @Override
    public final boolean performClick() {
        final boolean handled = super.performClick();
        return handled;
    }

    /**
     * Returns a tilt in hundredths of a degree, in the range -9000 to 9000. acos of the cosines'
     * product lies in 0 to 180 degrees and is shifted down by 90. With a polar angle of π/4 and an
     * azimuth of 0: acos(cos π/4) is 45 degrees, 45 - 90 = -45, and the result is -4500.
     */
    public static short computeTilt(double polarAngle, double azimuthAngle) {
        double degree = (Math.abs(
                Math.acos(Math.cos(azimuthAngle) * Math.cos(polarAngle)))
                * 180 / Math.PI - 90) * 100;
        long value = Math.round(degree);
        return (short) value;
    }

    /**
     * Returns an orientation in hundredths of a degree whose sign follows the angle. A sine of
     * zero returns 0 before it could be used as a divisor.
     */
    public static short computeOrientation(double polarAngle, double azimuthAngle) {
        if (Math.sin(azimuthAngle) == 0)
            return 0;

        // With a polar angle of π/4 and an azimuth of π/2: tan is 1 and sin is 1, atan(1) is 45
        // degrees, 90 - 45 = 45, and the result is 4500.
        double angle = Math.atan(Math.tan(polarAngle) / Math.sin(azimuthAngle));
        double result = 90 - Math.abs(angle) * 180 / Math.PI;
        // A NaN angle fails both comparisons and falls through to return 0.
        if (angle >= 0)
            result *= 100;
        else if (angle < 0)
            result *= -100;
        else
            return 0;

        long value = Math.round(result);
        return (short) value;
    }

    @Override
    public final boolean onHover(View view, MotionEvent motionEvent) {
        // The unmasked action is compared directly; hover enter carries no pointer index bits, so
        // the comparison still matches.
        final int maskedAction = motionEvent.getAction();
        // A hover enter that arrives while more than one finger is
        // tracked discards all tracked fingers.
        if (maskedAction == MotionEvent.ACTION_HOVER_ENTER) {
            synchronized (pointerLock) {
                // Entries are dropped without stopping the timer; the next tick finds no contacts
                // and cancels the timer itself.
                if (activePointers.size() > 1) {
                    activePointers.clear();
                }
            }
        }
        // Returning true consumes every hover event, so hover never reaches other listeners.
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // In passThrough mode nothing is tracked or sent, and FrameLayout handles the event as
        // usual.
        if (passThrough) {
            return super.onTouchEvent(event);
        }
        final int maskedAction = event.getActionMasked();
        final int actionIndex = event.getActionIndex();

        // CANCEL and UP have empty blocks that fall through into POINTER_UP, so a cancel is
        // handled exactly like a lift of the action pointer.
        switch (maskedAction) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
            }
            case MotionEvent.ACTION_POINTER_UP: {

                Logger2.debug(" ACTION_UP CID %d", event.getPointerId(actionIndex) + 1);

                synchronized (touchLock) {
                    // Stylus samples bypass activePointers and
                    // the timer and are queued on sendHandler at once.
                    if (event.getToolType(actionIndex) == MotionEvent.TOOL_TYPE_STYLUS) {
                        float inputPressure = event.getPressure(actionIndex);
                        float inputTilt = event.getAxisValue(MotionEvent.AXIS_TILT, actionIndex);
                        float inputOrientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION, actionIndex);
                        // Android reports tilt as radians from perpendicular, so an upright pen,
                        // with tilt 0, gives a polar angle of π/2; orientation is shifted by a
                        // quarter turn before both go to computeTilt and computeOrientation.
                        double whitePenAngle = Math.PI / 2 - inputTilt;
                        double whitePenDirection = inputOrientation + Math.PI / 2;

                        Message stylusEventMessage = Message.obtain();
                        // All stylus messages use what = 2, whatever their phase.
                        stylusEventMessage.what = 2;
                        stylusEventMessage.obj = StylusMessage.obtain(StylusEvent.obtain(
                                TouchPhase.BYPD_TOUCH_ENDED,
                                (byte) (event.getPointerId(actionIndex) + 1),
                                toNormalizedX(event.getX(actionIndex)),
                                toNormalizedY(event.getY(actionIndex)),
                                convertPressure(inputPressure),
                                computeTilt(whitePenAngle, whitePenDirection),
                                computeOrientation(whitePenAngle, whitePenDirection)));
                        Preconditions.checkNotNull(sendHandler);
                        sendHandler.sendMessage(stylusEventMessage);
                        return true;
                    } else {
                        // A lift of an untracked finger still returns true, so the event is
                        // consumed.
                        final int actionPtrIdx = event.getActionIndex();
                        final int pointerId = event.getPointerId(actionPtrIdx);
                        final EventSource entry = activePointers.get(pointerId);
                        if (entry != null) {
                            if (inputBlocked) {
                                return false;
                            } else {
                                final TouchEvent update = (TouchEvent) entry;

                                // Only BEGAN, MOVED or CANCELLED entries become STATIONARY at the
                                // lift position; the timer then turns them into ENDED. Entries
                                // already STATIONARY or ENDED are left alone.
                                if (update.phase == TouchPhase.BYPD_TOUCH_BEGAN ||
                                        update.phase == TouchPhase.BYPD_TOUCH_MOVED ||
                                        update.phase == TouchPhase.BYPD_TOUCH_CANCELLED) {
                                    update.set(TouchPhase.BYPD_TOUCH_STATIONARY,
                                            update.contactId,
                                            toNormalizedX(event.getX(actionPtrIdx)),
                                            toNormalizedY(event.getY(actionPtrIdx)));
                                }
                                return true;
                            }
                        }
                        return true;
                    }
                }
            }

            // ACTION_DOWN falls through so that the first finger and later fingers share one path.
            case MotionEvent.ACTION_DOWN: {
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                Logger2.debug(" ACTION_DOWN CID %d", event.getPointerId(actionIndex) + 1);
                synchronized (touchLock) {
                    final int actionPtrIdx = event.getActionIndex();
                    final int tooltype = event.getToolType(actionPtrIdx);
                    final int pointerId = event.getPointerId(actionPtrIdx);
                    if (tooltype == MotionEvent.TOOL_TYPE_STYLUS) {
                        float inputPressure = event.getPressure(actionPtrIdx);
                        float inputTilt = event.getAxisValue(MotionEvent.AXIS_TILT, actionPtrIdx);
                        float inputOrientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION, actionPtrIdx);
                        double whitePenAngle = Math.PI / 2 - inputTilt;
                        double whitePenDirection = inputOrientation + Math.PI / 2;

                        Message stylusEventMessage = Message.obtain();
                        stylusEventMessage.what = 2;
                        stylusEventMessage.obj = StylusMessage.obtain(StylusEvent.obtain(
                                TouchPhase.BYPD_TOUCH_BEGAN,
                                (byte) (pointerId + 1),
                                toNormalizedX(event.getX(actionPtrIdx)),
                                toNormalizedY(event.getY(actionPtrIdx)),
                                convertPressure(inputPressure),
                                computeTilt(whitePenAngle, whitePenDirection),
                                computeOrientation(whitePenAngle, whitePenDirection)));
                        Preconditions.checkNotNull(sendHandler);
                        sendHandler.sendMessage(stylusEventMessage);
                        return true;
                    } else {
                        // A blocked finger down is rejected before it is tracked, so it never
                        // starts the timer.
                        if (inputBlocked) {
                            return false;
                        }
                        synchronized (pointerLock) {
                            final TouchPhase phase = TouchPhase.BYPD_TOUCH_BEGAN;
                            final byte contactId = (byte) (pointerId + 1);
                            final short normalizedX = toNormalizedX(event.getX(actionPtrIdx));
                            final short normalizedY = toNormalizedY(event.getY(actionPtrIdx));

                            // Reuses a pooled event when one is available, setting it to BEGAN
                            // with contact id pointerId + 1; otherwise a new event is allocated.
                            TouchEvent touchEvent = TouchEvent.POOL.acquire();
                            if (touchEvent == null) {
                                touchEvent = new TouchEvent(phase, contactId, normalizedX, normalizedY);
                                Logger2.debug("TOUCH EVENT allocated");
                            } else {
                                touchEvent.set(phase, contactId, normalizedX, normalizedY);
                            }
                            // Expects an event with no references before the map takes the single
                            // reference it holds.
                            EventTracer.checkEquals(0, touchEvent.refCount);
                            touchEvent.refCount += 1;
                            activePointers.put(pointerId, touchEvent);
                        }
                    }
                }
                // Only a tracked finger reaches this point, because the stylus path and blocked
                // input return earlier. Timer.schedule with delay 0 and period 10 runs the first
                // send at once and then repeats at 10 ms fixed-delay intervals.
                if (sendTimer == null) {
                    sendTimer = new Timer();
                    TimerTask senderTask = new TouchEventSender();
                    sendTimer.schedule(senderTask, 0, 10); // 10 ms
                }
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                synchronized (touchLock) {
                    // For ACTION_MOVE the action index is 0, so stylus data is read from the first
                    // pointer in the event.
                    if (event.getToolType(actionIndex) == MotionEvent.TOOL_TYPE_STYLUS) {
                        int historySize = event.getHistorySize();
                        // Batched historical samples are posted oldest first, and the current
                        // sample after them, so the receiver gets every stylus position in order.
                        for (int i = 0; i < historySize; i++) {
                            float inputPressure = event.getHistoricalPressure(i);
                            float inputTilt = event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, i);
                            float inputOrientation = event.getHistoricalAxisValue(MotionEvent.AXIS_ORIENTATION, i);
                            double whitePenAngle = Math.PI / 2 - inputTilt;
                            double whitePenDirection = inputOrientation + Math.PI / 2;
                            Message stylusEventMessage = Message.obtain();
                            stylusEventMessage.what = 2;
                            stylusEventMessage.obj = StylusMessage.obtain(StylusEvent.obtain(
                                    TouchPhase.BYPD_TOUCH_MOVED,
                                    (byte) (event.getPointerId(actionIndex) + 1),
                                    toNormalizedX(event.getHistoricalX(actionIndex, i)),
                                    toNormalizedY(event.getHistoricalY(actionIndex, i)),
                                    convertPressure(inputPressure),
                                    computeTilt(whitePenAngle, whitePenDirection),
                                    computeOrientation(whitePenAngle, whitePenDirection)));
                            Preconditions.checkNotNull(sendHandler);
                            sendHandler.sendMessage(stylusEventMessage);
                        }
                        Message stylusEventMessage = Message.obtain();

                        float inputPressure = event.getPressure(actionIndex);
                        float inputTilt = event.getAxisValue(MotionEvent.AXIS_TILT, actionIndex);
                        float inputOrientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION, actionIndex);
                        double whitePenAngle = Math.PI / 2 - inputTilt;
                        double whitePenDirection = inputOrientation + Math.PI / 2;

                        stylusEventMessage.what = 2;
                        stylusEventMessage.obj = StylusMessage.obtain(StylusEvent.obtain(
                                TouchPhase.BYPD_TOUCH_MOVED,
                                (byte) (event.getPointerId(actionIndex) + 1),
                                toNormalizedX(event.getX(actionIndex)),
                                toNormalizedY(event.getY(actionIndex)),
                                convertPressure(inputPressure),
                                computeTilt(whitePenAngle, whitePenDirection),
                                computeOrientation(whitePenAngle, whitePenDirection)));
                        Preconditions.checkNotNull(sendHandler);
                        sendHandler.sendMessage(stylusEventMessage);

                    } else {
                        EventSource entry;
                        // A move event carries all active pointers, so every tracked finger gets
                        // its latest position; UNKNOWN entries are skipped.
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            int pointerId = event.getPointerId(i);
                            entry = activePointers.get(pointerId);
                            if (entry != null) {
                                if (inputBlocked) {
                                    return false;
                                } else {
                                    final TouchEvent touchEvent = (TouchEvent) entry;
                                    if (touchEvent.phase != TouchPhase.BYPD_TOUCH_UNKNOWN) {
                                        touchEvent.set(TouchPhase.BYPD_TOUCH_MOVED, touchEvent.contactId,
                                                toNormalizedX(event.getX(i)),
                                                toNormalizedY(event.getY(i)));
                                    }
                                }
                            }
                        }
                    }
                }

                return true;
            }
        }
        // Actions not handled above, such as hover or outside, go to FrameLayout's default
        // handling.
        return super.onTouchEvent(event);
    }
}
