/*
 * Request-type message, built from a received header or from an id and body size; toBuffer only
 * delegates to BaseMessage.
 */
package app.message;

import java.nio.ByteBuffer;

public final class RequestMessage extends BaseMessage {
    public RequestMessage(ByteBuffer header) {
        super(header);
    }

    public RequestMessage(MessageId messageId, Integer bodySize) {
        super(messageId, MessageType.BYPD_MESSAGE_TYPE_REQUEST, bodySize);
    }

    @Override
    public final ByteBuffer toBuffer() {
        return super.toBuffer();
    }
}
