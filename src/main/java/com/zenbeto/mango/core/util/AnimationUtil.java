/*
 * Static factories for view animations: alpha fades of a caller-given length, and vertical slides
 * lasting 300 ms that are measured in the view's own height.
 */
package com.zenbeto.mango.core.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Canned animations: fade out, fade in, slide up into place, slide down out of view.
 */
public class AnimationUtil {
    private static final long MOVE_DURATION = 300;

    public static Animation AlphaMiss(long duration) {
        Animation a = new AlphaAnimation(1f, 0f);
        a.setDuration(duration);
        // Fill-after keeps the view transparent once the fade ends. The fade-in needs none,
        // because its end alpha of 1 is the view's normal look.
        a.setFillAfter(true);
        return a;
    }

    public static Animation AlphaShow(long duration) {
        Animation a = new AlphaAnimation(0f, 1f);
        a.setDuration(duration);
        return a;
    }

    public static Animation moveToViewLocation() {
        // Y runs from 1 to 0 times the view's height, so the view starts one full height below its
        // place and rises into it.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(MOVE_DURATION);
        return a;
    }

    public static Animation moveToViewBottom() {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        a.setDuration(MOVE_DURATION);
        return a;
    }
}
