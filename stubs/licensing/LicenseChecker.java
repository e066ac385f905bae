/*
 * Stand-in for the Play licensing library's LicenseChecker, and for the licensing service that it
 * binds: the in-process service is there from the start (service is set at construction), so a
 * check takes the library's "already bound" path, runChecks() sends it to the service, and the
 * service answers NOT_LICENSED (the licence server stand-in always refuses). It holds no key, and
 * a failed bind is a connection error that the policy turns into a refusal too.
 */
package licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class LicenseChecker implements ServiceConnection {
    /** The licensing service's NOT_LICENSED answer. */
    private static final int NOT_LICENSED = 0x1;

    public static final Random RANDOM = new SecureRandom();

    public final Policy policy;
    public final Context context;
    public final String packageName;
    public final String versionCode;
    public final Handler handler;
    public final Queue<LicenseValidator> pendingChecks = new LinkedList<>();
    public IBinder service;

    /** The key is kept as given; the stand-in verifies no signature with it. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        // encodedPublicKey is never read here. The library's constructor decodes it into a public
        // key and throws IllegalArgumentException when the key is not valid.
        this.context = context;
        this.policy = policy;
        this.packageName = context.getPackageName();
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LicenseChecker", "Package not found. could not get version code.");
        }
        this.versionCode = version;
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        // the in-process licensing service (its answers come from runChecks)
        this.service = new Binder();
    }

    /** Sends every pending check to the licensing service, whose stand-in refuses each. */
    public synchronized void runChecks() {
        LicenseValidator validator;
        while ((validator = pendingChecks.poll()) != null) {
            Log.i("LicenseChecker", "Calling checkLicense on service for " + validator.packageName);
            final LicenseValidator check = validator;
            // Each check is answered NOT_LICENSED at once, with no call through service. The
            // library calls checkLicense on the bound service and falls back to
            // handleServiceConnectionError on a RemoteException.
            handler.post(() -> check.verify(NOT_LICENSED));
        }
    }

    /** The service could not be reached: the policy decides, with a retry answer. */
    public synchronized void handleServiceConnectionError(LicenseValidator validator) {
        policy.processServerResponse(Policy.RETRY);
        if (policy.allowAccess()) {
            validator.callback.allow(Policy.RETRY);
        } else {
            validator.callback.dontAllow(Policy.RETRY);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        runChecks();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        Log.w("LicenseChecker", "Service unexpectedly disconnected.");
        service = null;
    }
}
