/*
 * Decodes one received message. decode flips and reads the 20-byte header and rebuilds it as a
 * request, notification or data message; for a response it keeps the base message and extracts the
 * result code. It then parses known bodies by message id. A parsed body's buffer goes back to
 * ByteBufferPool, and a SCREEN_EVENT body is passed on untouched for the reader to release. When
 * decode throws, the body has not been released.
 */
package v1;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import app.message.ContactRanges;
import app.message.DataMessage;
import app.message.DisplayStateInfo;
import app.message.BaseMessage;
import app.message.MessageHeader;
import app.message.MessageId;
import app.message.NotificationMessage;
import app.message.PacketHeader;
import app.message.RequestMessage;
import app.message.StylusAbsRanges;
import app.net.ByteBufferPool;
import app.result.ResultCode;

/**
 * Turns one received message (20-byte header and body) into a {@link Received}. Bodies that the
 * app reads are parsed here and their pooled buffer goes back to the pool; a SCREEN_EVENT keeps
 * its buffer for the ReaderThread.
 */
public final class MessageCodec {
    /**
     * One decoded message. body and buffer are never both set, and a header-only message has
     * neither.
     */
    public static final class Received {
        public final BaseMessage header;
        /** The result code of a response; null for other types and for unknown codes. */
        public final ResultCode result;
        public final Object body;
        /** The pooled body of a SCREEN_EVENT; the reader releases it. */
        public final ByteBuffer buffer;

        Received(BaseMessage header, ResultCode result, Object body, ByteBuffer buffer) {
            this.header = header;
            this.result = result;
            this.body = body;
            this.buffer = buffer;
        }
    }

    private MessageCodec() {
    }

    /**
     * @param header the header as SocketThread wrote it (position 20, not flipped)
     * @param body the body, or null for a header-only message
     * @throws IllegalArgumentException for an unknown id or type, or a body too short for its id
     */
    public static Object decode(ByteBuffer header, ByteBuffer body) {
        byte[] bytes = new byte[20];
        // flip sets the limit to the written position and rewinds. If fewer than 20 bytes were
        // written, get throws BufferUnderflowException before the try block below.
        header.flip();
        header.get(bytes);
        BaseMessage message = new BaseMessage(bytes);
        if (message.messageId == null) throw new IllegalArgumentException("unknown message id");
        if (message.messageType == null) throw new IllegalArgumentException("unknown message type");

        ResultCode result = null;
        // For a response, the BaseMessage built above stays as the header. The default branch
        // covers every type not listed.
        switch (message.messageType) {
            case BYPD_MESSAGE_TYPE_REQUEST:
                message = new RequestMessage(ByteBuffer.wrap(bytes));
                break;
            case BYPD_MESSAGE_TYPE_RESPONSE:
                result = new MessageHeader(ByteBuffer.wrap(bytes)).getResult();
                break;
            case BYPD_MESSAGE_TYPE_NOTIFICATION:
                message = new NotificationMessage(ByteBuffer.wrap(bytes));
                break;
            default:
                message = new DataMessage(ByteBuffer.wrap(bytes));
        }
        // A header-only message returns here with nothing to release.
        if (body == null) return new Received(message, result, null, null);
        if (message.messageId == MessageId.BYPD_MESSAGE_ID_SCREEN_EVENT) {
            return new Received(message, result, null, body);
        }

        Object parsed;
        try {
            // Setting little-endian changes the order of the caller's buffer object itself.
            parsed = parse(message.messageId, body.order(LITTLE_ENDIAN));
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            // A short body becomes IllegalArgumentException with the original exception kept as
            // its cause.
            throw new IllegalArgumentException("short body for " + message.messageId, e);
        }
        // The buffer is released only after parsing succeeds, and also for ids that have no
        // parser, which give a null body.
        ByteBufferPool.release(body);
        return new Received(message, result, parsed, null);
    }

    private static Object parse(MessageId id, ByteBuffer body) {
        switch (id) {
            case BYPD_MESSAGE_ID_GET_STYLUS_BOUNDARY_INFO:
                return new StylusAbsRanges(body);
            case BYPD_MESSAGE_ID_GET_TOUCH_BOUNDARY_INFO:
                return new ContactRanges(body);
            case BYPD_MESSAGE_ID_GET_DISPLAY_LIST:
            case BYPD_MESSAGE_ID_DISPLAY_CHANGED:
                return new DisplayStateInfo(body);
            case BYPD_MESSAGE_ID_KEY_EXCHANGE:
            case BYPD_MESSAGE_ID_GET_ENCODE_MODE:
                // getInt(0) reads at absolute index 0 without moving the position. A body shorter
                // than 4 bytes throws IndexOutOfBoundsException, which is caught in decode.
                return body.getInt(0);
            case BYPD_MESSAGE_ID_CURSOR_EVENT: {
                // The copy is sized by limit but starts at the current position. It therefore
                // needs position 0, or get throws BufferUnderflowException, which decode reports
                // as a short body.
                byte[] packet = new byte[body.limit()];
                body.get(packet);
                return new PacketHeader(packet);
            }
            default:
                return null;
        }
    }
}
