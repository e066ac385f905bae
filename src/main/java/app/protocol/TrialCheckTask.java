/*
 * Checks whether a trial record exists for the configured account by starting a Firestore listen
 * on that account's document. The result reaches TrialCallback on the main thread, which either
 * passes the stored seconds to resultCallback or runs successAction. failureAction runs when setup
 * is missing or the lookup fails. All three callbacks must be set before execute.
 */
package app.protocol;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import app.billing.ListenTask;
import app.billing2.RequestDispatcher;
import app.core.AppContext;
import java.util.concurrent.Executor;
import util.Executors;
import app.listener.Callbacks;
import app.listener.TaskListener;
import app.log.Logger2;
import app.query.DocumentQuery;
import app.query.EventListenerWrapper;
import client.FirestoreClient;
import app.query.ListenOptions;
import app.query.QueryListener;
import app.query.QueryResult;
import app.query.QuerySnapshot;
import app.tasks.Completer;
import tasks.TaskCompletionSource;
import tasks.TaskExecutor;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import debug.EventTracer;

public final class TrialCheckTask extends AsyncTask<Activity, Void, Void> {
    public interface Action {
        void run();
    }

    public interface TrialResultCallback {
        void onResult(long trial);
    }

    public static final int RESULT_NONE = 0;
    public final FirebaseFirestore firestore;
    public TrialResultCallback resultCallback;
    public Action successAction;
    public Action failureAction;
    public final String accountName;

    public TrialCheckTask(FirebaseFirestore firestore) {
        this.firestore = firestore;
        // The account is read once here, so a config change after construction is not seen by this
        // task.
        this.accountName = AppContext.config.trialAccount;
    }

    @Override
    protected Void doInBackground(Activity... activities) {
        EventTracer.checkNotNull(resultCallback);
        EventTracer.checkNotNull(successAction);
        EventTracer.checkNotNull(failureAction);

        // These early failures run failureAction on the background thread, while the lookup path
        // reports on the main thread.
        if(firestore == null) {
            Logger2.error("mFirebaseFirestore null");
            failureAction.run();
            return null;
        }
        else if(accountName == null) {
            Logger2.error("mAccountName null");
            failureAction.run();
            return null;
        }

        // The document id is the account name itself.
        final DocumentReference document = firestore.getCollection().document(accountName);
        // TrialCallback waits on documentSource's task, and listenerSource receives the
        // QueryResult set below.
        final TaskCompletionSource documentSource = new TaskCompletionSource<>();
        final TaskCompletionSource listenerSource = new TaskCompletionSource<>();
        final ListenOptions.Builder options = new ListenOptions.Builder();
        options.includeDocumentMetadataChanges = true;
        options.includeQueryMetadataChanges = true;
        options.waitForSyncWhenOnline = true;
        final Executor executor = Executors.DIRECT;
        final Callbacks callbacks = new Callbacks(documentSource, listenerSource);
        final TaskListener listener = new TaskListener(document, callbacks);
        final EventListenerWrapper<QuerySnapshot> wrapper = new EventListenerWrapper<>(executor, listener);
        final DocumentQuery query = DocumentQuery.of(document.a.b);
        final FirestoreClient client = document.b.h;
        // Entering and leaving the queue lock with an empty body waits until no other thread holds
        // that lock.
        synchronized (client.asyncQueue.lock) {}
        final QueryListener queryListener = new QueryListener(query, options, wrapper);
        // The listen is only queued here, so doInBackground returns before any result exists.
        client.asyncQueue.enqueue(new ListenTask(2, client, queryListener));
        listenerSource.setResult(new QueryResult(document.b.h, queryListener, wrapper));
        final TaskImpl documentTask = documentSource.task;
        // Passing this keeps TrialCallback's cast to TrialCheckTask valid.
        final TrialCallback trialCallback = new TrialCallback(this);
        final TaskExecutor mainExecutor = TaskExecutors.MAIN_THREAD;
        final Completer completer = new Completer<>(mainExecutor, trialCallback);
        // The completer is registered before dispatchIfComplete is called, so a task that has
        // already finished is still checked.
        documentTask.listeners.add(completer);
        documentTask.dispatchIfComplete();
        // Returns at once; the outcome arrives later through the callbacks.
        return null;
    }
}
