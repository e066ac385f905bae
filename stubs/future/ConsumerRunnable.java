/*
 * Stand-in for App Center's job that hands a completed future's value to a consumer.
 */
package future;

public final class ConsumerRunnable implements Runnable {
    private final DefaultFuture future;
    private final ResultConsumer consumer;

    public ConsumerRunnable(DefaultFuture future, ResultConsumer consumer) {
        this.future = future;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(future.value);
    }
}
