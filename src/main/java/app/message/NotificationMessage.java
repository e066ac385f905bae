/*
 * Notification-type message, built from a received header buffer or from an id and body size.
 */
package app.message;

import java.nio.ByteBuffer;

public final class NotificationMessage extends BaseMessage {
    public NotificationMessage(ByteBuffer header) {
        super(header);
    }

    public NotificationMessage(MessageId messageId, Integer bodySize) {
        super(messageId, MessageType.BYPD_MESSAGE_TYPE_NOTIFICATION, bodySize);
    }
}
