package app.message;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.ByteBuffer;

import app.result.ResultCode;

/**
 * Reads a received header with the BaseMessage layout. The final int is taken as the result code, in
 * the flags slot.
 */
public final class MessageHeader {
    public final MessageId messageId;
    public final Integer bodySize;
    public final Integer resultCode;

    public MessageHeader(ByteBuffer header) {
        if (header.position() != 0) {
            header.flip();
        }

        header.order(LITTLE_ENDIAN).getInt(); // version (ignored)

        short messageIdCode = header.order(LITTLE_ENDIAN).getShort();
        messageId = MessageId.BY_CODE.get(messageIdCode);

        short messageTypeCode = header.order(LITTLE_ENDIAN).getShort();
        MessageType messageType = MessageType.BY_CODE.get(messageTypeCode);

        header.order(LITTLE_ENDIAN).getInt(); // sequence (ignored)
        bodySize = header.order(LITTLE_ENDIAN).getInt();
        resultCode = header.order(LITTLE_ENDIAN).getInt();
    }

    public final ResultCode getResult() {
        // An unknown result code gives null. resultCode is unboxed for the lookup.
        return ResultCode.BY_CODE.get(resultCode);
    }
}
