/*
 * Stand-in for Play Core's patch output: where the patched bytes go.
 */
package patching;

import java.io.OutputStream;

public abstract class PatchOutput extends OutputStream {
}
