/*
 * Changes a view's layout height on every animation frame by linear interpolation between the two
 * heights.
 */
package com.example.ligup.ligup.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one pixel size to another.
 */
public class ResizeAnimation extends Animation {
    private final View view;
    private final float fromHeight;
    private final float toHeight;

    public ResizeAnimation(View view, float fromHeight, float toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 at interpolatedTime 0.5 gives 200. The cast truncates, so 0.75
        // of the way from 100 to 101 gives 100.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
