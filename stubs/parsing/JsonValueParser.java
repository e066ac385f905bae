/*
 * Stand-in for the Lottie animation library's ValueParser: reads one value, scaled.
 */
package parsing;

import assets.InvalidFormatException;
import reading.JsonTokenReader;

public interface JsonValueParser {
    Object parse(JsonTokenReader reader, float scale) throws InvalidFormatException;
}
