/*
 * Stand-in for Google Analytics' tracker configuration: the values read from a tracker XML.
 */
package com.google.android.gms.internal.gtm;

import java.util.LinkedHashMap;
import java.util.Map;

public final class zzft {
    /** name -> value (string, bool and integer entries). */
    public final Map<String, String> values = new LinkedHashMap<>();
}
