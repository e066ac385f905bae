/*
 * Wraps one bus event and at most one payload. Each payload constructor sets the kind from its
 * argument type: a String gives EVENT_BUS_FPS, a PacketHeader gives EVENT_BUS_CURSOR, an
 * IOException gives EVENT_BUS_SOCKET_DISCONNECTED and a DisplayStateInfo gives
 * EVENT_BUS_DISPLAY_CHANGED.
 */
package app.protocol;

import app.message.DisplayStateInfo;
import app.message.PacketHeader;

import java.io.IOException;

public final class BusMessage {
    public final BusEvent type;
    public String message;
    public PacketHeader cursor;
    public IOException error;
    public DisplayStateInfo displayChange;

    /**
     * Sets only the kind, and every payload field stays null.
     */
    public BusMessage(BusEvent type) {
        this.type = type;
    }

    public BusMessage(String message) {
        type = BusEvent.EVENT_BUS_FPS;
        this.message = message;
    }

    public BusMessage(PacketHeader cursor) {
        type = BusEvent.EVENT_BUS_CURSOR;
        this.cursor = cursor;
    }

    public BusMessage(IOException error) {
        type = BusEvent.EVENT_BUS_SOCKET_DISCONNECTED;
        this.error = error;
    }

    public BusMessage(DisplayStateInfo displayChange) {
        type = BusEvent.EVENT_BUS_DISPLAY_CHANGED;
        this.displayChange = displayChange;
    }
}
