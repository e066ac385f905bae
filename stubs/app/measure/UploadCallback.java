/*
 * Stand-in for Firebase measurement's upload response callback.
 */
package app.measure;

import java.util.Map;

public interface UploadCallback {
    void onResponse(String source, int code, Throwable error, byte[] body, Map headers);
}
