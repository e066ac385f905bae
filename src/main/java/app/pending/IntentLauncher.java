/*
 * Contract for launching a PendingActions intent from an activity and exposing its asynchronous
 * result.
 */
package app.pending;

import android.content.IntentSender;

import android.app.Activity;

import tasks.AsyncResult;

public interface IntentLauncher {
	boolean launch(PendingActions action, Activity activity) throws IntentSender.SendIntentException;

	AsyncResult getTask();
}
