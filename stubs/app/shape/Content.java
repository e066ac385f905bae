/*
 * Stand-in for the Lottie animation library's Content: a part of a shape layer that learns the
 * contents placed before and after it.
 */
package app.shape;

import java.util.List;

public interface Content {
    void setContents(List<Content> contentsBefore, List<Content> contentsAfter);
}
