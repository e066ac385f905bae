/*
 * Stand-in for the Lottie animation library's ShapeTrimPath model: type 1 trims simultaneously,
 * start/end/offset in percent.
 */
package model;

import animatable.AnimatableValue;

public class TrimPathModel {
    public boolean hidden;
    public int type;
    public AnimatableValue<Float, Float> start;
    public AnimatableValue<Float, Float> end;
    public AnimatableValue<Float, Float> offset;
}
