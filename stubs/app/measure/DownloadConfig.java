/*
 * Stand-in for Firebase measurement's network settings for downloads.
 */
package app.measure;

public final class DownloadConfig {
}
