/*
 * Part of the stand-in for EventBus' Android part: posts each event to Android's main looper.
 * It sits in EventBus' own package to reach its package-private Subscription and invokeSubscriber.
 */
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperPoster implements Poster {
    private final EventBus eventBus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainLooperPoster(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        // The pending post form skips a subscriber that has unregistered meanwhile.
        final PendingPost pendingPost = PendingPost.obtainPendingPost(subscription, event);
        // Posts one Runnable per event. EventBus' HandlerPoster queues events and drains them in
        // batches of at most ten milliseconds per message.
        handler.post(() -> eventBus.invokeSubscriber(pendingPost));
    }
}
