/*
 * Stand-in for Firestore's LocalStore: persistence (a), mutation queue (b), remote document
 * cache (c), local documents view (d_3) and query engine (e).
 */
package g6;

public final class m_2 {
    public final local.Persistence a;
    public y_2 b;
    public final c0_2 c = new c0_2();
    public h_2 d_3;
    public final Object e = new b_2();

    public m_2(local.Persistence persistence, e6.c_2 user) {
        this.a = persistence;
        this.b = persistence.w(user);
        this.d_3 = new h_2(c, b, persistence.v());
        ((b_2) e).a = d_3;
    }
}
