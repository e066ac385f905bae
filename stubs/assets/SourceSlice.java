/*
 * Stand-in for Play Core's slice of a patch source: start and end offsets within it.
 */
package assets;

import java.io.IOException;
import java.io.InputStream;

import patching.PatchSource;

public final class SourceSlice {
    private final PatchSource source;
    public final long start;
    public final long end;

    public SourceSlice(PatchSource source, long start, long length) {
        this.source = source;
        this.start = start;
        this.end = start + length;
    }

    /** The bytes from offset (within the slice) for length bytes. */
    public InputStream open(long offset, long length) throws IOException {
        return source.open(start + offset, length);
    }
}
