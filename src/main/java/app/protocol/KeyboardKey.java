/*
 * Maps key codes and modifier bits, which match USB HID keyboard usage values, to enum constants
 * and renders them as text. A static block files each constant by its signed byte value into
 * keyMap, or into modifierMap for the five modifiers. keysToString looks each byte of a key array
 * up in keyMap and joins the names. modifiersToString tests the bits of one modifier byte and
 * lists the ones set.
 */
package app.protocol;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public enum KeyboardKey {
    /**
     * Code 0 is stored in keyMap like any other key, so keysToString finds NONE and treats it as
     * the end of the list.
     */
    KEYBOARD_KEY_NONE                   (0),

    // Alphabet
    KEYBOARD_KEY_A                      (0x04),
    /**
     * Letters take consecutive codes from 0x04 and reach keysToString's default branch, so B at
     * 0x05 prints as "b".
     */
    KEYBOARD_KEY_B                      (0x05),
    KEYBOARD_KEY_C                      (0x06),
    KEYBOARD_KEY_D                      (0x07),
    KEYBOARD_KEY_E                      (0x08),
    KEYBOARD_KEY_F                      (0x09),
    KEYBOARD_KEY_G                      (0x0a),
    KEYBOARD_KEY_H                      (0x0b),
    KEYBOARD_KEY_I                      (0x0c),
    KEYBOARD_KEY_J                      (0x0d),
    KEYBOARD_KEY_K                      (0x0e),
    KEYBOARD_KEY_L                      (0x0f),
    KEYBOARD_KEY_M                      (0x10),
    KEYBOARD_KEY_N                      (0x11),
    KEYBOARD_KEY_O                      (0x12),
    KEYBOARD_KEY_P                      (0x13),
    KEYBOARD_KEY_Q                      (0x14),
    KEYBOARD_KEY_R                      (0x15),
    KEYBOARD_KEY_S                      (0x16),
    KEYBOARD_KEY_T                      (0x17),
    KEYBOARD_KEY_U                      (0x18),
    KEYBOARD_KEY_V                      (0x19),
    KEYBOARD_KEY_W                      (0x1a),
    KEYBOARD_KEY_X                      (0x1b),
    KEYBOARD_KEY_Y                      (0x1c),
    KEYBOARD_KEY_Z                      (0x1d),

    // Number
    KEYBOARD_KEY_1                      (0x1e),
    /**
     * Digits print through the default branch as the bare digit, for example "2".
     */
    KEYBOARD_KEY_2                      (0x1f),
    KEYBOARD_KEY_3                      (0x20),
    KEYBOARD_KEY_4                      (0x21),
    KEYBOARD_KEY_5                      (0x22),
    KEYBOARD_KEY_6                      (0x23),
    KEYBOARD_KEY_7                      (0x24),
    KEYBOARD_KEY_8                      (0x25),
    KEYBOARD_KEY_9                      (0x26),
    /**
     * Zero comes after nine at 0x27, so ordered by code the digits run 1 to 9 and then 0.
     */
    KEYBOARD_KEY_0                      (0x27),

    // Special Key
    KEYBOARD_KEY_ENTER                  (0x28),
    /**
     * Escape, Backspace, Tab, Space and Enter get short fixed labels in keysToString instead of
     * their lowercased names.
     */
    KEYBOARD_KEY_ESCAPE                 (0x29),
    KEYBOARD_KEY_BACKSPACE              (0x2a),
    KEYBOARD_KEY_TAB                    (0x2b),
    KEYBOARD_KEY_SPACEBAR               (0x2c),
    KEYBOARD_KEY_MINUS	                (0x2d),
    KEYBOARD_KEY_EQUALS                 (0x2e),
    KEYBOARD_KEY_OPEN_BRACKET           (0x2f),
    KEYBOARD_KEY_CLOSE_BRACKET          (0x30),
    KEYBOARD_KEY_BACKSLASH	            (0x31),
    /**
     * No constant uses 0x32, so that code is unknown to keyMap and ends a keysToString list.
     */
    KEYBOARD_KEY_SEMICOLON	            (0x33),
    KEYBOARD_KEY_APOSTROPHE	            (0x34),
    KEYBOARD_KEY_GRAVE_ACCENT           (0x35),
    KEYBOARD_KEY_COMMA 		            (0x36),
    KEYBOARD_KEY_PERIOD	                (0x37),
    KEYBOARD_KEY_FORWARDSLASH	        (0x38),
    KEYBOARD_KEY_CAPS_LOCK              (0x39),

    // Function key
    KEYBOARD_KEY_F1                     (0x3a),
    /**
     * Function keys print through the default branch as "f2" and so on.
     */
    KEYBOARD_KEY_F2                     (0x3b),
    KEYBOARD_KEY_F3                     (0x3c),
    KEYBOARD_KEY_F4                     (0x3d),
    KEYBOARD_KEY_F5                     (0x3e),
    KEYBOARD_KEY_F6                     (0x3f),
    KEYBOARD_KEY_F7                     (0x40),
    KEYBOARD_KEY_F8                     (0x41),
    KEYBOARD_KEY_F9                     (0x42),
    KEYBOARD_KEY_F10                    (0x43),
    KEYBOARD_KEY_F11                    (0x44),
    KEYBOARD_KEY_F12                    (0x45),

    // Additional scan code
    KEYBOARD_KEY_PRINTSCREEN            (0x46),
    KEYBOARD_KEY_SCROLL_LOCK            (0x47),
    KEYBOARD_KEY_PAUSE                  (0x48),
    KEYBOARD_KEY_INSERT                 (0x49),
    KEYBOARD_KEY_HOME                   (0x4a),
    KEYBOARD_KEY_PAGEUP                 (0x4b),
    KEYBOARD_KEY_DELETE                 (0x4c),
    KEYBOARD_KEY_END                    (0x4d),
    KEYBOARD_KEY_PAGEDOWN               (0x4e),
    KEYBOARD_KEY_RIGHT                  (0x4f),
    KEYBOARD_KEY_LEFT                   (0x50),
    KEYBOARD_KEY_DOWN                   (0x51),
    KEYBOARD_KEY_UP                     (0x52),

    // Keypad
    KEYBOARD_KEY_KEYPAD_NUM_LOCK        (0x53),
    /**
     * Keypad names keep their inner underscore in output, so this key prints as
     * "keypad_forwardslash".
     */
    KEYBOARD_KEY_KEYPAD_FORWARDSLASH    (0x54),
    KEYBOARD_KEY_KEYPAD_ASTERISK        (0x55),
    KEYBOARD_KEY_KEYPAD_MINUS           (0x56),
    KEYBOARD_KEY_KEYPAD_PLUS            (0x57),
    KEYBOARD_KEY_KEYPAD_ENTER           (0x58),
    KEYBOARD_KEY_KEYPAD_1               (0x59),
    KEYBOARD_KEY_KEYPAD_2               (0x5a),
    KEYBOARD_KEY_KEYPAD_3               (0x5b),
    KEYBOARD_KEY_KEYPAD_4               (0x5c),
    KEYBOARD_KEY_KEYPAD_5               (0x5d),
    KEYBOARD_KEY_KEYPAD_6               (0x5e),
    KEYBOARD_KEY_KEYPAD_7               (0x5f),
    KEYBOARD_KEY_KEYPAD_8               (0x60),
    KEYBOARD_KEY_KEYPAD_9               (0x61),
    KEYBOARD_KEY_KEYPAD_0               (0x62),
    KEYBOARD_KEY_KEYPAD_PERIOD          (0x63),

    // Function key
    KEYBOARD_KEY_F13                    (0x68),
    /**
     * Codes 0x64 to 0x67 have no constant, so like any unknown code they end a keysToString list.
     */
    KEYBOARD_KEY_F14                    (0x69),
    KEYBOARD_KEY_F15                    (0x6a),
    KEYBOARD_KEY_F16                    (0x6b),
    KEYBOARD_KEY_F17                    (0x6c),
    KEYBOARD_KEY_F18                    (0x6d),
    KEYBOARD_KEY_F19                    (0x6e),
    KEYBOARD_KEY_F20                    (0x6f),
    KEYBOARD_KEY_F21                    (0x70),
    KEYBOARD_KEY_F22                    (0x71),
    KEYBOARD_KEY_F23                    (0x72),
    KEYBOARD_KEY_F24                    (0x73),

    // Additional scan code
    KEYBOARD_KEY_EXECUTE                (0x74),
    KEYBOARD_KEY_HELP                   (0x75),
    KEYBOARD_KEY_MENU                   (0x76),
    KEYBOARD_KEY_SELECT                 (0x77),
    KEYBOARD_KEY_STOP                   (0x78),
    KEYBOARD_KEY_AGAIN                  (0x79),
    KEYBOARD_KEY_UNDO                   (0x7a),
    KEYBOARD_KEY_CUT                    (0x7b),
    KEYBOARD_KEY_COPY                   (0x7c),
    KEYBOARD_KEY_PASTE                  (0x7d),
    KEYBOARD_KEY_FIND                   (0x7e),
    KEYBOARD_KEY_MUTE                   (0x7f),
    /**
     * 0x80 and 0x81 do not fit a signed byte, so the constructor's cast stores them as -128 and
     * -127, and keyMap holds them under those keys.
     */
    KEYBOARD_KEY_VOLUME_UP              (0x80),
    KEYBOARD_KEY_VOLUME_DOWN            (0x81),

    /**
     * After the byte cast this constant is stored as -112.
     */
    KEYBOARD_KEY_CHANGE_PRESET          (0x90),

    //For modifier key
    KEYBOARD_MODIFIER_LEFT_SHIFT        (0x02),
    /**
     * Declaration order does not follow bit order; modifiersToString tests the bits in its own
     * fixed order.
     */
    KEYBOARD_MODIFIER_WINDOW_KEY        (0x08),
    KEYBOARD_MODIFIER_LEFT_CTRL         (0x01),
    KEYBOARD_MODIFIER_LEFT_ALT          (0x04),
    KEYBOARD_MODIFIER_RIGHT_ALT         (0x40),
    ;

    /**
     * Signed byte form of the code, so codes above 0x7f read as negative numbers.
     */
    public final byte value;

    KeyboardKey(int code) {
        // The cast keeps the low eight bits, so 0x90 becomes -112.
        this.value = (byte) code;
    }

    /**
     * Keyed by the signed byte value, the same number a byte from a key array widens to.
     */
    public static final SparseArray<KeyboardKey> keyMap = new SparseArray<>();
    /**
     * Keyed by modifier bit value, for example 0x40 maps to RIGHT_ALT.
     */
    public static final SparseArray<KeyboardKey> modifierMap = new SparseArray<>();
    static {
        // Constants are visited in declaration order. The five modifiers are picked by identity
        // and every other constant, NONE included, goes into keyMap. Where a key is not above the
        // last one appended, SparseArray.append falls back to a sorted insert, so the map stays
        // ordered.
        for (KeyboardKey code : KeyboardKey.values()) {
            (
                ((code == KEYBOARD_MODIFIER_LEFT_SHIFT) || (code == KEYBOARD_MODIFIER_WINDOW_KEY) || (code == KEYBOARD_MODIFIER_LEFT_CTRL) || (code == KEYBOARD_MODIFIER_LEFT_ALT) || (code == KEYBOARD_MODIFIER_RIGHT_ALT))
                ? modifierMap : keyMap
            ).append(code.value, code);
        }
    }

    /**
     * Joins key names with " + " and stops at the first zero or unknown code. For example,
     * {0x04, 0x1e, 0} gives "a + 1", and a leading zero gives "".
     */
    public static String keysToString(byte[] keys) {
        // An empty array gives "", just as a leading zero does.
        final StringBuilder results = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // The byte widens with its sign, so 0x80 finds the key stored at -128. An unknown code
            // yields null.
            final KeyboardKey result = keyMap.get(keys[i]);
            // Codes after the first zero, or the first unknown code, are ignored.
            if(result == null || result == KEYBOARD_KEY_NONE) break;
            // The loop stops at the first miss, so any i above zero means a name is already
            // written and needs the separator.
            if (i != 0) results.append(" + ");

            // Punctuation keys print as the character they type, so a semicolon key prints ";"
            // rather than "semicolon".
            switch (result) {
                case KEYBOARD_KEY_CLOSE_BRACKET: {
                    results.append("]");
                } break;

                case KEYBOARD_KEY_OPEN_BRACKET: {
                    results.append("[");
                } break;

                case KEYBOARD_KEY_MINUS: {
                    results.append("-");
                } break;

                case KEYBOARD_KEY_EQUALS: {
                    results.append("=");
                } break;

                case KEYBOARD_KEY_BACKSLASH: {
                    results.append("\\");
                } break;

                case KEYBOARD_KEY_SEMICOLON: {
                    results.append(";");
                } break;

                case KEYBOARD_KEY_APOSTROPHE: {
                    results.append("'");
                } break;

                case KEYBOARD_KEY_GRAVE_ACCENT: {
                    results.append("`");
                } break;

                case KEYBOARD_KEY_COMMA: {
                    results.append(",");
                } break;

                case KEYBOARD_KEY_PERIOD: {
                    results.append(".");
                } break;

                case KEYBOARD_KEY_FORWARDSLASH: {
                    results.append("/");
                } break;

                // Enter keeps its capital in output, unlike the lowercased default names.
                case KEYBOARD_KEY_ENTER: {
                    results.append("Enter");
                } break;

                case KEYBOARD_KEY_ESCAPE: {
                    results.append("ESC");
                } break;

                case KEYBOARD_KEY_TAB: {
                    results.append("Tab");
                } break;

                case KEYBOARD_KEY_SPACEBAR: {
                    results.append("Space");
                } break;

                case KEYBOARD_KEY_BACKSPACE: {
                    results.append("Back");
                } break;

                default: {
                    // Index 13 skips the "KEYBOARD_KEY_" prefix, so KEYBOARD_KEY_PAGEUP prints
                    // "pageup" and KEYBOARD_KEY_F10 prints "f10".
                    results.append(result.toString().substring(13).toLowerCase());
                    break;
                }
            }
        }
        return results.toString();
    }

    /**
     * Each modifier bit is tested on its own, and the output order is fixed: ctrl, alt, shift,
     * window, then the right-alt label. For example, 0x03 gives "ctrl + shift", 0x41 gives "ctrl +
     * " followed by the right-alt label, and 0 gives "". Bits 0x10, 0x20 and 0x80 match no
     * constant and are ignored.
     */
    public static String modifiersToString(byte modifiers) {
        final List<String> keys = new ArrayList<>();

        // Every modifier value is below 0x80, so the sign of the widened byte does not affect the
        // mask test.
        if((modifiers & KEYBOARD_MODIFIER_LEFT_CTRL.value) == KEYBOARD_MODIFIER_LEFT_CTRL.value) keys.add("ctrl");

        if((modifiers & KEYBOARD_MODIFIER_LEFT_ALT.value) == KEYBOARD_MODIFIER_LEFT_ALT.value) keys.add("alt");

        if((modifiers & KEYBOARD_MODIFIER_LEFT_SHIFT.value) == KEYBOARD_MODIFIER_LEFT_SHIFT.value) keys.add("shift");

        if((modifiers & KEYBOARD_MODIFIER_WINDOW_KEY.value) == KEYBOARD_MODIFIER_WINDOW_KEY.value) keys.add("window");

        // Right Alt prints its fixed label text instead of an English name.
        if((modifiers & KEYBOARD_MODIFIER_RIGHT_ALT.value) == KEYBOARD_MODIFIER_RIGHT_ALT.value) keys.add("한/영");

        // Uses the same " + " separator as keysToString, so the two results can be shown side by
        // side.
        String result = "";
        for(int i = 0; i < keys.size(); i++) {
            if (i != 0) result += " + ";
            result += keys.get(i);
        }
        return result;
    }
}
