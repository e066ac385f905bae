/*
 * Checks the text KeyboardKey gives for an array of key codes and for a modifier byte, with names
 * joined by " + ".
 */
package app.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardKeyTest {
    @Test
    public void namesKeysUpToTheFirstEmptyCode() {
        // Naming stops at the first zero, so the 0x05 after it is dropped. In the third array a
        // leading zero gives "" even though a code follows.
        assertEquals("a + 1", KeyboardKey.keysToString(new byte[] {0x04, 0x1e, 0, 0x05, 0, 0}));
        assertEquals("Enter + ] + f1", KeyboardKey.keysToString(new byte[] {0x28, 0x30, 0x3a, 0, 0, 0}));
        assertEquals("", KeyboardKey.keysToString(new byte[] {0, 0x04, 0, 0, 0, 0}));
        // Only "a" is expected, so the list also ends at 0x03, and the 0x05 after it is never
        // named.
        assertEquals("a", KeyboardKey.keysToString(new byte[] {0x04, 0x03, 0x05, 0, 0, 0}));
    }

    @Test
    public void namesModifiersInAFixedOrder() {
        assertEquals("ctrl + shift", KeyboardKey.modifiersToString((byte) 0x03));
        // 0x0d sets bits 0x01, 0x04 and 0x08, and the names always come out in one order, not in
        // the order of the bits given.
        assertEquals("ctrl + alt + window", KeyboardKey.modifiersToString((byte) 0x0d));
        assertEquals("", KeyboardKey.modifiersToString((byte) 0));
    }
}
