/*
 * Registration-side task runner that chooses its action from kind and interface. Kind 1 posts
 * MainActivityRunnable(1) on the main looper. Any other kind parses a map holding a
 * server-timestamp field into a set or patch mutation for the document named by the trial account.
 * It enqueues that write on the Firestore client's async queue and attaches success and failure
 * listeners on the main thread. onUpdateInfoAvailable launches the update flow only for update
 * info of type 3.
 */
package app.billing;

import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.jalvalio.bypd.MainActivity;
import com.google.firebase.firestore.DocumentReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import checks.Preconditions;
import client.FirestoreClient;
import client.UserDataSource;
import client.WriteRunnable;
import app.protocol.CheckTask;
import app.protocol.TrialCheckTask;
import firestore.FieldValues;
import firestore.UserDataReader;
import firestore.WriteOptions;
import app.log.Logger2;
import model.DocumentKey;
import model.FieldPath;
import model.ObjectValue;
import mutation.FieldMask;
import mutation.FieldTransform;
import mutation.Mutation;
import mutation.PatchMutation;
import mutation.Precondition;
import mutation.SetMutation;
import parsing.ParseAccumulator;
import app.core.AppContext;
import app.pending.PendingActions;
import support.AppUpdateInfoListener;
import support.ParseContext;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskExecutor;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import util.Continuations;
import util.Executors;

/**
 * union task wrapper class for registration
 */
final public class FirestoreWriteTask implements AppUpdateInfoListener, CheckTask.Listener, TrialCheckTask.Action {

    /**
     * kind picks the action in run(): 1 posts MainActivityRunnable(1) to the main looper, and any
     * other value writes a server timestamp to this app's document.
     */
    public final int kind;
    public final Object target;

    public FirestoreWriteTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // The target is cast to MainActivity but held as a Context, only to reach its main
                // looper.
                Context a1 = (MainActivity) target;
                Logger2.debug("network is off");
                Looper mainLooper = a1.getMainLooper();
                new Handler(mainLooper).post(new MainActivityRunnable((MainActivity) a1, 1));
                break;
            }
            default: {
                MainActivity a1 = (MainActivity) target;
                HashMap<String, Object> timestamp = new HashMap<>();
                timestamp.put("timestamp", FieldValues.SERVER_TIMESTAMP);
                // The document id is the configured trialAccount, looked up within the activity's
                // Firestore collection.
                DocumentReference reference = a1.firestore.getCollection().document(AppContext.config.trialAccount);
                WriteOptions options = WriteOptions.DEFAULT;
                Preconditions.checkNotNull(options, "Provided options must not be null.");
                androidx.fragment.app.g0_2 parsed;
                // The merge branch is chosen only when the options ask for merge. Otherwise the
                // map is parsed as a plain set.
                if (options.merge) {
                    UserDataReader reader = reference.b.f;
                    FieldMask fieldMask = options.fieldMask;
                    // The accumulator collects the field paths and field transforms found while
                    // parsing the map. The mask checks below read both.
                    ParseAccumulator accumulator = new ParseAccumulator(UserDataSource.MergeSet);
                    ObjectValue data = reader.parseObject(timestamp, new ParseContext(accumulator, FieldPath.EMPTY, false));
                    if (fieldMask != null) {
                        Set<FieldPath> mask = fieldMask.mask;
                        // every path of the mask must be covered by the parsed data or a transform
                        for (FieldPath path : mask) {
                            // A mask path counts as covered when it is a prefix of a parsed path
                            // or of a transform's path. For example, mask "a" is covered by parsed
                            // "a.b".
                            boolean contained = false;
                            for (Object parsedPath : (Set) accumulator.fieldMask) {
                                if (path.isPrefixOf((FieldPath) parsedPath)) {
                                    contained = true;
                                    break;
                                }
                            }
                            if (!contained) {
                                for (FieldTransform transform : (ArrayList<FieldTransform>) accumulator.fieldTransforms) {
                                    if (path.isPrefixOf(transform.fieldPath)) {
                                        contained = true;
                                        break;
                                    }
                                }
                            }
                            if (!contained) {
                                // This exception is thrown from run() on the calling thread,
                                // before anything is enqueued.
                                throw new IllegalArgumentException("Field '" + path.canonicalString()
                                        + "' is specified in your field mask but not in your input data.");
                            }
                        }
                        // keep only the transforms that fall under the mask
                        ArrayList<FieldTransform> transforms = new ArrayList<>();
                        for (FieldTransform transform : (ArrayList<FieldTransform>) accumulator.fieldTransforms) {
                            for (FieldPath path : mask) {
                                if (path.isPrefixOf(transform.fieldPath)) {
                                    transforms.add(transform);
                                    break;
                                }
                            }
                        }
                        parsed = new androidx.fragment.app.g0_2(data, fieldMask, Collections.unmodifiableList(transforms));
                    } else {
                        // With no mask supplied, the mask is every path the accumulator saw, so
                        // the merge touches only fields present in the map.
                        FieldMask mask = new FieldMask((Set) accumulator.fieldMask);
                        List transforms = Collections.unmodifiableList((ArrayList) accumulator.fieldTransforms);
                        parsed = new androidx.fragment.app.g0_2(data, mask, transforms);
                    }
                } else {
                    UserDataReader reader = reference.b.f;
                    ParseAccumulator accumulator = new ParseAccumulator(UserDataSource.Set);
                    // A plain set keeps no mask, which later selects SetMutation.
                    ObjectValue data = reader.parseObject(timestamp, new ParseContext(accumulator, FieldPath.EMPTY, false));
                    List transforms = Collections.unmodifiableList((ArrayList) accumulator.fieldTransforms);
                    parsed = new androidx.fragment.app.g0_2(data, null, transforms);
                }
                FirestoreClient client = reference.b.h;
                DocumentKey key = reference.a;
                Precondition precondition = Precondition.NONE;
                FieldMask mask = (FieldMask) parsed.c;
                Mutation mutation;
                // A mask makes a PatchMutation limited to those fields. No mask makes a
                // SetMutation for the whole document. Both use no precondition.
                if (mask != null) {
                    mutation = new PatchMutation(key, (ObjectValue) parsed.b, mask, precondition, (List) parsed.d);
                } else {
                    mutation = new SetMutation(key, (ObjectValue) parsed.b, precondition, (List) parsed.d);
                }
                List<Mutation> mutations = Collections.singletonList(mutation);
                // Entering and leaving the queue lock with an empty body waits for any thread that
                // currently holds it.
                synchronized (client.asyncQueue.lock) {}
                TaskCompletionSource completion = new TaskCompletionSource<>();
                // The completion source goes to WriteRunnable with the client and the single
                // mutation. Its task is the one the listeners below observe.
                client.asyncQueue.enqueue(new WriteRunnable(client, mutations, completion, 1));
                // Mapping the result to void on the DIRECT executor runs the mapping on whichever
                // thread completes the write.
                Task task = completion.task.continueWith(Executors.DIRECT, Continuations.TO_VOID);
                WriteSuccessListener successListener = new WriteSuccessListener(a1);
                TaskImpl taskImpl = (TaskImpl) task;
                TaskExecutor executor = TaskExecutors.MAIN_THREAD;
                // Both listeners run on the main thread. A failure goes to ActivityCallback with
                // kind 0.
                taskImpl.addOnSuccessListener(executor, successListener);
                taskImpl.addOnFailureListener(executor, new ActivityCallback(0, a1));
                break;
            }
        }
    }

    @Override
    public void onUpdateInfoAvailable(Object result) {
        MainActivity a1 = (MainActivity) target;
        PendingActions appUpdateInfo = (PendingActions) result;
        // Only update info of type 3 launches the flow. A SendIntentException is logged, and
        // nothing else is done with it.
        if (appUpdateInfo.type == 3) {
            try {
                a1.updateManager.launch(appUpdateInfo, a1);
            } catch (IntentSender.SendIntentException e) {
                Logger2.error("Start Update Flow Falied : %s", e.getMessage());
            }
        }
    }
}
