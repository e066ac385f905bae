package app.measure;

import com.google.android.gms.internal.measurement.ka;
import com.google.android.gms.internal.measurement.na;

import java.util.List;

/**
 * Stateless; callers share INSTANCE, and each value() call reads afresh.
 */
public final class ValueFlagSupplier implements FlagSupplier {
    public static final ValueFlagSupplier INSTANCE = new ValueFlagSupplier();

    @Override
    public final Object value() {
        // value is not used; the read only loads FlagList
        final List value = FlagList.flags;
        return ((na) ka.c.zza()).d();
    }
}
