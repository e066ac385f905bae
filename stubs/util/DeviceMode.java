/*
 * Stand-in for AndroidX's font styleables (fontFamilyAttrs: provider authority, certificates,
 * fetch strategy, fetch timeout, package, query, system font family; fontAttrs: font, weight,
 * style, ttc index, variation settings, then the same five again for the app namespace, here the
 * framework's own attributes) and its Preconditions.checkNotNull. Fetch strategy and timeout are
 * no framework attributes and the app declares none, so they hold 0 and their defaults apply.
 */
package util;

public final class DeviceMode {
    private DeviceMode() {
    }

    public static final int[] fontFamilyAttrs = {
        android.R.attr.fontProviderAuthority, android.R.attr.fontProviderCerts,
        0, 0,
        android.R.attr.fontProviderPackage, android.R.attr.fontProviderQuery,
        android.R.attr.fontProviderSystemFontFamily,
    };

    public static final int[] fontAttrs = {
        android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex,
        android.R.attr.fontVariationSettings,
        android.R.attr.font, android.R.attr.fontStyle, android.R.attr.fontVariationSettings,
        android.R.attr.fontWeight, android.R.attr.ttcIndex,
    };

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
