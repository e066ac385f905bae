/*
 * Pins the byte layouts exchanged with the desktop program. Each outgoing message is built and
 * read back field by field through a little-endian buffer. Each incoming structure is parsed from
 * bytes laid out by hand. Every message starts with the 20-byte header that assertHeader walks: an
 * int 13, short id, short type, int sequence, int body length and int result.
 */
package app.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppContext;
import app.override.OverrideConfig;
import app.protocol.KeyboardKey;
import app.result.ResultCode;

/** The layouts the desktop program reads and writes: 20-byte little-endian header, then the body. */
@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
    @After
    public void tearDown() {
        // These two are static AppContext globals that single tests set, so they are reset after
        // every test.
        AppContext.config = null;
        AppContext.displayStateInfo = null;
    }

    private static ByteBuffer le(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * This reads the header in order and leaves the buffer positioned at the first body byte,
     * ready for the test's own reads.
     */
    private static void assertHeader(ByteBuffer buf, MessageId id, MessageType type, int bodyLength) {
        assertEquals(13, buf.getInt());
        assertEquals((short) id.code, buf.getShort());
        assertEquals((short) type.code, buf.getShort());
        // The sequence is skipped rather than compared, so its value is not pinned here.
        buf.getInt(); // sequence
        assertEquals(bodyLength, buf.getInt());
        assertEquals(0, buf.getInt());
    }

    @Test
    public void keyExchangeRequestCarriesTheKeyAndAppType() {
        byte[] bytes = new KeyExchange(0x01020304).toBytes();
        // 26 = 20-byte header + 4-byte key + 2-byte app type.
        assertEquals(26, bytes.length);
        ByteBuffer buf = le(bytes);
        assertHeader(buf, MessageId.BYPD_MESSAGE_ID_KEY_EXCHANGE, MessageType.BYPD_MESSAGE_TYPE_REQUEST, 6);
        assertEquals(0x01020304, buf.getInt());
        assertEquals(1, buf.getShort());

        // Parsing the bytes it built back through BaseMessage shows the header's id and body size
        // round-trip.
        BaseMessage parsed = new BaseMessage(bytes);
        assertSame(MessageId.BYPD_MESSAGE_ID_KEY_EXCHANGE, parsed.getMessageId());
        assertEquals(Integer.valueOf(6), parsed.getBodySize());
    }

    @Test
    public void touchMessageSendsEachContactInEightBytes() {
        TouchMessage message = new TouchMessage();
        // The body size passed in is 1 count byte + 2 contacts × 8 bytes = 17.
        message.header = new DataMessage(MessageId.BYPD_MESSAGE_ID_TOUCH_EVENT, 1 + 2 * 8);
        message.contacts.add(new TouchEvent(TouchPhase.BYPD_TOUCH_BEGAN, (byte) 1, (short) 100, (short) 200));
        message.contacts.add(new TouchEvent(TouchPhase.BYPD_TOUCH_ENDED, (byte) 2, (short) -1, (short) 32767));
        ByteBuffer buf = le(message.toBytes());
        assertEquals(20 + 17, buf.capacity());
        assertHeader(buf, MessageId.BYPD_MESSAGE_ID_TOUCH_EVENT, MessageType.BYPD_MESSAGE_TYPE_DATA, 17);
        // The contact count comes first. Each contact is a short phase, an attribute byte, the id
        // byte given to the constructor, and x and y as shorts. The message fills the attribute
        // itself: 0x07 for the BEGAN contact and 0 for the ENDED one.
        assertEquals(2, buf.get());
        assertEquals(1, buf.getShort());
        assertEquals(0x07, buf.get());
        assertEquals(1, buf.get());
        assertEquals(100, buf.getShort());
        assertEquals(200, buf.getShort());
        assertEquals(4, buf.getShort());
        assertEquals(0, buf.get());
        assertEquals(2, buf.get());
        // -1 and 32767 show that x and y are written as signed shorts, with no clamping at either
        // end.
        assertEquals(-1, buf.getShort());
        assertEquals(32767, buf.getShort());
    }

    @Test
    public void stylusMessageSendsPhaseAttributePositionPressureAndTilt() {
        StylusEvent event = StylusEvent.obtain(TouchPhase.BYPD_TOUCH_MOVED, (byte) 0, (short) 10, (short) 20,
                (short) 512, (short) -1234, (short) 4500);
        ByteBuffer buf = le(StylusMessage.obtain(event).toBytes());
        // 33 = 20 + 13: a short phase, an attribute byte and five shorts.
        assertEquals(33, buf.capacity());
        assertHeader(buf, MessageId.BYPD_MESSAGE_ID_STYLUS_EVENT, MessageType.BYPD_MESSAGE_TYPE_DATA, 13);
        assertEquals(2, buf.getShort());
        // obtain was given attribute 0, yet 0x11 is written, so the message sets this byte itself.
        assertEquals(0x11, buf.get());
        assertEquals(10, buf.getShort());
        assertEquals(20, buf.getShort());
        assertEquals(512, buf.getShort());
        assertEquals(-1234, buf.getShort());
        assertEquals(4500, buf.getShort());
    }

    @Test
    public void keyboardMessageSendsModifiersKeysAndState() {
        ShortcutEvent event = ShortcutEvent.obtain((byte) 0x03, new byte[] {KeyboardKey.KEYBOARD_KEY_A.value}, (byte) 1);
        ByteBuffer buf = le(ShortcutMessage.obtain(event).toBytes());
        assertEquals(29, buf.capacity());
        assertHeader(buf, MessageId.BYPD_MESSAGE_ID_KEYBOARD_EVENT, MessageType.BYPD_MESSAGE_TYPE_DATA, 9);
        byte[] body = new byte[9];
        buf.get(body);
        // 9 bytes: the modifier byte, a zero byte, six key slots with KEYBOARD_KEY_A (0x04) in the
        // first, and the state byte last.
        assertArrayEquals(new byte[] {0x03, 0, 0x04, 0, 0, 0, 0, 0, 1}, body);
    }

    @Test
    public void frameQueueCountIsANotificationOfFourInts() {
        // Only this test sets the config before building its message, and tearDown clears it.
        AppContext.config = new OverrideConfig(RuntimeEnvironment.getApplication());
        ByteBuffer buf = le(new FrameQueueCount(1, 2, 3, 4).toBytes());
        assertEquals(36, buf.capacity());
        // This one is a NOTIFICATION rather than DATA, with four ints as its 16-byte body.
        assertHeader(buf, MessageId.BYPD_MESSAGE_ID_FRAME_QUEUE_COUNT, MessageType.BYPD_MESSAGE_TYPE_NOTIFICATION, 16);
        assertEquals(1, buf.getInt());
        assertEquals(2, buf.getInt());
        assertEquals(3, buf.getInt());
        assertEquals(4, buf.getInt());
    }

    @Test
    public void displayListIsReadAndTheSelectedDisplayFound() {
        // 5 bytes of display state and count, then two 1242-byte display records.
        ByteBuffer payload = ByteBuffer.allocate(5 + 2 * 1242).order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort((short) 1).put((byte) 0).put((byte) 1).put((byte) 2);
        for (int selected = 0; selected <= 1; selected++) {
            int start = payload.position();
            payload.putInt(0).putInt(0).putInt(1920).putInt(1080).putInt(0);
            payload.putShort((short) 1).putInt(1600 + selected).putInt(900).putInt(0).putInt(0).putInt(1).putInt(4);
            payload.put("Main".getBytes(StandardCharsets.UTF_16LE));
            // Each record keeps its selected flag at offset 1074 from its start. Moving to start +
            // 1242 places the next record right after it, whatever the name's length.
            payload.position(start + 1074);
            payload.putInt(selected);
            payload.position(start + 1242);
        }
        DisplayStateInfo info = new DisplayStateInfo(payload);
        assertSame(DisplayState.BYPD_DISPLAY_STATE_ON, info.displayState);
        assertEquals(2, info.displayInfoCount);
        assertEquals("Main", String.valueOf(info.displays[0].productName, 0, info.displays[0].nameLength));
        assertSame(DisplayRotation.BYPD_DISPLAY_ROTATION_90, info.displays[0].rotation);

        AppContext.displayStateInfo = info;
        // Only the second record has a 1 at offset 1074, and its width is 1600 + 1, so 1601 shows
        // that getDisplayInfo took the selected record rather than the first.
        assertEquals(Integer.valueOf(1601), AppContext.getDisplayInfo().width);
        assertEquals(Integer.valueOf(900), AppContext.getDisplayInfo().height);
    }

    @Test
    public void hostRangesAndResultCodesAreRead() {
        ContactRanges touch = new ContactRanges(le(new byte[] {1, 10, 0, 0, (byte) 0xff, 0x7f, 0, 0, (byte) 0xff, 0x7f, 1, 10}));
        assertEquals(Short.valueOf((short) 32767), touch.xPosMax);
        assertEquals(10, touch.activeCountMax);

        // Ten little-endian shorts make 20 bytes; pressureMax is read from the eighth.
        ByteBuffer stylus = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        stylus.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) -9000).putShort((short) -9000)
                .putShort((short) 32767).putShort((short) 32767).putShort((short) 1023).putShort((short) 9000).putShort((short) 9000);
        assertEquals(Short.valueOf((short) 1023), new StylusAbsRanges(stylus).pressureMax);

        ByteBuffer response = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        // Id 27 is KEY_EXCHANGE. The result int at offset 16 is 3, which maps to
        // CLIENT_VERSION_TOO_OLD.
        response.putInt(13).putShort((short) 27).putShort((short) 1).putInt(5).putInt(0).putInt(3);
        MessageHeader header = new MessageHeader(response);
        assertSame(MessageId.BYPD_MESSAGE_ID_KEY_EXCHANGE, header.messageId);
        assertSame(ResultCode.CLIENT_VERSION_TOO_OLD, header.getResult());
        // clear only resets position and limit, so the second header overwrites the first in the
        // same 20 bytes.
        response.clear();
        response.putInt(13).putShort((short) 27).putShort((short) 1).putInt(5).putInt(0).putInt(99);
        // A result code with no ResultCode entry gives null rather than an exception.
        assertNull(new MessageHeader(response).getResult());
    }

    @Test
    public void screenPacketHeaderIsFollowedByItsPayload() {
        ByteBuffer packet = ByteBuffer.allocate(31 + 3).order(ByteOrder.LITTLE_ENDIAN);
        // The 31-byte screen header is three bytes, the int payload length at offset 3 (the bytes
        // ReaderThread reads), then six ints: 3 + 4 + 24 = 31.
        packet.put((byte) 0).put((byte) 0).put((byte) 0).putInt(3);
        packet.putInt(7).putInt(640).putInt(480).putInt(1).putInt(0).putInt(0);
        packet.put(new byte[] {9, 8, 7});
        PacketHeader header = new PacketHeader(packet.array());
        // With the leading bytes all zero, the type maps to DISPCAPT_DISPLAY_PACKET_TYPE_IMAGE.
        assertSame(DisplayPacketType.DISPCAPT_DISPLAY_PACKET_TYPE_IMAGE, DisplayPacketType.BY_VALUE.get(header.type));
        assertEquals(640, header.value2);
        assertEquals(480, header.value3);
        // The payload is the 3 bytes after the header, which shows that PacketHeader starts it at
        // offset 31.
        assertEquals(3, header.payload.remaining());
        assertEquals(9, header.payload.get());
    }
}
