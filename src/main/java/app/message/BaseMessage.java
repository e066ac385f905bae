/*
 * Reads and writes the 20-byte header that precedes every message body. The two reading
 * constructors decode a header from a buffer or an array, mapping the id and type codes through
 * their lookup tables. The sending constructor stamps the protocol version and takes the next
 * value of the shared sequence counter. toBuffer writes the fields back in the same order,
 * subclasses may patch that buffer, and toBytes returns its backing array.
 */
package app.message;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.ByteBuffer;

import app.override.OverrideConfig;

/**
 * A 20-byte little-endian header: int version, short id, short type, int sequence, int body size,
 * int flags.
 */
public class BaseMessage {
    public final Integer version;
    public final MessageId messageId;
    public final MessageType messageType;
    /**
     * Unlike the other fields, the sequence is not final, so it can be changed after construction.
     */
    public Integer sequence;
    public final Integer bodySize;
    public final Integer flags;

    /**
     * Reads 20 bytes from the buffer's start after the flip; fewer remaining bytes throw
     * BufferUnderflowException.
     */
    public BaseMessage(ByteBuffer header) {
        // A written buffer is flipped before reading. One at position 0 is read as it stands.
        if (header.position() != 0) {
            // A buffer just filled with 20 bytes sits at position 20. flip sets its limit to 20
            // and its position to 0, ready to read.
            header.flip();
        }
        version = header.order(LITTLE_ENDIAN).getInt();

        short messageIdCode = header.order(LITTLE_ENDIAN).getShort();
        // An unknown code gives null, and toBuffer then throws NullPointerException on
        // messageId.code.
        messageId = MessageId.BY_CODE.get(messageIdCode);

        short messageTypeCode = header.order(LITTLE_ENDIAN).getShort();
        // As with the id, an unknown type code gives null.
        messageType = MessageType.BY_CODE.get(messageTypeCode);

        sequence = header.order(LITTLE_ENDIAN).getInt();
        bodySize = header.order(LITTLE_ENDIAN).getInt();
        flags = header.order(LITTLE_ENDIAN).getInt();
    }

    public BaseMessage(MessageId messageId, MessageType messageType, Integer bodySize) {
        // When sending, the version slot carries OverrideConfig.protocolVersion.
        this.version = OverrideConfig.protocolVersion;
        this.messageId = messageId;
        this.messageType = messageType;
        // Every outgoing message takes the shared static counter, which then increments. After
        // Integer.MAX_VALUE the int wraps to negative.
        this.sequence = sequenceCounter;
        this.bodySize = bodySize;
        this.flags = 0;

        sequenceCounter += 1;
    }

    public BaseMessage(byte[] hBytes) {
        // wrap starts at position 0, so no flip is needed. The array must hold at least 20 bytes.
        ByteBuffer header = ByteBuffer.wrap(hBytes);

        version = header.order(LITTLE_ENDIAN).getInt();

        short messageIdCode = header.order(LITTLE_ENDIAN).getShort();
        messageId = MessageId.BY_CODE.get(messageIdCode);

        short messageTypeCode = header.order(LITTLE_ENDIAN).getShort();
        messageType = MessageType.BY_CODE.get(messageTypeCode);

        sequence = header.order(LITTLE_ENDIAN).getInt();
        bodySize = header.order(LITTLE_ENDIAN).getInt();
        flags = header.order(LITTLE_ENDIAN).getInt();
    }

    /**
     * 4 + 2 + 2 + 4 + 4 + 4 = 20 bytes. The buffer is returned unflipped, at position 20.
     */
    public ByteBuffer toBuffer() {
        final ByteBuffer header = ByteBuffer.allocate(20); // NOTE: byte size of version, message_id, message_type, sequence, body_size, flags
        // Each boxed field is unboxed here, so a null sequence or bodySize throws
        // NullPointerException.
        header.order(LITTLE_ENDIAN).putInt(version);
        header.order(LITTLE_ENDIAN).putShort(messageId.code);
        header.order(LITTLE_ENDIAN).putShort(messageType.code);
        header.order(LITTLE_ENDIAN).putInt(sequence);
        header.order(LITTLE_ENDIAN).putInt(bodySize);
        header.order(LITTLE_ENDIAN).putInt(flags);

        return header;
    }

    public final byte[] toBytes() {
        // array() returns the whole backing array whatever the position, so the unflipped buffer
        // still yields all 20 bytes, including any patch a subclass's toBuffer made.
        return toBuffer().array();
    }

    /**
     * One counter is shared by every message built with the sending constructor, on all sockets.
     * It starts at 0, so the first message sent has sequence 0.
     */
    public static int sequenceCounter = 0;

    public final MessageId getMessageId() {
        return messageId;
    }

    public final Integer getBodySize() {
        return bodySize;
    }

    public final Integer getSequence() {
        return sequence;
    }

    public final MessageType getMessageType() {
        return messageType;
    }
}
