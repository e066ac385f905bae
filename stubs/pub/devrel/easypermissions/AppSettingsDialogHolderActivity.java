/*
 * Stand-in for EasyPermissions' AppSettingsDialogHolderActivity: opens this app's page of the
 * system settings (where the user can grant the permissions) and, on return, hands the result to
 * the activity that started it.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

public class AppSettingsDialogHolderActivity extends Activity {
    private static final int REQUEST_SETTINGS = 7534;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EasyPermissions asks through the settings dialog first; here the app's settings page
        // opens at once.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), REQUEST_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
