/*
 * Stand-in for the Firebase encoders' EncodingException.
 */
package encoding;

public class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
