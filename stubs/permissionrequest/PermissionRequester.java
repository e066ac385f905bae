/*
 * Stand-in for EasyPermissions' permission helper for an activity: asks the system for
 * permissions, shows a rationale first when asked to, and tells whether one is needed.
 */
package permissionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.Arrays;

import permissions.PermissionUtils;

public final class PermissionRequester {
    public final Activity host;

    private PermissionRequester(Activity host) {
        this.host = host;
    }

    public static PermissionRequester from(Activity host) {
        return new PermissionRequester(host);
    }

    public Context getContext() {
        return host;
    }

    public boolean shouldShowRationale(String perm) {
        return host.shouldShowRequestPermissionRationale(perm);
    }

    public void directRequestPermissions(int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }

    /**
     * Shows the rationale: its positive button goes on to the request, its negative one reports the
     * permissions denied to the host's callbacks. A theme of -1 keeps the default.
     */
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme,
            int requestCode, String... perms) {
        // EasyPermissions shows the rationale as a dialog fragment; this stub shows a plain
        // AlertDialog on the host.
        AlertDialog.Builder builder = theme == -1 ? new AlertDialog.Builder(host) : new AlertDialog.Builder(host, theme);
        builder.setMessage(rationale)
                .setPositiveButton(positiveButton, (dialog, which) -> directRequestPermissions(requestCode, perms))
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    if (host instanceof PermissionUtils.PermissionCallbacks) {
                        ((PermissionUtils.PermissionCallbacks) host).onPermissionDenied(requestCode, Arrays.asList(perms));
                    }
                })
                .show();
    }
}
