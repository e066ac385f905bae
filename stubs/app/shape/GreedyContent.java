/*
 * Stand-in for the Lottie animation library's GreedyContent: a content that takes over the
 * contents placed before it.
 */
package app.shape;

import java.util.ListIterator;

public interface GreedyContent {
    void absorbContent(ListIterator<Content> contents);
}
