/*
 * Expands or collapses a view by animating its layout height with HeightAnimation. When the
 * animation ends, the height goes back to WRAP_CONTENT so that later content changes still resize
 * the view. expand grows the view from 1 px to its measured natural height. collapse shrinks it
 * from its last measured height to 0 and only then sets GONE.
 */
package com.melvonor.melvonor.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows or hides a view by animating its height.
 */
public final class ExpandCollapseUtils {

    private ExpandCollapseUtils() {
    }

    public static void expand(final View view) {
        // Measuring at the parent's exact width with an unbounded height makes getMeasuredHeight
        // the full wrapped height; before the parent is laid out, its width is 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        HeightAnimation animation = new HeightAnimation(view, 1, target);
        animation.setAnimationListener(new EndListener(() -> {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        }));
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        HeightAnimation animation = new HeightAnimation(view, view.getMeasuredHeight(), 0);
        animation.setAnimationListener(new EndListener(() -> {
            // Hiding only after the shrink keeps the view drawn while it closes, and the
            // WRAP_CONTENT reset lets the next expand start from normal layout params.
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.requestLayout();
        }));
        view.startAnimation(animation);
    }

    /**
     * Runs the given step when the animation ends.
     */
    private static final class EndListener implements android.view.animation.Animation.AnimationListener {
        private final Runnable onEnd;

        EndListener(Runnable onEnd) {
            this.onEnd = onEnd;
        }

        @Override
        public void onAnimationStart(android.view.animation.Animation animation) {
        }

        @Override
        public void onAnimationEnd(android.view.animation.Animation animation) {
            onEnd.run();
        }

        @Override
        public void onAnimationRepeat(android.view.animation.Animation animation) {
        }
    }
}
