/*
 * Stand-in for Firestore's parse context: the accumulator and the path being parsed.
 */
package support;

import model.FieldPath;
import parsing.ParseAccumulator;

public final class ParseContext {
    public final ParseAccumulator accumulator;
    public final FieldPath path;

    public ParseContext(ParseAccumulator accumulator, FieldPath path, boolean arrayElement) {
        // arrayElement is dropped, unlike Firestore's context.
        this.accumulator = accumulator;
        this.path = path;
    }
}
