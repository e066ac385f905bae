/*
 * One class serves three unrelated callbacks, and each casts source and target to different types.
 * As a Supplier, get() runs an LRU garbage collection over a SQLite-backed local store. As a
 * CheckTask.Listener, run() starts or answers a license check. As a Continuation, then() opens a
 * client call on the Channel from a finished task. A pair of objects that doesn't match the
 * invoked method fails with ClassCastException at the casts.
 */
package app.billing;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.jalvalio.bypd.MainActivity;

import java.util.Locale;

import codec.DecoderException;
import app.protocol.CheckTask;
import licensing.LicenseChecker;
import licensing.LicenseValidator;
import licensing.Policy;
import limits.DeviceLimiter;
import local.DocumentRemover;
import local.LocalStore;
import local.LruGarbageCollector;
import local.SequenceNumberConsumer;
import local.SqliteLruDelegate;
import local.SqlitePersistence;
import local.TargetCache;
import local.TargetData;
import local.TargetRemover;
import local.TargetSequenceConsumer;
import app.log.Logger2;
import remote.CallProvider;
import rpc.Channel;
import rpc.ClientCall;
import rpc.MethodDescriptor;
import runtime.CursorFunction;
import app.pending.Util;
import tasks.Continuation;
import tasks.Task;
import tasks.TaskImpl;
import text.Decoder;
import util.Supplier;

final public class BackgroundTask implements CheckTask.Listener, Supplier, Continuation {

    public final Object source;
    public final Object target;

    public BackgroundTask(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public Object get() {
        LocalStore store = (LocalStore) source;
        LruGarbageCollector collector = (LruGarbageCollector) target;

        // The in-memory map of targets goes to TargetRemover below, so removal can touch it
        // alongside the database rows.
        SparseArray<TargetData> activeTargets = store.targetsById;

        LruGarbageCollector.Params params = collector.params;

        long garbageCollectionThreshold = params.cacheSizeThreshold;
        // upperBound stays -1 when no sequence numbers are sampled. In that case -1 is what the
        // target and document removal queries bind as their bound.
        long upperBound = -1L;
        // A threshold of -1 turns collection off completely, and only the skip message is logged.
        if (garbageCollectionThreshold == -1L) {
            Util.logAtLevel(1, "LruGarbageCollector", "Garbage collection skipped; disabled");
        } else {
            SqliteLruDelegate delegate = (SqliteLruDelegate) collector.delegate;
            SqlitePersistence persistence = delegate.persistence;
            SqlitePersistence.Query pageCountQuery = persistence.query("PRAGMA page_count");
            Cursor cursor = null;
            Long pageCount;
            try {
                // This cursor is closed by hand: on the exception path before the rethrow, and
                // after the try on the normal path.
                cursor = pageCountQuery.startQuery();
                pageCount = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            }
            cursor.close();
            long pageCountValue = pageCount;
            // local DB size
            long deviceByteSize = (Long) persistence.query("PRAGMA page_size").firstValue(new CursorFunction(5)) * pageCountValue;
            long threshold = params.cacheSizeThreshold;
            // Collection runs only when the size reaches the threshold. Smaller databases fall
            // through to the skip log and an empty Results.
            if (deviceByteSize >= threshold) {
                long startTime = System.currentTimeMillis();
                long targetCount = persistence.targetCache.targetCount;
                // The query counts paths with exactly one target_documents row, where that row has
                // target_id 0. Adding the cached target count gives the total, and 10% of it,
                // truncated, is how many sequence numbers to sample. For example, 37 such
                // documents plus 3 targets gives 40, and 40 * 0.1 = 4.
                int numTimestamps = (int) (10 / 100.0F
                        * ((Long) persistence.query("SELECT COUNT(*) FROM (SELECT sequence_number FROM target_documents GROUP BY path HAVING COUNT(*) = 1 AND target_id = 0)")
                        .firstValue(new CursorFunction(4)) + targetCount));
                // The sample size is capped at 1000, so a total of 20,000 gives 1000 rather than
                // 2000.
                if (numTimestamps > 1000) {
                    Util.logAtLevel(1, "LruGarbageCollector",
                            androidx.fragment.app.n_2.h("Capping sequence numbers to collect down to the maximum of 1000 from ",
                            numTimestamps));
                    numTimestamps = 1000;
                }
                long retrieveTime = System.currentTimeMillis();
                TargetCache targets = persistence.targetCache;
                // With zero to sample, the buffer and both scans are skipped and upperBound keeps
                // -1.
                if (numTimestamps != 0) {
                    // The target consumer and the document consumer feed the same buffer, sized to
                    // the sample count. After both scans, the head of its queue becomes
                    // upperBound.
                    LruGarbageCollector.RollingSequenceNumberBuffer buffer = new LruGarbageCollector.RollingSequenceNumberBuffer(numTimestamps);
                    TargetSequenceConsumer targetConsumer = new TargetSequenceConsumer(0, buffer);
                    // Try-with-resources closes each cursor, even if decoding a target blob
                    // throws.
                    try (Cursor targetCursor = targets.persistence.query("SELECT target_proto FROM targets").startQuery()) {
                        while (targetCursor.moveToNext()) {
                            targetConsumer.accept(targets.decodeTargetData(targetCursor.getBlob(0)));
                        }
                    }
                    SequenceNumberConsumer sequenceConsumer = new SequenceNumberConsumer(0, buffer);
                    try (Cursor sequenceCursor = persistence.query("select sequence_number from target_documents group by path having COUNT(*) = 1 AND target_id = 0")
                            .startQuery()) {
                        while (sequenceCursor.moveToNext()) {
                            sequenceConsumer.accept(sequenceCursor.getLong(0));
                        }
                    }
                    upperBound = buffer.queue.peek().longValue();
                }

                long sequenceNumberTime = System.currentTimeMillis();
                // A one-element array serves as a counter that TargetRemover can increment from
                // inside forEach.
                int[] targetsRemoved = new int[1];
                // Targets whose last listen sequence number is at or below upperBound are passed
                // to TargetRemover. The target cache metadata is saved once after all of them.
                SqlitePersistence.Query targetQuery = targets.persistence.query("SELECT target_id FROM targets WHERE last_listen_sequence_number <= ?");
                targetQuery.binding(upperBound);
                targetQuery.forEach(new TargetRemover(targets, activeTargets, targetsRemoved));
                targets.saveMetadata();
                int removedTargets = targetsRemoved[0];

                long removeTime = System.currentTimeMillis();
                int[] documentsRemoved = new int[1];
                int processed;
                // removes documents in batches of 100 until a batch comes back short
                do {
                    SqlitePersistence.Query documentQuery = persistence.query("select path from target_documents group by path having COUNT(*) = 1 AND target_id = 0 AND sequence_number <= ? LIMIT ?");
                    // Each pass binds the same upperBound and a limit of 100. The loop repeats
                    // while forEach reports a full batch. For example, 250 matching paths run as
                    // 100, 100 and 50, then stop.
                    documentQuery.binding(upperBound, 100);
                    processed = documentQuery.forEach(new DocumentRemover(delegate, documentsRemoved));
                } while (processed == 100);
                int removedDocuments = documentsRemoved[0];

                long documentsTime = System.currentTimeMillis();
                // The log reports four phase times, each the difference between the timestamps
                // taken between phases, plus the total from start to end.
                StringBuilder builder = androidx.fragment.app.n_2.j("LRU Garbage Collection:\n\tCounted targets in "
                        + (retrieveTime - startTime) + "ms\n");
                Locale locale = Locale.ROOT;
                Util.logAtLevel(1, "LruGarbageCollector",
                        androidx.fragment.app.n_2.j(androidx.fragment.app.n_2.j(androidx.fragment.app.n_2.j(builder.append(String.format(locale,
                        "\tDetermined least recently used %d sequence numbers in %dms\n", numTimestamps,
                        (sequenceNumberTime - retrieveTime))).toString())
                        .append(String.format(locale, "\tRemoved %d targets in %dms\n", removedTargets,
                        (removeTime - sequenceNumberTime))).toString())
                        .append(String.format(locale, "\tRemoved %d documents in %dms\n", removedDocuments,
                        (documentsTime - removeTime))).toString())
                        .append(String.format(locale, "Total Duration: %dms",
                        (documentsTime - startTime))).toString());
                // A new Results is returned here without the counts computed above.
                return new LruGarbageCollector.Results();
            }
            Util.logAtLevel(
                    1,
                    "LruGarbageCollector",
                    "Garbage collection skipped; Cache size "
                            + deviceByteSize
                            + " is lower than threshold "
                            + threshold);
        }
        return new LruGarbageCollector.Results();
    }

    @Override
    public void run() {

        MainActivity activity = ((MainActivity) source);
        MainActivity.LicenseCallback licenseCallback = (MainActivity.LicenseCallback) target;
        // The cast activity and callback come from source and target. The rest of this method
        // works through the activity's licenseChecker.
        Logger2.debug("network is on");
        LicenseChecker checker = activity.licenseChecker;
        // Locking the checker keeps the policy read, the service check and the queueing of this
        // validator from interleaving with other code that locks the same checker.
        synchronized (checker) {
            Policy policy = checker.policy;
            // A cached lastResponse of 256 is answered at once through allow(256), without
            // contacting the licensing service.
            if (policy.lastResponse == 256) {
                Log.i("LicenseChecker", "Using cached license response");
                licenseCallback.allow(256);
            } else {
                // Each check gets a new validator carrying a random nonce from RANDOM.nextInt(),
                // the package name and the version code.
                LicenseValidator validator = new LicenseValidator(policy, new DeviceLimiter(), licenseCallback,
                        LicenseChecker.RANDOM.nextInt(), checker.packageName, checker.versionCode);
                // With no service yet, the checker binds, passing itself as the ServiceConnection
                // with flag 1 (BIND_AUTO_CREATE). The validator waits in pendingChecks until the
                // connection arrives.
                if (checker.service == null) {
                    Log.i("LicenseChecker", "Binding to licensing service.");
                    try {
                        if (checker.context.bindService(new Intent(new String(Decoder.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=")))
                                .setPackage(new String(Decoder.decode("Y29tLmFuZHJvaWQudmVuZGluZw=="))), checker, 1)) {
                            checker.pendingChecks.offer(validator);
                        } else {
                            Log.e("LicenseChecker", "Could not bind to service.");
                            // If binding returns false, the validator goes straight to the
                            // checker's connection-error handling instead of the queue.
                            checker.handleServiceConnectionError(validator);
                        }
                    } catch (SecurityException e) {
                        // A SecurityException from binding is reported to the callback as
                        // application error 6.
                        licenseCallback.applicationError(6);
                    } catch (DecoderException e) {
                        // A decoding failure is only printed, and the callback is not called on
                        // this path.
                        e.printStackTrace();
                    }
                } else {
                    // With the service already bound, the validator is queued and runChecks is
                    // called right away.
                    checker.pendingChecks.offer(validator);
                    checker.runChecks();
                }
            }
        }

    }

    @Override
    public Object then(Task task) {
        CallProvider provider = (CallProvider) source;
        MethodDescriptor method = (MethodDescriptor) target;

        // task must already hold a Channel as its result. The new call uses the provider's
        // callOptions.
        ClientCall call = ((Channel) task.getResult()).newCall(method, provider.callOptions);
        // The call is wrapped in a task that already has its result set, so anything chained on it
        // can proceed at once.
        TaskImpl result = new TaskImpl<>();
        result.setResult(call);
        return result;
    }

}
