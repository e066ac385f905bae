/*
 * Holds the toolbox shortcuts as nested string-keyed maps. It builds the default set, deep-copies
 * a set so that it can be edited and then swapped in whole, and formats a shortcut's keys or reads
 * its icon. put fixes the layout of each entry, and the readers cast to exactly those types. An
 * entry stored with another type therefore fails with ClassCastException when it is read.
 */
package core;

import com.jalvalio.bypd.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.protocol.KeyboardKey;

/**
 * The eight toolbox shortcuts, "shortcut1".."shortcut8", each a map of "modifier" (Byte, modifier
 * bits), "keys" (byte[6], key codes, unused slots 0) and "icon" (Integer, drawable id). The toolbox
 * settings screen writes them to the "m_dict_shortcut" file, and the remote screen reads them back.
 */
public final class ShortcutStore {
    /** The shortcuts in use; the settings screen replaces the whole map on OK. */
    public static ConcurrentHashMap<String, Object> shortcuts = createDefaults();

    private ShortcutStore() {
    }

    public static ConcurrentHashMap<String, Object> createDefaults() {
        // Shortcuts 1, 2, 6, 7 and 8 use left ctrl, while 3, 4 and 5 are single keys with modifier
        // 0. For example, shortcut1 is ctrl + Z with the undo icon.
        byte ctrl = KeyboardKey.KEYBOARD_MODIFIER_LEFT_CTRL.value;
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        put(map, 1, ctrl, KeyboardKey.KEYBOARD_KEY_Z, R.drawable.icon_undo);
        put(map, 2, ctrl, KeyboardKey.KEYBOARD_KEY_Y, R.drawable.icon_redo);
        put(map, 3, (byte) 0, KeyboardKey.KEYBOARD_KEY_B, R.drawable.icon_brush);
        put(map, 4, (byte) 0, KeyboardKey.KEYBOARD_KEY_E, R.drawable.icon_eraser);
        put(map, 5, (byte) 0, KeyboardKey.KEYBOARD_KEY_SPACEBAR, R.drawable.icon_hand);
        put(map, 6, ctrl, KeyboardKey.KEYBOARD_KEY_EQUALS, R.drawable.icon_zoom_in);
        put(map, 7, ctrl, KeyboardKey.KEYBOARD_KEY_MINUS, R.drawable.icon_zoom_out);
        put(map, 8, ctrl, KeyboardKey.KEYBOARD_KEY_S, R.drawable.icon_save);
        return map;
    }

    private static void put(Map<String, Object> map, int number, byte modifier, KeyboardKey key, int icon) {
        // Each inner map is a ConcurrentHashMap, so null keys and null values are rejected with
        // NullPointerException.
        ConcurrentHashMap<String, Object> shortcut = new ConcurrentHashMap<>();
        shortcut.put("modifier", modifier);
        shortcut.put("keys", new byte[] {key.value, 0, 0, 0, 0, 0});
        shortcut.put("icon", icon);
        map.put("shortcut" + number, shortcut);
    }

    /**
     * A copy that shares nothing changeable with the source: new inner maps and new key arrays.
     */
    public static ConcurrentHashMap<String, Object> copy(ConcurrentHashMap<String, Object> source) {
        ConcurrentHashMap<String, Object> copy = new ConcurrentHashMap<>();
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            ConcurrentHashMap<String, Object> shortcut = new ConcurrentHashMap<>();
            // Fields are copied one by one and byte arrays are cloned. The Byte and Integer values
            // are immutable, so they stay shared. An outer value that is not a Map throws
            // ClassCastException.
            for (Map.Entry<?, ?> field : ((Map<?, ?>) entry.getValue()).entrySet()) {
                Object value = field.getValue();
                shortcut.put((String) field.getKey(), value instanceof byte[] ? ((byte[]) value).clone() : value);
            }
            copy.put(entry.getKey(), shortcut);
        }
        return copy;
    }

    /**
     * The shortcut's keys as shown to the user, e.g. "ctrl + shift + a", "ctrl" or "a".
     */
    public static String getValueString(ConcurrentHashMap<String, Object> map, String key) {
        Map<?, ?> shortcut = (Map<?, ?>) map.get(key);
        String modifiers = KeyboardKey.modifiersToString((Byte) shortcut.get("modifier"));
        String keys = KeyboardKey.keysToString((byte[]) shortcut.get("keys"));
        // The separator is added only when both parts are non-empty. Modifiers "ctrl" with keys
        // "z" give "ctrl + z", and an empty key list gives "ctrl" with no trailing plus.
        return modifiers + (!modifiers.isEmpty() && !keys.isEmpty() ? " + " : "") + keys;
    }

    /** The shortcut's icon drawable id. */
    public static int getIcon(Map<String, Object> map, String key) {
        // An unknown key, or an entry without an icon, throws NullPointerException when the value
        // is cast or unboxed.
        return (Integer) ((Map<?, ?>) map.get(key)).get("icon");
    }
}
