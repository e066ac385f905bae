/*
 * Hands out heap ByteBuffers in whole 64 KiB blocks, reusing pooled buffers that are large enough.
 */
package app.net;

import java.nio.ByteBuffer;

import pool.ObjectPool;

import app.log.Logger2;

public final class ByteBufferPool {
	private static final int BLOCK_SIZE = 0x10000;
	public static final ObjectPool<ByteBuffer> POOL = new ObjectPool<>(256);

	public static ByteBuffer obtain(int size) {
		ByteBuffer o;
		do {
			o = POOL.acquire();
			if (o != null) {
				if (o.capacity() < size) {
					// A pooled buffer that is too small is dropped, and the loop asks the pool
					// again.
					o = null;
				} else {
					o.clear();
				}
			} else {
				// Rounds up: size 70000 gives 2 blocks, a 131072-byte buffer limited to 70000.
				int blockCount = (size / BLOCK_SIZE) + (size % BLOCK_SIZE == 0 ? 0 : 1);
				o = ByteBuffer.allocate(BLOCK_SIZE * blockCount);
				Logger2.info("ByteBuffer allocated");
			}
		} while (o == null);
		o.limit(size);
		return o;
	}

	public static void release(ByteBuffer buffer) {
		if (buffer != null && !POOL.release(buffer)) {
			Logger2.warn("failed release to pool");
		}
	}
}
