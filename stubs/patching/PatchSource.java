/*
 * Stand-in for Play Core's patch source: the old file's bytes that a patch copies from.
 */
package patching;

import java.io.IOException;
import java.io.InputStream;

public interface PatchSource {
    InputStream open(long offset, long length) throws IOException;
}
