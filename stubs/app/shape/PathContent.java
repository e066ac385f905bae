/*
 * Stand-in for the Lottie animation library's PathContent: a content that gives a path.
 */
package app.shape;

import android.graphics.Path;

public interface PathContent extends Content {
    Path getPath();
}
