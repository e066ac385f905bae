/*
 * Names the socket connection states, and each state can carry a reason for a disconnect.
 */
package app.protocol;

public enum ConnectionState {
    NONE,
    SOCKET_DISCONNECTED,
    SOCKET_CONNECT_COMPLETE,
    ;

    /**
     * An enum constant is a single shared object, so a reason set on one constant is seen
     * everywhere that constant is used.
     */
    public DisconnectReason disconnectReason = DisconnectReason.NONE;
    public enum DisconnectReason {
        NONE,
        SOCKET_CLOSED,
        KEEPALIVE_TIMEOUT,
        INVALID_PROTOCOL,
        DISPLAY_CHANGED,
        TERMINATE_ASKED,
        USB_DISCONNECTED,
        SERIAL_KEY_RESETED,
        ;

        DisconnectReason() {}
    }

    ConnectionState() {}
}
