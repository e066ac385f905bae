/*
 * Carries a shortcut event made of a type, flags, six data bytes and an extra byte, reused through
 * a shared static pool. EventTracer checks guard the reference count: it must be zero when obtain
 * hands the event out and never negative after recycle.
 */
package app.message;

import debug.EventTracer;
import app.log.Logger2;
import pool.ObjectPool;

/**
 * Pooled event. obtain hands it out with one reference, and recycle returns it to the pool at zero.
 */
public final class ShortcutEvent implements EventSource {
    public static final ObjectPool<ShortcutEvent> POOL = new ObjectPool<>(100);

    public int refCount;

    public byte type;
    public byte flags;
    public byte[] data;
    public byte extra;

    /**
     * data is copied into a fresh six-byte array, so input longer than six bytes makes arraycopy
     * throw.
     */
    public ShortcutEvent(byte type, byte[] data, byte extra) {
        this.data = new byte[6];
        this.refCount = 0;

        this.type = type;
        this.flags = (byte)0;
        System.arraycopy(data, 0, this.data, 0, data.length);
        this.extra = extra;
    }

    /**
     * Copies every field except refCount, which starts at zero; data is cloned, so the copy never
     * shares the source's array.
     */
    public ShortcutEvent(ShortcutEvent shortcutEvent) {
        this.data = new byte[6];
        this.refCount = 0;
        this.type = shortcutEvent.type;
        this.flags = shortcutEvent.flags;
        this.data = shortcutEvent.data.clone();
        this.extra = shortcutEvent.extra;
    }

    public static ShortcutEvent obtain(byte type, byte[] data, byte extra) {
        ShortcutEvent sEvent = POOL.acquire();
        if (sEvent == null) {
            sEvent = new ShortcutEvent(type, data, extra);
            // Only a pool miss reaches this branch, so this line counts fresh allocations.
            Logger2.debug("SHORTCUT EVENT allocated");
        } else {
            sEvent.type = type;
            sEvent.flags = (byte)0;
            // A reused event keeps its own six-byte array, and only the first data.length bytes
            // are overwritten.
            System.arraycopy(data, 0, sEvent.data, 0, data.length);
            sEvent.extra = extra;
        }
        EventTracer.checkEquals(0, sEvent.refCount);
        sEvent.refCount += 1;
        return sEvent;
    }

    @Override
    public final void recycle() {
        refCount -= 1;
        if (refCount == 0) {
            // Return the event back to the pool
            POOL.release(this);
        }
        // A recycle without a matching obtain drives the count to -1, which fails this check.
        EventTracer.check(refCount >= 0);
    }

    @Override
    public final int getEventType() {return 3;}

    @Override
    public final TouchPhase getPhase() {return null;}

    @Override
    public final void setPhase(TouchPhase value) {}

    @Override
    public final byte getFlags() {return 0;}
}
