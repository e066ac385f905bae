/*
 * Stand-in for EasyPermissions' AppSettingsDialog: the request (g, 16061 by default), the host
 * that asks (i) and its context (j). Only the request code travels in a parcel.
 */
package l8;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 implements Parcelable {
    /** The dialog's builder. */
    public static final class b_3 {
        private final Activity activity;

        public b_3(Activity activity) {
            this.activity = activity;
        }

        public b_2 a() {
            return new b_2(16061, activity, activity);
        }
    }

    public final int g;
    public final Object i;
    public final Context j;

    b_2(int requestCode, Object host, Context context) {
        g = requestCode;
        i = host;
        j = context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(g);
    }

    public static final Creator<b_2> CREATOR = new Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
            return new b_2(in.readInt(), null, null);
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };
}
