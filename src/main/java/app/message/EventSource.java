package app.message;

/**
 * Exposes a TouchPhase, a flags byte and an integer event type.
 */
public interface EventSource {
    void setPhase(TouchPhase phase);
    TouchPhase getPhase();
    byte getFlags();
    void recycle();
    int getEventType();
}
