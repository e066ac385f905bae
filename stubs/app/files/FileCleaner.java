/*
 * Stand-in for a library's cache-file cleaner: the files of its folder, the version each was
 * written with (a first line "version N"), and the current version.
 */
package app.files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class FileCleaner {
    /** The settings that give the current version. */
    public static final class Settings {
        private final int version;

        public Settings(int version) {
            this.version = version;
        }

        public int currentVersion() {
            return version;
        }
    }

    public final Settings settings;
    private final File folder;

    public FileCleaner(File folder, Settings settings) {
        this.folder = folder;
        this.settings = settings;
    }

    public File[] listFiles() {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /** The file's version, or -1 when it has none (or, if logErrors, cannot be read). */
    public static int readVersion(File file, boolean logErrors) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line != null && line.startsWith("version ") ? Integer.parseInt(line.substring(8).trim()) : -1;
        } catch (IOException | NumberFormatException e) {
            if (logErrors) android.util.Log.w("FileCleaner", "cannot read " + file, e);
            return -1;
        }
    }

    public static void delete(File file) {
        if (!file.delete()) android.util.Log.w("FileCleaner", "cannot delete " + file);
    }
}
