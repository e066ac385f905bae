/*
 * Dispatches five deferred jobs by kind, each reading target and argument as different types. The
 * jobs are: ending a MainActivity connection attempt, adding a provider or its value to a set,
 * attaching a callback to a tagged fragment, reacting to a credential change in the sync engine,
 * and running a task after stamping the time. Only kind 0 touches the UI; it chooses between
 * restarting the sockets and showing one of several failure dialogs.
 */
package app.billing;

import android.app.Dialog;
import android.os.Looper;

import com.jalvalio.bypd.MainActivity;
import app.protocol.ConnectionState;
import app.log.Logger2;
import app.core.AppContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TaskRunnable implements Runnable {
    /**
     * The second input for a job. Its type depends on kind: the IOException for kind 0, a Runnable
     * for kind 2 and the default kind.
     */
    public final Object argument;
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                IOException error = (IOException) this.argument;
                // The timeout is cancelled and the sockets are stopped first, whatever the
                // outcome, so every branch below starts from a stopped connection.
                activity.cancelConnectTimeout();
                AppContext.connectionManager.stopSockets();
                ConnectionState primaryState = AppContext.usbState;
                ConnectionState complete = ConnectionState.SOCKET_CONNECT_COMPLETE;
                // Failure handling applies only when neither the USB state nor the Wi-Fi state is
                // SOCKET_CONNECT_COMPLETE. Otherwise the last branch restarts the sockets under
                // the lifecycleState check.
                if (primaryState != complete && AppContext.wifiState != complete) {
                    if (error != null) {
                        Logger2.info("will show connection failure alert");
                        // Objects.toString turns a null message into an empty string, so the
                        // comparisons below cannot throw.
                        String localizedMessage = Objects.toString(error.getLocalizedMessage(), "");
                        String messageB00034 = AppContext.getString("B00034");
                        String messageB00035 = AppContext.getString("B00035");
                        String messageB00106 = AppContext.getString("B00106");
                        // The error is classified by comparing its message, ignoring case, with
                        // the texts B00035, B00034 and B00106; an error without text is none of
                        // them.
                        if (localizedMessage.compareToIgnoreCase(messageB00035) == 0) {
                            // Example: an error whose text equals B00035 in any letter case takes
                            // this branch and gets a two-button dialog. The first button retries,
                            // and the second opens the store and quits.
                            String title = AppContext.getString("EC0106");
                            String message = AppContext.getString("EC0108");
                            String firstButton = AppContext.getString("EC0066");
                            String secondButton = AppContext.getString("EC0106");
                            Dialog dialog = activity.connectionDialog;
                            if (dialog != null) {
                                // The old dialog is dismissed and dropped. The count is lowered
                                // only if the dialog was visible, which keeps each
                                // updateUiCount(false) paired with an earlier true.
                                if (dialog.isShowing()) activity.states.updateUiCount(false);
                                dialog.dismiss();
                                activity.connectionDialog = null;
                            }
                            // When isDuplicateDialog(message) is true, no new dialog is built. The
                            // sockets are restarted directly if every requirement is met.
                            if (activity.isDuplicateDialog(message)) {
                                if (activity.states.allRequirementsMet()) {
                                    try {
                                        AppContext.connectionManager.startSockets();
                                        Logger2.info("connection manager started");
                                    } catch (IOException e) {
                                        Logger2.exception(e, "failed to start connection manager");
                                    }
                                }
                            } else {
                                activity.lastDialogMessage = message;
                                Logger2.info("enter");
                                ConnectRetryClickListener firstListener = new ConnectRetryClickListener(activity);
                                FaqOrMarketClickListener secondListener = new FaqOrMarketClickListener(activity, 1);
                                activity.connectionDialog = new CustomAlertDialog(activity, title, message, firstButton, secondButton, firstListener, secondListener);
                                // The dialog must be shown on the main thread. Off it,
                                // ActivityActionRunnable action 0 is posted through runOnUiThread;
                                // on it, the same two steps run inline in the same order.
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    activity.runOnUiThread(new ActivityActionRunnable(activity, 0));
                                } else {
                                    activity.states.updateUiCount(true);
                                    activity.connectionDialog.show();
                                }
                            }
                        } else {
                            String title;
                            String messageKey;
                            // B00034 and B00106 each get a single-button dialog with a null second
                            // button. B00034 uses title EC0106 with message EC0107, and B00106
                            // uses EC0096 with EC0095.
                            if (localizedMessage.compareToIgnoreCase(messageB00034) == 0) {
                                title = AppContext.getString("EC0106");
                                messageKey = "EC0107";
                            } else {
                                if (localizedMessage.compareToIgnoreCase(messageB00106) != 0) {
                                    // An error that matches none of the three texts gets the same
                                    // four-text dialog that ConnectTimeoutTimer shows on timeout.
                                    activity.showDialog(AppContext.getString("EC0096"), AppContext.getString("EC0099"), AppContext.getString("EC0009"), AppContext.getString("EC0003"));
                                    return;
                                }
                                title = AppContext.getString("EC0096");
                                messageKey = "EC0095";
                            }
                            activity.showDialog(title, AppContext.getString(messageKey), AppContext.getString("EC0003"), null);
                        }
                    } else if (activity.lifecycleState == 2) {
                        try {
                            AppContext.connectionManager.startSockets();
                            Logger2.info("connection manager started");
                        } catch (IOException e) {
                            Logger2.exception(e, "failed to start connection manager");
                        }
                    } else {
                        Logger2.info("activity paused. do not start network connection");
                    }
                } else if (activity.lifecycleState == 2) {
                    try {
                        AppContext.connectionManager.startSockets();
                        Logger2.info("connection manager started");
                    } catch (IOException e) {
                        Logger2.exception(e, "failed to start connection manager");
                    }
                } else {
                    Logger2.info("activity paused. do not start network connection");
                }
                return;
            }
            case 1: {
                v5.r holder = (v5.r) this.target;
                p6.b_2 provider = (p6.b_2) this.argument;
                Object value = provider;
                // The test of holder.b and the add happen together under holder's lock, so code
                // that changes b under the same lock sees them as a single step.
                synchronized (holder) {
                    Set set;
                    // While b is null, the provider object itself goes into a. Once b exists,
                    // provider.get() is called and its result goes into b instead.
                    if (holder.b == null) {
                        set = holder.a;
                    } else {
                        set = holder.b;
                        value = provider.get();
                    }
                    set.add(value);
                }
                return;
            }
            case 2: {
                androidx.fragment.app.FragmentActivity fragmentActivity = (androidx.fragment.app.FragmentActivity) this.target;
                Runnable callback = (Runnable) this.argument;
                f6.a_2.c_2 fragment = f6.a_2.a(f6.a_2.c_2.class, fragmentActivity.o().D("FirestoreOnStopObserverSupportFragment"),
                        "FirestoreOnStopObserverSupportFragment");
                // A missing fragment, or one whose m flag is set, is replaced by a new fragment
                // registered under the same tag, so later lookups by that tag reach it.
                if (fragment == null || fragment.m) {
                    fragment = new f6.a_2.c_2();
                    androidx.fragment.app.FragmentManager manager = fragmentActivity.o();
                    androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(manager);
                    transaction.f(0, fragment, "FirestoreOnStopObserverSupportFragment", 1);
                    transaction.d(true);
                    androidx.fragment.app.FragmentManagerImpl fragmentManager = fragmentActivity.o();
                    fragmentManager.x(true);
                    fragmentManager.E();
                }
                f6.a_2.a_3 callbacks = fragment.S;
                // The callback is added under a lock on the fragment's S object, so one fragment
                // can gather callbacks from several runs.
                synchronized (callbacks) {
                    callbacks.a.add(callback);
                }
                return;
            }
            case 3: {
                f6.q_2 client = (f6.q_2) this.target;
                e6.c_2 user = (e6.c_2) this.argument;
                u7.c_2.N(client.e != null, "SyncEngine not yet initialized");
                app.pending.Util.logAtLevel(1, "FirestoreClient", "Credential changed. Current user: %s", user.a);
                f6.g0_2 syncEngine = client.e;
                // The engine's current user m is compared with the new user before m is
                // overwritten. The reset below runs only when they differ.
                boolean userChanged = !syncEngine.m.equals(user);
                syncEngine.m = user;
                if (userChanged) {
                    // Each pending-write waiter in k is failed with a CANCELLED
                    // FirebaseFirestoreException, and then k is cleared, so no waiter carries over
                    // to the new user.
                    HashMap pendingWrites = syncEngine.k;
                    Iterator iterator = pendingWrites.entrySet().iterator();
                    while (iterator.hasNext()) {
                        for (tasks.TaskCompletionSource source : (List<tasks.TaskCompletionSource>) ((Map.Entry) iterator.next()).getValue()) {
                            com.google.firebase.firestore.FirebaseFirestoreException.Code code = com.google.firebase.firestore.FirebaseFirestoreException.Code.CANCELLED;
                            source.setException(new com.google.firebase.firestore.FirebaseFirestoreException("'waitForPendingWrites' task is cancelled due to User change.",
                                    code));
                        }
                    }
                    pendingWrites.clear();
                    g6.m_2 localStore = syncEngine.a;
                    // The old queue's batches are read before localStore.b is replaced for the new
                    // user. The new queue's batches are read after the "Start MutationQueue" step.
                    List<i6.f_2> oldBatches = localStore.b.k();
                    local.Persistence persistence = localStore.a;
                    localStore.b = persistence.w(user);
                    QueueStartRunnable startRunnable = new QueueStartRunnable(1, localStore);
                    localStore.a.L(startRunnable, "Start MutationQueue");
                    List<i6.f_2> newBatches = localStore.b.k();
                    g6.y_2 queue = localStore.b;
                    g6.g_2 indexes = persistence.v();
                    g6.c0_2 cache = localStore.c;
                    // A fresh g6.h_2 is built from the cache, the new queue and persistence.v().
                    // It replaces localStore.d_3 and is also set into localStore.e.
                    g6.h_2 documents = localStore.d_3 = new g6.h_2(cache, queue, indexes);
                    ((g6.b_2) localStore.e).a = documents;
                    w5.e_2 keys = h6.e_2.d;
                    // Every mutation key in the old batches, then in the new ones, is passed
                    // through keys.h in turn, starting from h6.e_2.d. Example: one old batch with
                    // keys A and B and one new batch with key C give three h calls.
                    for (Iterator batchListIterator = Arrays.asList(new List[]{oldBatches, newBatches}).iterator(); batchListIterator.hasNext();) {
                        List batches = (List) batchListIterator.next();
                        Iterator batchIterator = batches.iterator();
                        while (batchIterator.hasNext()) {
                            for (mutation.Mutation mutation : ((i6.f_2) batchIterator.next()).d) {
                                keys = keys.h(mutation.key);
                            }
                        }
                    }
                    syncEngine.h(localStore.d_3.b(keys), null);
                }
                k6.u_2 remoteStore = syncEngine.b;
                // Streams are restarted only when remoteStore.e is set, and this runs whether or
                // not the user changed.
                if (remoteStore.e) {
                    app.pending.Util.logAtLevel(1, "RemoteStore", "Restarting streams for new credential.");
                    remoteStore.d();
                }
                return;
            }
            default: {
                l6.i_2 backoff = (l6.i_2) this.target;
                Runnable task = (Runnable) this.argument;
                // The current time in milliseconds is stored in backoff.g before the task runs on
                // the calling thread, so the stamp stays set even if the task throws.
                backoff.g = new Date().getTime();
                task.run();
                return;
            }
        }
    }
}
