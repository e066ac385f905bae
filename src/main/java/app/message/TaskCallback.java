/*
 * Success and failure listener whose behaviour is picked by kind. Kind 1 prunes files after a task
 * reports which names to keep, and kind 2 releases a one-count latch so a waiting thread can go
 * on.
 */
package app.message;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.files.FileCleaner;
import tasks.FailureListener;
import tasks.SuccessListener;

public final class TaskCallback implements SuccessListener, FailureListener {
    public final int kind;
    public final Object state;

    /**
     * The argument is not kept: this form always sets kind 2 with a fresh latch of count one.
     */
    public TaskCallback(final int kind) {
        this.kind = 2;

        this.state = new CountDownLatch(1);
    }

    public TaskCallback(final FileCleaner cleaner2) {
        this.kind = 1;

        this.state = cleaner2;
    }

    @Override
    public final void onSuccess(final Object o) {
        switch (kind) {
            case 1: {
                final FileCleaner cleaner2 = (FileCleaner) state;
                // Unchecked cast, so the success value must be a list of file names.
                final List<String> acceptedFileNames = (List<String>) o;

                final int currentVersion = cleaner2.settings.currentVersion();
                for (File arg : cleaner2.listFiles()) {
                    if (!acceptedFileNames.contains(arg.getName())) {
                        // A file is deleted only when its name is absent from the list and its
                        // stored version differs from the current one, so an unlisted file at the
                        // current version stays.
                        if (FileCleaner.readVersion(arg, true) != currentVersion) {
                            FileCleaner.delete(arg);
                        }
                    }
                }

                break;
            }
            case 2: {
                final CountDownLatch counter = (CountDownLatch) state;

                counter.countDown();

                break;
            }
        }
    }

    @Override
    public final void onFailure(final Exception e) {
        // Only kind 2 holds a latch. Failure counts it down too, so a waiting thread resumes
        // either way; kind 1 has nothing to do on failure.
        if (kind == 2) {
            final CountDownLatch countDownLatch = (CountDownLatch) state;

            countDownLatch.countDown();
        }
    }
}
