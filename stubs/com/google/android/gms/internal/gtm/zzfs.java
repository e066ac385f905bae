/*
 * Stand-in for Google Analytics' tracker configuration reader: reads the string, bool and
 * integer entries of a tracker XML resource (ga_trackingId, ga_sessionTimeout, ...); null when
 * the resource cannot be read.
 */
package com.google.android.gms.internal.gtm;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public final class zzfs {
    private final zzbx service;

    public zzfs(zzbx service) {
        this.service = service;
    }

    public Object zza(int xmlResource) {
        zzft config = new zzft();
        try (XmlResourceParser parser = service.context.getResources().getXml(xmlResource)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if (!tag.equals("string") && !tag.equals("bool") && !tag.equals("integer")) continue;
                String name = parser.getAttributeValue(null, "name");
                String value = parser.nextText();
                if (name != null) config.values.put(name, value.trim());
            }
        } catch (Exception e) {
            Log.w("GAv4", "Error parsing tracker configuration", e);
            return null;
        }
        return config;
    }
}
