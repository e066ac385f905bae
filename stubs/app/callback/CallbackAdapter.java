/*
 * Stand-in for the analytics library's callback holder: keeps the kind and the owner it was made for.
 */
package app.callback;

public final class CallbackAdapter {
    public final int kind;
    public final Object owner;

    public CallbackAdapter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
