/*
 * A stateless FlagSupplier shared through INSTANCE. value() reads FlagList.flags and discards it,
 * then returns a() on the object that u6_2.c.zza() yields.
 */
package app.measure;

import com.google.android.gms.internal.measurement.t6_2;
import com.google.android.gms.internal.measurement.u6_2;

import java.util.List;

public final class ProxyFlagSupplier implements FlagSupplier {
    public static final ProxyFlagSupplier INSTANCE = new ProxyFlagSupplier();

    @Override
    public final Object value() {
        // value is not used; the read only loads FlagList
        final List value = FlagList.flags;
        return ((t6_2) u6_2.c.zza()).a();
    }
}
