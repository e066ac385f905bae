/*
 * Stand-in for Firestore's activity-scope helpers: a checks a found fragment's type; c_2 is the
 * fragment that runs callbacks when its activity stops.
 */
package f6;

public final class a_2 {
    private a_2() {
    }

    /** The callbacks of a fragment. */
    public static final class a_3 {
        public final java.util.List<Runnable> a = new java.util.ArrayList<>();
    }

    /** The stop-observer fragment: m, being removed; S, its callbacks. */
    public static final class c_2 extends androidx.fragment.app.Fragment {
        public boolean m;
        public final a_3 S = new a_3();
    }

    public static <T> T a(Class<T> type, Object fragment, String tag) {
        if (fragment == null || type.isInstance(fragment)) return type.cast(fragment);
        throw new IllegalStateException("Fragment with tag '" + tag + "' is a " + fragment.getClass().getName()
                + " but should be a " + type.getName());
    }
}
