/*
 * Stand-in for App Center's AppCenterConsumer.
 */
package future;

public interface ResultConsumer {
    void accept(Object value);
}
