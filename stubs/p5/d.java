/*
 * Stand-in for Firebase's FirebaseApp: the default app, made when first asked for (no start-up
 * provider runs here). Its component container (d_3) holds the Firestore component.
 */
package p5;

public final class d {
    /** The component container. */
    public static final class Components {
        private final d6.k_2 firestore;

        Components(d app) {
            firestore = new d6.k_2(app);
        }

        public Object a(Class<?> type) {
            return type == d6.k_2.class ? firestore : null;
        }
    }

    private static d defaultApp;

    public final Components d_3 = new Components(this);

    private d() {
    }

    /** The default app. */
    public static synchronized d b() {
        // FirebaseApp.getInstance throws when no default app is initialized; this stub makes one
        // instead.
        if (defaultApp == null) defaultApp = new d();
        return defaultApp;
    }

    /** Checks that the app is usable (it is never deleted here). */
    public void a() {
    }
}
