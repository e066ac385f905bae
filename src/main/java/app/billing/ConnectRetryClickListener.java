/*
 * Handles the retry button of the connection failure dialog: it closes the dialog, records the
 * dialog time, and restarts the sockets when every requirement is met.
 */
package app.billing;

import android.view.View;

import com.jalvalio.bypd.MainActivity;
import app.log.Logger2;
import app.core.AppContext;

import java.io.IOException;

public final class ConnectRetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ConnectRetryClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.connectionDialog.dismiss();
        mainActivity.updateLastDialogTime();
        mainActivity.states.updateUiCount(false);
        // If a requirement is still unmet, the sockets stay stopped. An IOException from starting
        // them is only logged, and the dialog stays closed either way.
        if (mainActivity.states.allRequirementsMet()) {
            try {
                AppContext.connectionManager.startSockets();
                Logger2.info("connection manager started");
            } catch (IOException e) {
                Logger2.exception(e, "failed to start connection manager");
            }
        }
    }
}
