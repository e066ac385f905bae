/*
 * Stand-in for Firestore's User: the signed-in user's id (a), null when signed out.
 */
package e6;

import java.util.Objects;

public final class c_2 {
    public final String a;

    public c_2(String uid) {
        this.a = uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && Objects.equals(((c_2) o).a, a);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(a);
    }
}
