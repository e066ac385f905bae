/*
 * Stand-in for the Lottie animation library's LottieDrawable: the drawable its contents ask to
 * redraw (invalidateSelf).
 */
package core;

import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawable extends Drawable {
}
