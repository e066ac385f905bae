package app.message;

/**
 * Exposes a TouchPhase payload, a flags byte and an integer event type.
 */
public interface EventSource {
    void setPayload(TouchPhase payload);
    TouchPhase getPayload();
    byte getFlags();
    void recycle();
    int getEventType();
}
