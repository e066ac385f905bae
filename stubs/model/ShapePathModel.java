/*
 * Stand-in for the Lottie animation library's shape model as the shape content reads it.
 */
package model;

import android.graphics.Path;

import animatable.AnimatableValue;

public class ShapePathModel {
    public boolean hidden;
    public AnimatableValue<?, Path> shapePath;
}
