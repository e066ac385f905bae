/*
 * Zips a log folder into a file descriptor. archive clears and refills the files list through the
 * recursive collectFiles, then writes one zip entry per file, named relative to the folder. files
 * is instance state, so two overlapping archive calls on one instance would mix their lists.
 */
package logs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.log.Logger2;

/**
 * Zips the app's log folder for export.
 */
public final class LogArchiver {
    /** Absolute paths of the files found by collectFiles. */
    public final List<String> files = new ArrayList<>();

    /**
     * Adds every file under the folder, at any depth, to files.
     */
    public void collectFiles(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null when the path is not a readable directory. That folder then adds
        // nothing, so an empty or missing log folder yields an empty zip.
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child);
            } else {
                files.add(child.getAbsolutePath());
            }
        }
    }

    /**
     * Writes a zip of every file under the folder, named by its path inside the folder, to the
     * descriptor. Returns false when a file could not be read or the zip not written.
     */
    public boolean archive(File dir, FileDescriptor out) {
        // Clearing first keeps paths left over from an earlier call out of this zip.
        files.clear();
        collectFiles(dir);
        // The +1 drops the separator. For example, the folder /data/logs (length 10) and the file
        // /data/logs/a/b.txt give the entry name "a/b.txt".
        int prefix = dir.getAbsolutePath().length() + 1;
        // Closing the zip also closes the FileOutputStream and writes the zip's central directory.
        // This happens on success and on failure, but on failure the entries already written stay
        // in the output.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                zip.putNextEntry(new ZipEntry(path.substring(prefix)));
                try (InputStream in = new FileInputStream(path)) {
                    int len;
                    // read returns -1 at end of file, and the loop stops on any count of 0 or
                    // less.
                    while ((len = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, len);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Logger2.exception(e, "failed to archive logs");
            return false;
        }
    }
}
