/*
 * Exposes the shortcut store as a read-through Map and resolves a shortcut name to its icon id.
 */
package core;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * The icons of the toolbox's shortcut buttons, read straight from ShortcutStore.shortcuts, so the
 * icons saved by the settings screen show as soon as the toolbox is redrawn.
 */
public final class ButtonIcons {
    /** A live view of ShortcutStore.shortcuts: shortcut name to its entry. */
    public static final Map<String, Object> ICONS = new AbstractMap<String, Object>() {
        @Override
        public Set<Entry<String, Object>> entrySet() {
            // The static field is read on every call. When the whole map is replaced, this view
            // follows the new map instead of keeping the old one.
            return ShortcutStore.shortcuts.entrySet();
        }

        @Override
        public Object get(Object key) {
            return ShortcutStore.shortcuts.get(key);
        }
    };

    private ButtonIcons() {
    }

    /** The icon drawable id of the named shortcut. */
    public static Integer lookup(Map<String, Object> icons, String key) {
        // Delegates to ShortcutStore.getIcon, which throws NullPointerException for a name that
        // has no entry.
        return ShortcutStore.getIcon(icons, key);
    }
}
