/*
 * Builds a horizontal shake for a view: three translations run back to back over 150 ms.
 */
package com.fenterex;

import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public final class ShakeAnimationSet extends AnimationSet {
    public ShakeAnimationSet() {
        // Passing false lets each child animation keep its own interpolator. The start offsets of
        // 0, 30 and 90 ms with durations of 30, 60 and 60 ms chain them without overlap.
        super(false);
        TranslateAnimation left = new TranslateAnimation(0f, -10f, 0f, 0f);
        left.setDuration(30);
        TranslateAnimation center = new TranslateAnimation(0f, 20f, 0f, 0f);
        center.setStartOffset(30);
        center.setDuration(60);
        TranslateAnimation right = new TranslateAnimation(0f, -20f, 0f, 0f);
        right.setStartOffset(90);
        right.setDuration(60);

        addAnimation(left);
        addAnimation(center);
        addAnimation(right);
    }
}
