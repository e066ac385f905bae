/*
 * Stand-in for the Lottie animation library's CompoundTrimPathContent: trims a path by each of
 * its trim-path contents (start, end and offset in percent of the path's length).
 */
package app.shape;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.List;

public class CompoundTrimPathContent {
    public final List<TrimPathContent> contents = new ArrayList<>();

    public void apply(Path path) {
        for (TrimPathContent trim : contents) {
            if (trim.hidden) continue;
            PathMeasure measure = new PathMeasure(path, false);
            float length = measure.getLength();
            float offset = trim.offset.getFloatValue() / 360f * length;
            float start = trim.start.getFloatValue() / 100f * length + offset;
            float end = trim.end.getFloatValue() / 100f * length + offset;
            Path trimmed = new Path();
            // Any part of the trim past the path's end is cut off here; Lottie wraps that part
            // round to the start of the path.
            measure.getSegment(Math.min(start, end), Math.max(start, end), trimmed, true);
            path.set(trimmed);
        }
    }
}
