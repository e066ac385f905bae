/*
 * Builds a key exchange request: a request header with body size 6, followed by the int key and
 * the short client app type, both little-endian.
 */
package app.message;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.callback.CallbackAdapter;
import app.log.Logger2;
import app.measure.MeasurementClient;

public final class KeyExchange {
    public final Object clientAppType;
    public final Object keyId;
    public Object header;

    public KeyExchange(final MeasurementClient measurement) {
        this.clientAppType = measurement;
        this.keyId = new CallbackAdapter(1, this);
    }
    public KeyExchange(int keyId) {
        header = new RequestMessage(MessageId.BYPD_MESSAGE_ID_KEY_EXCHANGE, 6);
        this.keyId = keyId;
        this.clientAppType = ClientAppType.BYPD_CLIENT_APP_TYPE_EASYCANVAS;
    }

    public final byte[] toBytes() {
        // 26 bytes leaves 20 for the header, and a longer header array would make put throw
        // BufferOverflowException.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(26); // header + key (int) + app type (short)

        byteBuffer.put(((RequestMessage) header).toBytes());
        // The order call changes the buffer's byte order for all later writes as well, while the
        // header bytes are copied exactly as they are.
        byteBuffer.order(LITTLE_ENDIAN).putInt((int) keyId);
        byteBuffer.order(LITTLE_ENDIAN).putShort(((ClientAppType) clientAppType).code);

        Logger2.verbose("byte : %s", Arrays.toString(byteBuffer.array()));
        Logger2.debug("matching key : %d", keyId);
        Logger2.debug("client app type : %d", ((ClientAppType) clientAppType).code);
        return byteBuffer.array();
    }
}
