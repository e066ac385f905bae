package app.message;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.ByteBuffer;

import app.override.OverrideConfig;

/**
 * A 20-byte little-endian header: int session, short id, short type, int sequence, int request id,
 * int flags.
 */
public class BaseMessage {
    public final Integer sessionId;
    public final MessageId messageId;
    public final MessageType messageType;
    public Integer sequence;
    public final Integer requestId;
    public final Integer flags;

    public BaseMessage(ByteBuffer header) {
        // A written buffer is flipped before reading. One at position 0 is read as it stands.
        if (header.position() != 0) {
            header.flip();
        }
        sessionId = header.order(LITTLE_ENDIAN).getInt();

        short messageIdCode = header.order(LITTLE_ENDIAN).getShort();
        // An unknown code gives null, and toBuffer then throws NullPointerException on
        // messageId.code.
        messageId = MessageId.BY_CODE.get(messageIdCode);

        short messageTypeCode = header.order(LITTLE_ENDIAN).getShort();
        messageType = MessageType.BY_CODE.get(messageTypeCode);

        sequence = header.order(LITTLE_ENDIAN).getInt();
        requestId = header.order(LITTLE_ENDIAN).getInt();
        flags = header.order(LITTLE_ENDIAN).getInt();
    }

    public BaseMessage(MessageId messageId, MessageType messageType, Integer requestId) {
        // When sending, the session slot carries OverrideConfig.protocolVersion.
        this.sessionId = OverrideConfig.protocolVersion;
        this.messageId = messageId;
        this.messageType = messageType;
        // Every outgoing message takes the shared static counter, which then increments. After
        // Integer.MAX_VALUE the int wraps to negative.
        this.sequence = sequenceCounter;
        this.requestId = requestId;
        this.flags = 0;

        sequenceCounter += 1;
    }

    public BaseMessage(byte[] hBytes) {
        // wrap starts at position 0, so no flip is needed. The array must hold at least 20 bytes.
        ByteBuffer header = ByteBuffer.wrap(hBytes);

        sessionId = header.order(LITTLE_ENDIAN).getInt();

        short messageIdCode = header.order(LITTLE_ENDIAN).getShort();
        messageId = MessageId.BY_CODE.get(messageIdCode);

        short messageTypeCode = header.order(LITTLE_ENDIAN).getShort();
        messageType = MessageType.BY_CODE.get(messageTypeCode);

        sequence = header.order(LITTLE_ENDIAN).getInt();
        requestId = header.order(LITTLE_ENDIAN).getInt();
        flags = header.order(LITTLE_ENDIAN).getInt();
    }

    /**
     * 4 + 2 + 2 + 4 + 4 + 4 = 20 bytes. The buffer is returned unflipped, at position 20.
     */
    public ByteBuffer toBuffer() {
        final ByteBuffer header = ByteBuffer.allocate(20); // NOTE: byte size of version, message_id, message_type, sequence, request_id, flags
        header.order(LITTLE_ENDIAN).putInt(sessionId);
        header.order(LITTLE_ENDIAN).putShort(messageId.code);
        header.order(LITTLE_ENDIAN).putShort(messageType.code);
        header.order(LITTLE_ENDIAN).putInt(sequence);
        header.order(LITTLE_ENDIAN).putInt(requestId);
        header.order(LITTLE_ENDIAN).putInt(flags);

        return header;
    }

    public final byte[] toBytes() {
        return toBuffer().array();
    }

    public static int sequenceCounter = 0;

    public final MessageId getMessageId() {
        return messageId;
    }

    public final Integer getRequestId() {
        return requestId;
    }

    public final Integer getSequence() {
        return sequence;
    }

    public final MessageType getMessageType() {
        return messageType;
    }
}
