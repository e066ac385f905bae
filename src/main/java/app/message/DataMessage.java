/*
 * Data-type message, built from a received header buffer or from an id and body size.
 */
package app.message;

import java.nio.ByteBuffer;

public final class DataMessage extends BaseMessage {
    public DataMessage(ByteBuffer header) {
        super(header);
    }

    public DataMessage(MessageId messageId, Integer bodySize) {
        super(messageId, MessageType.BYPD_MESSAGE_TYPE_DATA, bodySize);
    }
}
