/*
 * Opens HTTP connections with fixed settings and reads response bodies into byte arrays, passing
 * its DownloadConfig to Downloader. openConnection only configures the connection; the caller
 * sends the request before calling readFully.
 */
package app.measure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class HttpDownloader extends Downloader {
    /**
     * A non-HTTP URL such as file: gives a different URLConnection type and is rejected. Redirects
     * are not followed, so a 3xx response reaches the caller as is.
     */
    public final HttpURLConnection openConnection(URL url) throws IOException {
        final URLConnection connection = url.openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Failed to obtain HTTP connection");
        }
        HttpURLConnection httpConnection = (HttpURLConnection)connection;
        httpConnection.setDefaultUseCaches(false);
        httpConnection.setConnectTimeout(60000);
        httpConnection.setReadTimeout(61000);
        httpConnection.setInstanceFollowRedirects(false);
        httpConnection.setDoInput(true);
        return httpConnection;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 at end of stream (a 0 also stops it). The
     * stream is closed in finally even when a read throws.
     */
    public static byte[] readFully(final HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            inputStream = httpURLConnection.getInputStream();
            final byte[] array = new byte[1024];
            while (true) {
                final int read = inputStream.read(array);
                if (read <= 0) {
                    break;
                }
                out.write(array, 0, read);
            }
            return out.toByteArray();
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public final boolean allowsCaching() {
        return false;
    }

    public HttpDownloader(final DownloadConfig downloadConfig) {
        super(downloadConfig);
    }
}
