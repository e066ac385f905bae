package app.shape;

import android.graphics.Path;

import animation.BaseKeyframeAnimation;
import animation.ShapeKeyframeAnimation;
import core.AnimatedDrawable;
import layers.BaseLayer;
import model.ShapePathModel;

import java.util.List;

public final class MergePathsContent implements PathContent, BaseKeyframeAnimation.AnimationListener {
    public final boolean merge;
    public final AnimatedDrawable lottieDrawable;
    public final ShapeKeyframeAnimation shapePath;
    public final Path path = new Path();
    public final CompoundTrimPathContent mergeHelper = new CompoundTrimPathContent();
    // true while the cached path is up to date
    public boolean pathDirty;

    public MergePathsContent(AnimatedDrawable lottieDrawable, BaseLayer layer, ShapePathModel mergePaths) {
        merge = mergePaths.hidden;
        this.lottieDrawable = lottieDrawable;
        shapePath = (ShapeKeyframeAnimation) mergePaths.shapePath.createAnimation();
        layer.addAnimation(shapePath);
        shapePath.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        pathDirty = false;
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
            ((List) mergeHelper.contents).add(trimPath);
            trimPath.addListener(this);
        }
    }

    @Override
    public Path getPath() {
        if (pathDirty) {
            return path;
        }
        path.reset();

        if (merge) {
            pathDirty = true;
            return path;
        }

        path.set(shapePath.getValue());
        path.setFillType(Path.FillType.EVEN_ODD);
        mergeHelper.apply(path);

        pathDirty = true;
        return path;
    }
}
