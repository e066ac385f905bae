/*
 * Stand-in for the Lottie animation library's MiscUtils.resolveKeyPath: a content whose name
 * matches the key path at that depth is added to the accumulator, resolved.
 */
package utils;

import java.util.List;

import app.shape.KeyPathElementContent;
import keypath.KeyPath;

public final class MiscUtils {
    private MiscUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void resolveKeyPath(KeyPath keyPath, int depth, List accumulator, KeyPath currentPartialKeyPath,
            KeyPathElementContent content) {
        // Lottie adds the content only when fullyResolvesTo holds, so a name matching a non-final
        // key is added here but not there.
        if (keyPath.matches(content.getName(), depth)) {
            accumulator.add(currentPartialKeyPath.addKey(content.getName()).resolve(content));
        }
    }
}
