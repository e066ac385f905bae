/*
 * Stand-in for Firebase measurement's downloader base: its settings, and whether responses may
 * be cached.
 */
package app.measure;

public abstract class Downloader {
    public final DownloadConfig config;

    public Downloader(DownloadConfig config) {
        this.config = config;
    }

    public abstract boolean allowsCaching();
}
