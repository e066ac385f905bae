/*
 * Stand-in for the Lottie animation library's KeyPathElementContent: a named content that key
 * paths can reach and value callbacks can change.
 */
package app.shape;

import java.util.ArrayList;

import keypath.KeyPath;
import value.ValueCallback;

public interface KeyPathElementContent {
    String getName();

    void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath);

    void addValueCallback(ValueCallback callback, Object property);
}
