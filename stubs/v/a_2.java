/*
 * Stand-in for the AndroidX core library's ContextCompat (its shrunk name v.a_2): only its lock
 * object, which ScreenActivity names.
 */
package v;

public final class a_2 {
    public static final Object a = new Object();

    private a_2() {
    }
}
