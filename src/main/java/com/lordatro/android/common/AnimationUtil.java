/*
 * Shows or hides a view with a circle that grows from or shrinks to its centre on API 21 and
 * later, and switches visibility at once on older releases. The two methods are independent and
 * share no state.
 */
package com.lordatro.android.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class AnimationUtil {

    public static void makeVisible(final View pView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int cx = pView.getWidth() / 2;
            final int cy = pView.getHeight() / 2;
            // The radius is half the diagonal, so the circle reaches the corners: a 200 by 100
            // view gives hypot(100, 50), about 111.8.
            final float finalRadius = (float) Math.hypot(cx, cy);

            final Animator circularReveal =
                    ViewAnimationUtils.createCircularReveal(pView, cx, cy, 0, finalRadius);

            // The view is made visible before start so that the growing circle is drawn.
            pView.setVisibility(View.VISIBLE);
            circularReveal.start();
        } else {
            pView.setVisibility(View.VISIBLE);
        }
    }

    public static void makeInvisible(final View pView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int cx = pView.getWidth() / 2;
            final int cy = pView.getHeight() / 2;
            final float finalRadius = (float) Math.hypot(cx, cy);

            final Animator circularReveal =
                    ViewAnimationUtils.createCircularReveal(pView, cx, cy, finalRadius, 0);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator pAnimation) {
                    super.onAnimationEnd(pAnimation);
                    // Hiding waits for the animation to end, so the view stays visible while the
                    // circle shrinks.
                    pView.setVisibility(View.INVISIBLE);
                }
            });
            circularReveal.start();
        } else {
            pView.setVisibility(View.INVISIBLE);
        }
    }

}
