/*
 * Broadcast receiver for power events. It acts only when power is disconnected while
 * AppContext.usbState is SOCKET_CONNECT_COMPLETE and a broadcaster exists. In that case it sends a
 * CORE_STATE intent carrying SOCKET_DISCONNECTED, USB_DISCONNECTED and USB_PROTOCOL.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppContext;
import app.log.Logger2;
import app.protocol.ConnectionState;
import app.protocol.ProtocolType;

/**
 * Power plug changes. Pulling the cable of a connected USB link is reported as a USB disconnect
 * to the core state receiver.
 */
public final class PowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction may return null, and equals on the constant then returns false, so nothing is
        // sent.
        String action = intent.getAction();
        Logger2.debug("power state : %s, usb state : %s", action, AppContext.usbState);
        // All three conditions must hold. Any other power action, any other USB state, or a
        // missing broadcaster sends nothing.
        if (Intent.ACTION_POWER_DISCONNECTED.equals(action)
                && AppContext.usbState == ConnectionState.SOCKET_CONNECT_COMPLETE
                && AppContext.broadcaster != null) {
            AppContext.broadcaster.sendBroadcast(new Intent("com.jalvalio.bypd.CORE_STATE")
                    .putExtra("STATE", ConnectionState.SOCKET_DISCONNECTED)
                    .putExtra("SUB_STATE", ConnectionState.DisconnectReason.USB_DISCONNECTED)
                    .putExtra("CONNECT_TYPE", ProtocolType.USB_PROTOCOL));
        }
    }
}
