/*
 * Stand-in for the support library's synchronized object pool (Pools.SynchronizedPool): keeps at
 * most maxSize released objects for reuse.
 */
package pool;

public final class ObjectPool<T> {
    private final Object[] pool;
    private int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) throw new IllegalArgumentException("The max pool size must be > 0");
        pool = new Object[maxSize];
    }

    /** Returns a pooled object, or null when the pool is empty. */
    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        if (size == 0) return null;
        T instance = (T) pool[--size];
        pool[size] = null;
        return instance;
    }

    /** Returns false when the pool is full. */
    public synchronized boolean release(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) throw new IllegalStateException("Already in the pool!");
        }
        if (size == pool.length) return false;
        pool[size++] = instance;
        return true;
    }
}
