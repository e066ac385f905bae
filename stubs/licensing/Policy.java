/*
 * Stand-in for the Play licensing library's policy: remembers the last answer and allows access
 * only on a LICENSED one (which no stand-in gives).
 */
package licensing;

public class Policy {
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;

    public int lastResponse = RETRY;

    public void processServerResponse(int response) {
        lastResponse = response;
    }

    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
