/*
 * Stand-in for the Firestore utility continuations: TO_VOID drops a successful task's result and
 * passes a failure on.
 */
package util;

import tasks.Continuation;

public final class Continuations {
    private Continuations() {
    }

    public static final Continuation TO_VOID = task -> {
        if (!task.isSuccessful()) throw task.getException();
        return null;
    };
}
