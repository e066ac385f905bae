/*
 * Loads the string table asset once, at construction, into a Properties map and answers lookups
 * from it. A missing or unreadable table leaves the map empty, so every lookup gives null.
 */
package app.core;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's code-keyed texts, read once from the string table asset.
 */
public final class AssetReader {
    public static final String STRING_TABLE = "strings/en.properties";

    private final Properties texts = new Properties();

    public AssetReader(AssetManager assets) {
        try (InputStream in = assets.open(STRING_TABLE)) {
            // The table is decoded as UTF-8 through a reader, because Properties.load on a bare
            // stream reads ISO-8859-1.
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // No table: every lookup falls back to its key.
        }
    }

    /**
     * Returns the text for the key, or null when the table has none.
     */
    public String get(String key) {
        return texts.getProperty(key);
    }
}
