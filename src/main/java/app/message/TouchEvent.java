/*
 * Represents one touch contact (phase, contact id and position) as a pooled, reference-counted
 * object whose attr bits follow from its phase. obtainCopy takes an instance from POOL or
 * allocates one, copies the source and returns it with a count of 1. recycle gives the event back
 * to POOL once the count reaches 0. TouchMessage gathers these events and writes each one as an
 * 8-byte record.
 */
package app.message;

import debug.EventTracer;
import app.log.Logger2;
import pool.ObjectPool;

public final class TouchEvent implements EventSource {    
    // attribute flags
    public static final byte attrBegan;
    public static final byte attrMoved;
    public static final byte attrStationary;
    public static final byte attrEnded;
    public static final byte attrCancelled;
    static {
        // With TouchAttrib values 1, 2 and 4, began and moved come to 7, stationary (no tip
        // switch) to 6, and ended and cancelled to 0.
        attrBegan = (byte)(TouchAttrib.BYPD_TOUCH_ATTRIB_IN_RANGE.value |
                           TouchAttrib.BYPD_TOUCH_ATTRIB_CONFIDENCE.value |
                           TouchAttrib.BYPD_TOUCH_ATTRIB_TIP_SWITCH.value);
        
        attrMoved = (byte)(TouchAttrib.BYPD_TOUCH_ATTRIB_IN_RANGE.value |
                           TouchAttrib.BYPD_TOUCH_ATTRIB_CONFIDENCE.value |
                           TouchAttrib.BYPD_TOUCH_ATTRIB_TIP_SWITCH.value);
        
        attrStationary = (byte)(TouchAttrib.BYPD_TOUCH_ATTRIB_IN_RANGE.value |
                                TouchAttrib.BYPD_TOUCH_ATTRIB_CONFIDENCE.value);
        
        attrEnded = (byte)TouchAttrib.BYPD_TOUCH_ATTRIB_NONE.value;
        attrCancelled = (byte)TouchAttrib.BYPD_TOUCH_ATTRIB_NONE.value;
    }
    
    // main object pool
    public static final ObjectPool<TouchEvent> POOL = new ObjectPool<>(100);

    // bytes of one contact on the wire: phase (2), attr, contact id, x (2), y (2)
    public static final byte DATA_SIZE = 8;
    
    // attributes
    public byte attr;
    public TouchPhase phase; // will set up attr
    public byte contactId;
    public Short xPos;
    public Short yPos;
    
    // reference counter used for the object pool
    public int refCount = 0;
    
    // touch event type
    public final int eventType = 1;
    
    public TouchEvent(TouchPhase phase, byte contactId, short xPos, short yPos) {
        this.refCount = 0;
        this.set(phase, contactId, xPos, yPos);
    }
    
    public TouchEvent() {
        this.refCount = 0;
        this.clear();
    }
    
    public TouchEvent(TouchEvent other) {
        this.refCount = 0;
        this.set(other.phase, other.contactId, other.xPos, other.yPos);
        // Overwrites the attr that set derived, so the copy matches its source exactly.
        this.attr = other.attr;
    }
    
    public static TouchEvent obtainCopy(TouchEvent org) {
        TouchEvent copy = POOL.acquire();
        if (copy == null) {
            copy = new TouchEvent(org);
            Logger2.debug("TOUCH_EVENT allocated");
        }
        else {
            // A pooled instance still holds its last values, so every field is assigned; phase is
            // copied directly rather than through setPhase, which keeps the source's attr.
            copy.phase = org.phase;
            copy.attr = org.attr;
            copy.contactId = org.contactId;
            copy.xPos = org.xPos;
            copy.yPos = org.yPos;
        }
        // a pooled event must not be referenced yet
        EventTracer.checkEquals(0, copy.refCount);
        // Returned with refCount 1; the caller owns that reference and must recycle it once.
        ++copy.refCount;
        
        return copy;
    }
    
    @Override
    public final TouchPhase getPhase() {
        return this.phase;
    }
    
    @Override
    public final byte getFlags() {
        // Reports the contact id as this event's flags byte.
        return this.contactId;
    }
    
    @Override
    public final void setPhase(TouchPhase phase) {
        this.phase = phase;
        
        byte tmpAttrib = 0;
        
        // A null phase makes the switch throw NullPointerException; UNKNOWN logs a warning and
        // leaves attr at 0.
        switch (phase) {
            case BYPD_TOUCH_UNKNOWN:
                Logger2.warn("touch phase is UNKNOWN");
                break;
                
            case BYPD_TOUCH_BEGAN: tmpAttrib = TouchEvent.attrBegan; break;
                
            case BYPD_TOUCH_MOVED: tmpAttrib = TouchEvent.attrMoved; break;
                
            case BYPD_TOUCH_STATIONARY:
                tmpAttrib = TouchEvent.attrStationary; break;
                
            case BYPD_TOUCH_ENDED: tmpAttrib = TouchEvent.attrEnded; break;
                
            case BYPD_TOUCH_CANCELLED:
                tmpAttrib = TouchEvent.attrCancelled; break;
        }
        
        this.attr = tmpAttrib;
    }
    
    @Override
    public final void recycle() { 
        // Each holder's recycle drops one reference, and only the call that reaches 0 releases the
        // event to POOL; the check reports a count driven below 0 by an extra call.
        --this.refCount;
        if (this.refCount == 0) {
            POOL.release(this);
        }
        
        EventTracer.check(this.refCount >= 0);
    }
    
    public final void clear() {
        // Used by the no-argument constructor; it sets fields directly, so no warning is logged
        // and refCount is left unchanged.
        this.phase = TouchPhase.BYPD_TOUCH_UNKNOWN;
        this.attr = 0;
        this.contactId = 0;
        this.xPos = 0;
        this.yPos = 0;
    }
    
    public final void set(TouchPhase phase, byte contactId, short xPos, short yPos) {
        this.setPhase(phase);
        this.contactId = contactId;
        this.xPos = xPos;
        this.yPos = yPos;
    }
    
    @Override
    public final int getEventType() { return this.eventType; }
    
    @Override
    public final String toString() {
        String str = "phase : " + this.phase.toString();
        str += ", attr : " + this.attr;
        str += ", contact_id : " + this.contactId;
        str += ", x_pos : " + this.xPos;
        str += ", y_pos : " + this.yPos;
        
        return str;
    }
    
}
