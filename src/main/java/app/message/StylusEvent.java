/*
 * Represents one stylus sample (phase, caller flags, position, pressure and tilt) as a pooled,
 * reference-counted object. obtain and obtainCopy take an instance from POOL or allocate one, fill
 * it, and hand it out with a count of 1. Each holder calls recycle once, and the last call returns
 * the event to POOL. setPhase derives the attr bits from the phase, and set and the constructors
 * go through it.
 */
package app.message;

import debug.EventTracer;
import app.log.Logger2;
import pool.ObjectPool;

public final class StylusEvent implements EventSource {    
    // attribute flags
    public static final byte attrBegan;
    public static final byte attrMoved;
    public static final byte attrStationary;
    public static final byte attrEnded;
    public static final byte attrCancelled;    
    static {
        // Began reports only in-range; moved and stationary add the tip switch; ended and
        // cancelled clear every bit, so their attr is 0.
        attrBegan = (byte)StylusAttribute.BYPD_STYLUS_ATTRIB_IN_RANGE.value;
            
        attrMoved = (byte)(StylusAttribute.BYPD_STYLUS_ATTRIB_IN_RANGE.value |
                           StylusAttribute.BYPD_STYLUS_ATTRIB_TIP_SWITCH.value);
        
        attrStationary = (byte)(StylusAttribute.BYPD_STYLUS_ATTRIB_IN_RANGE.value |
                                StylusAttribute.BYPD_STYLUS_ATTRIB_TIP_SWITCH.value);
        
        attrEnded = (byte)StylusAttribute.BYPD_STYLUS_ATTRIB_NONE.value;
        attrCancelled = (byte)StylusAttribute.BYPD_STYLUS_ATTRIB_NONE.value;
    }
    
    // main object pool
    public static final ObjectPool<StylusEvent> POOL = new ObjectPool<>(500);
    
    // attributes
    public TouchPhase phase;
    /**
     * attrFlags is stored as the caller gave it and is returned by getFlags, while attr is
     * recomputed from the phase by setPhase; they are separate bytes.
     */
    public byte attrFlags;
    public byte attr;
    public Short xPos;
    public Short yPos;
    public Short pressure;
    public Short xTilt;
    public Short yTilt;
    
    // reference counter used for the object pool
    public int refCount = 0;
    
    // stylus event type
    public final int eventType = 2;
    
    public StylusEvent(TouchPhase phase, byte attr, short xPos, short yPos, 
            short pressure, short xTilt, short yTilt) {
        this.refCount = 0;
        // The argument named attr lands in attrFlags; attr itself is derived from phase inside
        // set.
        this.set(phase, attr, xPos, yPos, pressure, xTilt, yTilt);
    }
    
    public StylusEvent() {
        this.refCount = 0;
        this.clear();
    }
    
    public StylusEvent(StylusEvent other) {
        this.refCount = 0;
        this.set(other.phase, other.attrFlags, other.xPos, other.yPos, other.pressure,
                other.xTilt, other.yTilt);
        // set has already derived attr from the phase, so this overwrite makes the copy match the
        // source even if the source's attr was changed later.
        this.attr = other.attr;
    }
    
    public static StylusEvent obtainCopy(StylusEvent org) {
        StylusEvent copy = POOL.acquire();
        if (copy == null) {
            copy = new StylusEvent(org);
            Logger2.debug("STYLUS_EVENT allocated");
        }
        else {
            // A pooled instance keeps its old values, so every field is assigned; the Short fields
            // can be shared because Short is immutable.
            copy.phase = org.phase;
            copy.attr = org.attr;
            copy.attrFlags = org.attrFlags;
            copy.xPos = org.xPos;
            copy.yPos = org.yPos;
            copy.pressure = org.pressure;
            copy.xTilt = org.xTilt;
            copy.yTilt = org.yTilt;
        }
        // a pooled event must not be referenced yet
        EventTracer.checkEquals(0, copy.refCount);
        // The event leaves with refCount 1, owned by the caller, who must recycle it exactly once.
        ++copy.refCount;
        
        return copy;
    }
        
    public static StylusEvent obtain(TouchPhase phase, byte attr, short xPos, short yPos, 
            short pressure, short xTilt, short yTilt) {
        StylusEvent event = POOL.acquire();
        
        if (event == null) {
            event = new StylusEvent(phase, attr, xPos, yPos, pressure, xTilt, yTilt);
                    
            Logger2.debug("STYLUS EVENT allocated");
        }
        else {
            event.set(phase, attr, xPos, yPos, pressure, xTilt, yTilt);
        }
        
        // a pooled event must not be referenced yet
        EventTracer.checkEquals(0, event.refCount);
        ++event.refCount;
        
        return event;
    }
    
    @Override
    public final TouchPhase getPhase() {
        return this.phase;
    }
    
    @Override
    public final byte getFlags() {
        return this.attrFlags;
    }
    
    @Override
    public final void setPhase(TouchPhase phase) {
        this.phase = phase;
        
        byte tmpAttrib = 0;
        
        // A null phase makes the switch throw NullPointerException; UNKNOWN only logs a warning
        // and leaves attr at 0.
        switch (phase) {
            case BYPD_TOUCH_UNKNOWN:
                Logger2.warn("stylus phase is UNKNOWN");
                break;
                
            case BYPD_TOUCH_BEGAN:
                tmpAttrib = StylusEvent.attrBegan;
                break;
                
            case BYPD_TOUCH_MOVED:
                tmpAttrib = StylusEvent.attrMoved;
                break;
                
            case BYPD_TOUCH_STATIONARY:
                tmpAttrib = StylusEvent.attrStationary;
                break;
                
            case BYPD_TOUCH_ENDED:
                tmpAttrib = StylusEvent.attrEnded;
                break;
                
            case BYPD_TOUCH_CANCELLED:
                tmpAttrib = StylusEvent.attrCancelled;
                break;
        }
        
        this.attr = tmpAttrib;
    }
    
    @Override
    public final void recycle() { 
        // Example: an event held by two owners sits at 2. The first recycle leaves 1, and the
        // second reaches 0 and releases it to POOL. An extra call drives the count to -1, which
        // the check below reports.
        --this.refCount;
        if (this.refCount == 0) {
            POOL.release(this);
        }
        
        EventTracer.check(this.refCount >= 0);
    }
    
    public final void clear() {
        // Resets the phase and the sample values without calling setPhase, so no warning is
        // logged; attrFlags and refCount are left unchanged.
        this.phase = TouchPhase.BYPD_TOUCH_UNKNOWN;
        this.attr = 0;
        this.xPos = 0;
        this.yPos = 0;
        this.pressure = 0;
        this.xTilt = 0;
        this.yTilt = 0;
    }
    
    @Override
    public final int getEventType() {
        return this.eventType;
    }
        
    public final void set(TouchPhase phase, byte attrFlags, short xPos, short yPos, 
            short pressure, short xTilt, short yTilt) {
        // setPhase runs first so that attr matches the new phase before the other fields are
        // stored.
        this.setPhase(phase);        
        this.attrFlags = attrFlags;
        this.xPos = xPos;
        this.yPos = yPos;
        this.pressure = pressure;
        this.xTilt = xTilt;
        this.yTilt = yTilt;
    }
    
    @Override
    public final String toString() {
        String str = "phase : " + this.phase.toString();
        str += ", attr : " + this.attr;
        str += ", x_pos : " + this.xPos;
        str += ", y_pos : " + this.yPos;
        str += ", pressure : " + this.pressure;
        str += ", x_tilt : " + this.xTilt;
        str += ", y_tilt : " + this.yTilt;
        
        return str;
    }
}
