/*
 * Lists connection types; KeepAliveTask sends one as the CONNECT_TYPE broadcast extra.
 */
package app.protocol;

public enum ProtocolType {
    ALL,
    USB_PROTOCOL,
    WIFI_PROTOCOL,
    ;

    ProtocolType() {}
}
