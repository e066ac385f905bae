/*
 * Checks that registering the network control port with NsdManager and then calling
 * ServiceRegistrar.unregister leaves nothing registered. It builds the registration by hand from
 * the registrar's service name and listener, and uses Robolectric's ShadowNsdManager to see which
 * registration is recorded for that listener.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceRegistrarTest {
    @Test
    public void registersTheDesktopServiceAndUnregistersIt() {
        // The registration the main screen makes once the sockets listen.
        ServiceRegistrar registrar = new ServiceRegistrar(RuntimeEnvironment.getApplication());
        // The listener is stored on the registrar, because unregister uses it and then sets it to
        // null.
        ServiceRegistrationListener listener = registrar.registrationListener = new ServiceRegistrationListener(registrar);
        NsdServiceInfo info = new NsdServiceInfo();
        // A fresh ConnectionManager is used only for its netControlPort, which the assertion below
        // expects to be 51113.
        info.setPort(new ConnectionManager().netControlPort);
        info.setServiceName(registrar.serviceName);
        info.setServiceType("_ezcvs_pro._tcp.");
        registrar.nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener);

        ShadowNsdManager nsd = Shadow.extract(registrar.nsdManager);
        assertEquals(51113, nsd.getRegisteredServiceInfo(listener).getPort());

        registrar.unregister();
        assertNull(nsd.getRegisteredServiceInfo(listener));
        assertNull(registrar.registrationListener);
    }
}
