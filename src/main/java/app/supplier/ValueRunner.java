package app.supplier;

/**
 * Abstraction for obtaining a value through a Producer.
 */
public interface ValueRunner {
    /**
     * Produce value
     * @param <T> type of the value
     */
    interface Producer<T> {
        T produce();
    }

    /**
     * Obtains a value through the given producer
     * @param task producer of the value
     * @param <T> type of the value
     */
    <T> T runProducer(Producer<T> task);
}
