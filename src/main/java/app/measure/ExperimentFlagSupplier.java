/*
 * A stateless FlagSupplier shared through INSTANCE. value() reads FlagList.flags and discards it,
 * then returns a() on the object that wa.c.zza() yields.
 */
package app.measure;

import com.google.android.gms.internal.measurement.va;
import com.google.android.gms.internal.measurement.wa;

import java.util.List;

public final class ExperimentFlagSupplier implements FlagSupplier {
    public static final ExperimentFlagSupplier INSTANCE = new ExperimentFlagSupplier();

    @Override
    public final Object value() {
        // value is not used; the read only loads FlagList
        final List value = FlagList.flags;

        return ((va) wa.c.zza()).a();
    }
}
