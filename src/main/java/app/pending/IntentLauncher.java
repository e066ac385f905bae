package app.pending;

import android.content.IntentSender;

import com.jalvalio.bypd.MainActivity;

import tasks.AsyncResult;

public interface IntentLauncher {
	/**
	 * Sending may fail with IntentSender.SendIntentException, which callers must handle.
	 */
	boolean launch(PendingActions action, MainActivity activity) throws IntentSender.SendIntentException;

	AsyncResult getTask();
}
