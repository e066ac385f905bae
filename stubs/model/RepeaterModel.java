/*
 * Stand-in for the Lottie animation library's Repeater model.
 */
package model;

import animatable.AnimatableValue;
import animatable.TransformData;

public class RepeaterModel {
    public String name;
    public boolean hidden;
    public AnimatableValue<Float, Float> copies;
    public AnimatableValue<Float, Float> offset;
    public TransformData transform;
}
