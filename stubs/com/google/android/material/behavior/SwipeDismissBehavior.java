/*
 * Stand-in for Material's SwipeDismissBehavior, as far as the app sets it up: the swipe distances
 * (fractions of the view's width) over which the view fades, and the swipe direction.
 */
package com.google.android.material.behavior;

/**
 * Fields only; Material's class handles swipes.
 */
public class SwipeDismissBehavior {
    public float alphaStartSwipeDistance;
    public float alphaEndSwipeDistance;
    public int swipeDirection;
}
