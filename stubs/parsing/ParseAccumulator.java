/*
 * Stand-in for Firestore's parse accumulator: the field paths and transforms met while parsing.
 */
package parsing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import client.UserDataSource;
import model.FieldPath;
import mutation.FieldTransform;

public final class ParseAccumulator {
    public final Set<FieldPath> fieldMask = new LinkedHashSet<>();
    public final ArrayList<FieldTransform> fieldTransforms = new ArrayList<>();

    /**
     * The source is dropped; Firestore's accumulator keeps it.
     */
    public ParseAccumulator(UserDataSource source) {
    }
}
