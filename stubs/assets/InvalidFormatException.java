/*
 * Stand-in for the format error of Play Core's patcher and Lottie's JSON reader.
 */
package assets;

import java.io.IOException;

public class InvalidFormatException extends IOException {
    public InvalidFormatException(String message) {
        super(message);
    }
}
