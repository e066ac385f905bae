/*
 * Stand-in for EasyPermissions' static helper (the app's one permissions helper): checks granted
 * permissions and hands a permission request's result to the callbacks of the receivers given.
 */
package permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public interface PermissionCallbacks {
        void onPermissionGranted(int requestCode, ArrayList<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermission(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Splits the result into granted and denied permissions and tells each receiver that has callbacks. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // EasyPermissions also runs the receivers' @AfterPermissionGranted methods when every
        // permission is granted; this stub does not.
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) continue;
            if (!granted.isEmpty()) ((PermissionCallbacks) receiver).onPermissionGranted(requestCode, granted);
            if (!denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionDenied(requestCode, denied);
        }
    }
}
