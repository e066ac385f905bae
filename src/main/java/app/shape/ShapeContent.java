/*
 * Supplies a shape's outline as an android Path that stays cached until something it depends on
 * changes. The constructor registers the keyframe animation with the layer and listens to it.
 * setContents picks the trim paths that come before this shape. getPath rebuilds the path only
 * while pathValid is false and applies those trims to it.
 */
package app.shape;

import android.graphics.Path;

import animation.BaseKeyframeAnimation;
import animation.ShapeKeyframeAnimation;
import core.AnimatedDrawable;
import layers.BaseLayer;
import model.ShapePathModel;

import java.util.List;

public final class ShapeContent implements PathContent, BaseKeyframeAnimation.AnimationListener {
    public final boolean hidden;
    public final AnimatedDrawable lottieDrawable;
    public final ShapeKeyframeAnimation shapePath;
    public final Path path = new Path();
    public final CompoundTrimPathContent trimPaths = new CompoundTrimPathContent();
    // true while the cached path is up to date
    public boolean pathValid;

    public ShapeContent(AnimatedDrawable lottieDrawable, BaseLayer layer, ShapePathModel shape) {
        hidden = shape.hidden;
        this.lottieDrawable = lottieDrawable;
        shapePath = (ShapeKeyframeAnimation) shape.shapePath.createAnimation();
        layer.addAnimation(shapePath);
        shapePath.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // Clearing the flag makes the next getPath rebuild the path, and invalidateSelf asks the
        // drawable to redraw so the new outline shows.
        pathValid = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (!(content instanceof TrimPathContent)) {
                continue;
            }
            TrimPathContent trimPath = (TrimPathContent) content;
            if (trimPath.type != 1) {
                continue;
            }
            // This object is also registered on each kept trim path, so a change to a trim
            // invalidates the cached path just as a shape change does.
            trimPaths.contents.add(trimPath);
            trimPath.addListener(this);
        }
    }

    @Override
    public Path getPath() {
        if (pathValid) {
            return path;
        }
        // The path is reset first, so a hidden shape yields an empty path that is still cached as
        // valid.
        path.reset();

        if (hidden) {
            pathValid = true;
            return path;
        }

        path.set(shapePath.getValue());
        // EVEN_ODD fill makes overlapping sub-paths leave holes where they cross.
        path.setFillType(Path.FillType.EVEN_ODD);
        trimPaths.apply(path);

        pathValid = true;
        return path;
    }
}
