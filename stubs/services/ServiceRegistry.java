/*
 * Stand-in for App Center's start-up (AppCenter.start): records and logs the services started,
 * and starts Crashes.
 */
package services;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.microsoft.appcenter.crashes.Crashes;

public final class ServiceRegistry {
    public static ServiceRegistry instance;

    public final List<String> started = new ArrayList<>();

    public void start(Application application, Class[] services) {
        for (Class service : services) {
            // AppCenter logs a warning for a service already started; this stub skips it silently.
            if (started.contains(service.getName())) continue;
            started.add(service.getName());
            if (service == Crashes.class) Crashes.getInstance().onStarted(application);
            Log.i("AppCenter", service.getSimpleName() + " service started");
        }
    }
}
