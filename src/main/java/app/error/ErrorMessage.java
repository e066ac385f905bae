/*
 * Builds a header-only notification whose last header int, normally the flags, is overwritten with
 * a failure code when it is serialized.
 */
package app.error;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.ByteBuffer;

import app.message.BaseMessage;
import app.message.MessageId;
import app.message.MessageType;

/**
 * A CONNECT_COMPLETE notification that reports a failure: the result slot (the header's last int)
 * carries the given code instead of 0. Sent when a data socket was accepted but is not usable.
 */
public final class ErrorMessage extends BaseMessage {
    public final int resultCode;

    public ErrorMessage(int resultCode, int length) {
        super(MessageId.BYPD_MESSAGE_ID_CONNECT_COMPLETE, MessageType.BYPD_MESSAGE_TYPE_NOTIFICATION, length);
        this.resultCode = resultCode;
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer header = super.toBuffer();
        // The absolute put at offset 16 replaces the flags written by the base class and leaves
        // the position at 20, so toBytes still returns all 20 bytes.
        header.order(LITTLE_ENDIAN).putInt(16, resultCode);
        return header;
    }
}
