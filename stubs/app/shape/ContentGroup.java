/*
 * Stand-in for the Lottie animation library's ContentGroup: a named group of contents drawn, and
 * whose paths are joined, together.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import animatable.TransformData;
import core.AnimatedDrawable;
import layers.BaseLayer;

public class ContentGroup implements DrawingContent, PathContent {
    public final String name;
    public final boolean hidden;
    public final List<Content> contents;
    private final Path path = new Path();
    private final RectF bounds = new RectF();

    public ContentGroup(AnimatedDrawable drawable, BaseLayer layer, String name, boolean hidden, List<Content> contents,
            TransformData transform) {
        // The transform is ignored here, so draw, bounds and path use the parent matrix and alpha
        // as given; Lottie's group applies its transform to all three.
        this.name = name;
        this.hidden = hidden;
        this.contents = contents;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        List<Content> before = new ArrayList<>(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            contents.get(i).setContents(before, contents.subList(0, i));
            before.add(contents.get(i));
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) return;
        for (int i = contents.size() - 1; i >= 0; i--) {
            if (contents.get(i) instanceof DrawingContent) {
                ((DrawingContent) contents.get(i)).draw(canvas, parentMatrix, parentAlpha);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        outBounds.setEmpty();
        for (Content content : contents) {
            if (!(content instanceof DrawingContent)) continue;
            ((DrawingContent) content).getBounds(bounds, parentMatrix, applyParents);
            outBounds.union(bounds);
        }
    }

    @Override
    public Path getPath() {
        path.reset();
        if (hidden) return path;
        for (Content content : contents) {
            if (content instanceof PathContent) path.addPath(((PathContent) content).getPath());
        }
        return path;
    }
}
