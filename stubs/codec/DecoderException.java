/*
 * Stand-in for the codec library's DecoderException.
 */
package codec;

public class DecoderException extends Exception {
    public DecoderException(String message) {
        super(message);
    }
}
