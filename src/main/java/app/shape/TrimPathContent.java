/*
 * Holds the start, end and offset animations of a trim path and passes their changes on to
 * listeners added with addListener. It draws nothing and does not react to content ordering, since
 * setContents is empty.
 */
package app.shape;

import java.util.ArrayList;
import java.util.List;

import animation.BaseKeyframeAnimation;
import animation.FloatKeyframeAnimation;
import layers.BaseLayer;
import model.TrimPathModel;

public final class TrimPathContent implements Content, BaseKeyframeAnimation.AnimationListener {
    /**
     * Notified in the order they were added. Duplicates are not filtered, so a listener added
     * twice is called twice.
     */
    public final ArrayList<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
    public final FloatKeyframeAnimation start;
    public final FloatKeyframeAnimation end;
    public final FloatKeyframeAnimation offset;
    public final boolean hidden;
    public final int type;

    /**
     * Each animation is registered on the layer so it advances with it, and this object listens to
     * all three.
     */
    public TrimPathContent(BaseLayer layer, TrimPathModel trimPath) {
        hidden = trimPath.hidden;
        type = trimPath.type;
        start = (FloatKeyframeAnimation) trimPath.start.createAnimation();
        end = (FloatKeyframeAnimation) trimPath.end.createAnimation();
        offset = (FloatKeyframeAnimation) trimPath.offset.createAnimation();
        layer.addAnimation(start);
        layer.addAnimation(end);
        layer.addAnimation(offset);
        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    }

    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }
}
