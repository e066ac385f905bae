/*
 * Stand-in for Play Core's asset-pack state tracker: the state of each pack by name.
 */
package patching;

import java.util.HashMap;
import java.util.Map;

public final class PackTracker {
    public final Map<String, Integer> states = new HashMap<>();
}
