/*
 * Stand-in for the Lottie animation library's KeyPath: content names from the root, "*" matching
 * any one name; a resolved key path keeps the content it reached.
 */
package keypath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyPath {
    public final List<String> keys;
    public Object resolvedElement;

    public KeyPath(String... keys) {
        this.keys = new ArrayList<>(Arrays.asList(keys));
    }

    public boolean matches(String name, int depth) {
        // Only "*" acts as a wildcard here, whereas Lottie's KeyPath also takes "**" as matching
        // any depth.
        return depth < keys.size() && (keys.get(depth).equals("*") || keys.get(depth).equals(name));
    }

    public KeyPath addKey(String name) {
        KeyPath longer = new KeyPath();
        longer.keys.addAll(keys);
        longer.keys.add(name);
        return longer;
    }

    public KeyPath resolve(Object element) {
        resolvedElement = element;
        return this;
    }
}
