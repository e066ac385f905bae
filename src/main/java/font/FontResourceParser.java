/*
 * Parses a font-family XML resource into one of two results: a provider request or a list of font
 * files. parse finds the root start tag and hands it to readFamilies. When all provider attributes
 * are present, readFamilies skips the children and builds a ProviderResourceEntry, with
 * certificate sets decoded by loadCertificates. Otherwise each font child goes through readFont,
 * and skip consumes any other element's subtree. A family without fonts yields null.
 */
package font;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import provider.FontProviderRequest;
import util.DeviceMode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FontResourceParser {

    /**
     * Marker type: parse yields either a FamilyResourceEntry of font files or a
     * ProviderResourceEntry describing a provider request.
     */
    public interface ParseResult {
    }

    public static final class FamilyResourceEntry implements ParseResult {
        public final FontFile[] mEntries;

        public FamilyResourceEntry(FontFile[] fontFiles) {
            this.mEntries = fontFiles;
        }
    }

    /**
     * One font child's file, weight, italic flag, variation settings, ttc index and resource id,
     * as read by readFont.
     */
    public static final class FontFile {
        public final String mFileName;
        public final boolean mItalic;
        public final int mWeight;
        public final int mResourceId;
        public final int mTtcIndex;
        public final String mVariationSettings;

        public FontFile(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.mFileName = fileName;
            this.mWeight = weight;
            this.mItalic = italic;
            this.mVariationSettings = variationSettings;
            this.mTtcIndex = ttcIndex;
            this.mResourceId = resourceId;
        }
    }

    public static final class ProviderResourceEntry implements ParseResult {
        public final FontProviderRequest mRequest;
        public final int mStrategy;
        public final String mSystemFontFamilyName;
        public final int mTimeoutMs;

        public ProviderResourceEntry(FontProviderRequest request, int strategy, int timeoutMs, String systemFontFamilyName) {
            this.mRequest = request;
            this.mStrategy = strategy;
            this.mTimeoutMs = timeoutMs;
            this.mSystemFontFamilyName = systemFontFamilyName;
        }
    }

    /**
     * Returns null when no family is produced.
     */
    public static ParseResult parse(XmlResourceParser xmlResourceParser, Resources resources) throws XmlPullParserException, IOException {
        boolean isStartTag;
        // Skips text and other events until the first start tag; reaching the document end first
        // is an error.
        while (true) {
            int next = xmlResourceParser.next();
            isStartTag = next == XmlPullParser.START_TAG;
            if (next == XmlPullParser.END_DOCUMENT || isStartTag) {
                break;
            }
        }
        if (!isStartTag) {
            throw new XmlPullParserException("No start tag found");
        }
        // The root must be a font-family element; require throws otherwise.
        xmlResourceParser.require(XmlPullParser.START_TAG, null, "font-family");
        if (xmlResourceParser.getName().equals("font-family")) {
            return readFamilies(xmlResourceParser, resources);
        }
        skip(xmlResourceParser);
        return null;
    }

    private static ParseResult readFamilies(XmlResourceParser xmlResourceParser, Resources resources) throws XmlPullParserException, IOException {
        // Indices refer to positions in DeviceMode.fontFamilyAttrs. The strategy defaults to 1 and
        // the timeout to 500 when unset, and the array is recycled before the parser moves on.
        TypedArray obtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), DeviceMode.fontFamilyAttrs);
        String providerAuthority = obtainAttributes.getString(0);
        String providerPackage = obtainAttributes.getString(4);
        String providerQuery = obtainAttributes.getString(5);
        int resourceId = obtainAttributes.getResourceId(1, 0);
        int fetchStrategy = obtainAttributes.getInteger(2, 1);
        int fetchTimeout = obtainAttributes.getInteger(3, 500);
        String systemFontFamilyName = obtainAttributes.getString(6);
        obtainAttributes.recycle();
        // The provider form needs authority, package and query all present; if any is missing, the
        // children are read as font elements instead. Child elements are skipped so the parser
        // ends on the family's end tag.
        if (providerAuthority != null && providerPackage != null && providerQuery != null) {
            while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                skip(xmlResourceParser);
            }
            return new ProviderResourceEntry(new FontProviderRequest(providerAuthority, providerPackage, providerQuery, loadCertificates(resources, resourceId)), fetchStrategy, fetchTimeout, systemFontFamilyName);
        }
        ArrayList arrayList = new ArrayList();
        // Only start tags matter here: font children are parsed, other elements are skipped with
        // their subtrees, and text between them is ignored.
        while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
            if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                if (xmlResourceParser.getName().equals("font")) {
                    arrayList.add(readFont(xmlResourceParser, resources));
                } else {
                    skip(xmlResourceParser);
                }
            }
        }
        // A family with no font children, such as one holding only unknown elements, yields null.
        if (!arrayList.isEmpty()) {
            return new FamilyResourceEntry((FontFile[]) arrayList.toArray(new FontFile[arrayList.size()]));
        }
        return null;
    }

    private static FontFile readFont(XmlResourceParser xmlResourceParser, Resources resources) throws XmlPullParserException, IOException {
        int fileIndex;
        TypedArray obtainAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), DeviceMode.fontAttrs);
        // Each attribute has two possible indices: the higher one wins when set, otherwise the
        // lower one is read. For example, weight comes from 8 if present, else from 1, with a
        // default of 400.
        int weightIndex = obtainAttributes.hasValue(8) ? 8 : 1;
        int weight = obtainAttributes.getInt(weightIndex, 400);
        int italicIndex = obtainAttributes.hasValue(6) ? 6 : 2;
        // Italic is true only for the exact value 1.
        boolean italic = 1 == obtainAttributes.getInt(italicIndex, 0);
        int ttcIndexIndex = obtainAttributes.hasValue(9) ? 9 : 3;
        int variationIndex = obtainAttributes.hasValue(7) ? 7 : 4;
        String variationSettings = obtainAttributes.getString(variationIndex);
        int ttcIndex = obtainAttributes.getInt(ttcIndexIndex, 0);
        // The file attribute is read both as a resource id, 0 when absent, and as its string
        // value.
        if (obtainAttributes.hasValue(5)) {
            fileIndex = 5;
        } else {
            fileIndex = 0;
        }

        int resourceId = obtainAttributes.getResourceId(fileIndex, 0);
        String fileName = obtainAttributes.getString(fileIndex);
        obtainAttributes.recycle();
        // Any nested content of the font element is skipped, leaving the parser on its end tag.
        while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
            skip(xmlResourceParser);
        }
        return new FontFile(fileName, weight, italic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Expects the parser to be on a start tag, and depth counts open elements from 1. For
     * <a><b/></a> starting at a, b's start makes 2, b's end makes 1, and a's end makes 0, so skip
     * stops on a's end tag.
     */
    public static void skip(XmlResourceParser xmlResourceParser) throws XmlPullParserException, IOException {
        int depth = 1;
        do {
            int next = xmlResourceParser.next();
            if (next == XmlPullParser.START_TAG) {
                depth++;
                continue;
            } else if (next == XmlPullParser.END_TAG) {
                depth--;
                continue;
            } else {
                continue;
            }
        } while (depth > 0);
    }

    /**
     * Returns one list of decoded certificates per set, and an id of 0 or an empty array gives an
     * empty list. The typed array is recycled in finally on every path, including the early empty
     * return.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int arrayId) {
        if (arrayId == 0) {
            return Collections.emptyList();
        }
        TypedArray obtainTypedArray = resources.obtainTypedArray(arrayId);
        try {
            if (obtainTypedArray.length() == 0) {
                return Collections.emptyList();
            }
            ArrayList arrayList = new ArrayList();
            // When the first item is a reference, each item names its own string array of Base64
            // certificates, and zero ids are skipped. Otherwise the array itself is treated as one
            // set.
            if (obtainTypedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int index = 0; index < obtainTypedArray.length(); index++) {
                    int resourceId = obtainTypedArray.getResourceId(index, 0);
                    if (resourceId != 0) {
                        String[] stringArray = resources.getStringArray(resourceId);
                        ArrayList decoded = new ArrayList();
                        for (String encoded : stringArray) {
                            decoded.add(Base64.decode(encoded, Base64.DEFAULT));
                        }
                        arrayList.add(decoded);
                    }
                }
                return arrayList;
            }
            String[] encodedCertificates = resources.getStringArray(arrayId);
            ArrayList decodedCertificates = new ArrayList();
            for (String encoded : encodedCertificates) {
                decodedCertificates.add(Base64.decode(encoded, Base64.DEFAULT));
            }
            arrayList.add(decodedCertificates);
            return arrayList;
        } finally {
            obtainTypedArray.recycle();
        }
    }
}
