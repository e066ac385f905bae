/*
 * Stand-in for AndroidX collection's SimpleArrayMap (the versioned-parcel method caches).
 */
package app.collection;

import java.util.HashMap;

/**
 * A HashMap, unlike AndroidX's SimpleArrayMap, which does not implement java.util.Map.
 */
public class CacheMap<K, V> extends HashMap<K, V> {
}
