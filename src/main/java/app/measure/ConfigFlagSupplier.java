package app.measure;

import com.google.android.gms.internal.measurement.qa;
import com.google.android.gms.internal.measurement.ua;

import java.util.List;

/**
 * Stateless; callers share INSTANCE, and each value() call reads afresh.
 */
public final class ConfigFlagSupplier implements FlagSupplier {
    public static final ConfigFlagSupplier INSTANCE = new ConfigFlagSupplier();

    @Override
    public final Object value() {
        // value is not used; the read only loads FlagList
        final List value = FlagList.flags;
        return ((ua) qa.c.zza()).b();
    }
}
