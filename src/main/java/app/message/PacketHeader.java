/*
 * Parses a 31-byte little-endian message header from a raw packet array: a type byte, two more
 * bytes, a 32-bit payload length and six 32-bit values, then copies any payload that follows into
 * its own ByteBuffer. The same header bytes are also exposed under cursor-event names, so callers
 * read whichever view fits the packet type. Every field except payload is set only in the
 * constructor.
 */
package app.message;

import java.nio.ByteBuffer;

public final class PacketHeader {
    // Class members
    
    // Packet type
    public final byte type;
    
    /**
     * Each value is a little-endian 32-bit field, at offsets 7, 11, 15, 19, 23 and 27.
     */
    public final int value1;
    public final int value2;
    public final int value3;
    public final int value4;
    public final int value5;
    public final int value6;
    
    // ByteBuffer to store reference of payload data
    public ByteBuffer payload;

    // The same header read as a cursor event: byte 0 is the visible flag, bytes 1 and 2 say
    // whether a new shape comes and whether it is monochrome; values 1 to 4 are x, y, width and
    // height.
    public final byte visible;
    public final byte shapeUpdated;
    public final byte monochrome;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    
    // Methods
    
    public PacketHeader(byte[] packet) {
        this.type = packet[0];
        byte reserved1 = packet[1];
        byte reserved2 = packet[2];
        
        // unsigned 32 bit integer
        int payload_len = (packet[3] & 0xff) << 0 | (packet[4] & 0xff) << 8 
                        | (packet[5] & 0xff) << 16 | (packet[6] & 0xff) << 24;
        
        // Masking with 0xff stops a negative byte from sign-extending over the higher bits; bytes
        // 34 12 00 00 at offsets 7 to 10 give value1 = 0x1234.
        this.value1 = (packet[7] & 0xff) << 0 | (packet[8] & 0xff) << 8 
                        | (packet[9] & 0xff) << 16 | (packet[10] & 0xff) << 24;
        
        this.value2 = (packet[11] & 0xff) << 0 | (packet[12] & 0xff) << 8 
                        | (packet[13] & 0xff) << 16 | (packet[14] & 0xff) << 24;
        
        this.value3 = (packet[15] & 0xff) << 0 | (packet[16] & 0xff) << 8 
                        | (packet[17] & 0xff) << 16 | (packet[18] & 0xff) << 24;
        
        this.value4 = (packet[19] & 0xff) << 0 | (packet[20] & 0xff) << 8 
                        | (packet[21] & 0xff) << 16 | (packet[22] & 0xff) << 24;
        
        this.value5 = (packet[23] & 0xff) << 0 | (packet[24] & 0xff) << 8 
                        | (packet[25] & 0xff) << 16 | (packet[26] & 0xff) << 24;
        
        this.value6 = (packet[27] & 0xff) << 0 | (packet[28] & 0xff) << 8 
                        | (packet[29] & 0xff) << 16 | (packet[30] & 0xff) << 24;

        this.visible = this.type;
        this.shapeUpdated = reserved1;
        this.monochrome = reserved2;
        this.x = this.value1;
        this.y = this.value2;
        this.width = this.value3;
        this.height = this.value4;
        
        // A length of 0, or one with its top bit set and so read as negative, leaves payload null.
        // Otherwise packet must hold at least 31 + payload_len bytes or arraycopy throws; because
        // the bytes are copied, later changes to packet do not reach payload.
        if (payload_len > 0) {
            // get payload data
            byte[] tmpBytes = new byte[payload_len];
            // the header of the message is 31 bytes long
            System.arraycopy(packet, 31, tmpBytes, 0, payload_len);
            
            // store payload from tmpBytes byte array into payload ByteBuffer
            this.payload = ByteBuffer
                    .wrap(tmpBytes, 0 /*offset*/, payload_len);
        }
    }
}
