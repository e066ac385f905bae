/*
 * Stand-in for Firebase measurement's list of known flags (the suppliers register there).
 */
package app.measure;

import java.util.ArrayList;
import java.util.List;

public final class FlagList {
    private FlagList() {
    }

    public static final List<Object> flags = new ArrayList<>();
}
