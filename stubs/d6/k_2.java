/*
 * Stand-in for Firestore's component that keeps one FirebaseFirestore per database name (a), with
 * what each is made from: the app (b), a context (c; the local store needs none) and the
 * authentication and app-check providers (d, e; there are none here).
 */
package d6;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class k_2 {
    public final Map<String, Object> a = new HashMap<>();
    public final p5.d b;
    public final Context c = null;
    public final Object d = null;
    public final Object e = null;

    public k_2(p5.d app) {
        this.b = app;
    }
}
