/*
 * Stand-in for the Lottie animation library's ShapeStroke model: cap type 1 butt, 2 round, else
 * square; join type 1 miter, 2 round, 3 bevel.
 */
package model;

import java.util.List;

import animatable.AnimatableValue;

public class StrokeModel {
    public String name;
    public boolean hidden;
    public int capType;
    public int joinType;
    public float miterLimit;
    public AnimatableValue<Integer, Integer> opacity;
    public AnimatableValue<Float, Float> width;
    public List<AnimatableValue<Float, Float>> dashPattern;
    public AnimatableValue<Float, Float> dashOffset;
    public AnimatableValue<Integer, Integer> color;
}
