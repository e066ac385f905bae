/*
 * Decodes one display entry of the host's display list from a little-endian byte array. Fields are
 * read in a fixed order, and the slots not kept are read and discarded. The product name and
 * manufacturer are 512-byte UTF-16LE blocks copied into 256-char arrays, and nameLength tells how
 * much of the product name is real. The no-argument constructor gives an empty entry with rotation
 * 0.
 */
package app.message;

import device.DeviceMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class DisplayInfo {
    /** The display's position and size, logged as px, py, w and h. */
    public final Integer x;
    public final Integer y;
    public final Integer w;
    public final Integer h;
    public final char[] productName = new char[256];
    public final char[] manufacturer = new char[256];
    public final DisplayRotation rotation;
    public final Integer width;
    public final Integer height;
    /** 1 for the host's primary display. */
    public final Integer primary;
    /** The length of the name in productName, in chars. */
    public final Integer nameLength;
    /** 1 for the display the host selected to show. */
    public final Integer selected;
    public final DeviceMode[] modes = new DeviceMode[5];
    
    /**
     * Reads exactly 1242 bytes: 46 bytes up to nameLength, two 512-byte names with an int between
     * them, 20 bytes up to the modes, 5 modes of 28 bytes, and 8 trailing bytes. A shorter array
     * throws BufferUnderflowException, and extra bytes are ignored.
     */
    public DisplayInfo(byte[] p) {
        // wrap packet in a byte buffer
        final ByteBuffer buf = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        
        x = buf.getInt();
        y = buf.getInt();
        w = buf.getInt();
        h = buf.getInt();
        
        // skipped field
        buf.getInt();
        
        final short displayRotationKey = buf.getShort();
        rotation = DisplayRotation.ROTATIONS_BY_CODE.get(displayRotationKey);
        
        width = buf.getInt();
        height = buf.getInt();
        
        // skipped fields
        buf.getInt();
        buf.getInt();
        
        primary = buf.getInt();
        nameLength = buf.getInt();
        
        // interpret product name as UTF-16 characters in a byte array
        final byte[] productName = new byte[512];
        buf.get(productName);
        final char[] productNameChars =
                Charset.forName("UTF-16LE").decode(ByteBuffer.wrap(productName)).array();
        // The copy is capped at the field's 256 chars.
        final int productNameLen = productNameChars.length < this.productName.length ?
                        productNameChars.length : this.productName.length;
        System.arraycopy(productNameChars, 0, this.productName, 0, productNameLen);
        
        // skipped field
        buf.getInt();
        
        // interpret manufacturer as UTF-16 characters in a byte array
        final byte[] manufacturer = new byte[512];
        buf.get(manufacturer);
        final char[] manufacturerChars =
                Charset.forName("UTF-16LE").decode(ByteBuffer.wrap(manufacturer)).array();
        final int manufacturerLen = manufacturerChars.length < this.manufacturer.length ?
                            manufacturerChars.length : this.manufacturer.length;
        System.arraycopy(manufacturerChars, 0, this.manufacturer, 0, manufacturerLen);
        
        selected = buf.getInt();
        
        // skipped fields
        buf.getInt();
        buf.getLong();
        buf.getInt();
        
        for (int i = 0; i < 5; i++) {
            // Each slot gets a fresh DeviceMode whatever the packet holds. The 28 bytes per mode
            // are consumed only to reach the trailing fields.
            this.modes[i] = new DeviceMode();
            
            // mode values are read but not kept
            buf.getInt();
            buf.getInt();
            buf.getInt();
            buf.getInt();
            buf.getInt();
            buf.getShort();
            buf.getShort();
            buf.getInt();
        }
        
        // skipped trailing fields
        buf.getInt();
        buf.getFloat();
    }
    
    /**
     * Leaves both name arrays as zero chars and every modes slot null. With selected 0,
     * AppContext.getDisplayInfo never picks this entry.
     */
    public DisplayInfo() {
        x = 0;
        y = 0;
        w = 0;
        h = 0;
        rotation = DisplayRotation.BYPD_DISPLAY_ROTATION_0;
        width = 0;
        height = 0;
        primary = 0;
        nameLength = 0;
        selected = 0;
    }
}
