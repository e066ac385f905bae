/*
 * Stand-in for EasyPermissions' AppSettingsDialog: the request code (16061 by default), the
 * activity or fragment that asks and its context. Only the request code travels in a parcel.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public final class AppSettingsDialog implements Parcelable {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    /** The dialog's builder. */
    public static final class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            // EasyPermissions' builder also fills in a default title and rationale and keeps the
            // theme and button texts; this one keeps only the activity.
            return new AppSettingsDialog(DEFAULT_SETTINGS_REQ_CODE, activity, activity);
        }
    }

    public final int requestCode;
    public final Object activityOrFragment;
    public final Context context;

    AppSettingsDialog(int requestCode, Object activityOrFragment, Context context) {
        this.requestCode = requestCode;
        this.activityOrFragment = activityOrFragment;
        this.context = context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
    }

    public static final Creator<AppSettingsDialog> CREATOR = new Creator<AppSettingsDialog>() {
        @Override
        public AppSettingsDialog createFromParcel(Parcel in) {
            return new AppSettingsDialog(in.readInt(), null, null);
        }

        @Override
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };
}
