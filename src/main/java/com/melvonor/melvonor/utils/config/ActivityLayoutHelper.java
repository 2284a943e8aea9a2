/*
 * Reshapes the collapsing app bar when the drawer switches screens, using the app bar, content
 * container and tab container taken from either activity type. The number of children in the
 * collapsing toolbar picks the case. With three or more, leading children are removed until two
 * remain, the tabs are shown and the content is pinned with zero parallax. With two, only the
 * scroll flags, tab visibility and height change. Every handled case ends with the standard
 * collapsing height.
 */
package com.melvonor.melvonor.utils.config;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.utils.BannerPager;
import com.melvonor.appschov2.essec.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ActivityLayoutHelper {
    public static void adjustToolbarLayout(final Activity activity, final int itemId) {
        AppBarLayout appBarLayout;

        ViewGroup contentContainer, tabContainer;

        if (activity instanceof PrivateActivity) {
            final PrivateActivity privateActivity = (PrivateActivity) activity;

            appBarLayout = privateActivity.getAppBarLayout();
            contentContainer = privateActivity.getContentContainer();
            tabContainer =  privateActivity.getTabContainer();
        } else {
            // Any activity that is not a PrivateActivity is cast to PublicActivity, so a third
            // activity type fails here with ClassCastException.
            final PublicActivity publicActivity = (PublicActivity) activity;


            appBarLayout = publicActivity.getAppBarLayout();
            contentContainer = publicActivity.getContentContainer();
            tabContainer = publicActivity.getTabContainer();
        }

        final CollapsingToolbarLayout collapsingToolbarLayout = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);

        final Resources resources = activity.getResources();

        // Every screen except planning has its app bar expanded after the platform's long
        // animation time. new Handler() binds to the calling thread's Looper, so this must run on
        // a thread that has one, such as the main thread.
        if (itemId != R.id.nav_planning) {
            new Handler().postDelayed(() -> appBarLayout.setExpanded(true),
                    resources.getInteger(android.R.integer.config_longAnimTime));
        }

        // A layout without the collapsing toolbar, or one with fewer than two children, is left
        // unchanged.
        if (collapsingToolbarLayout != null) {
            // Worked case: with five children the two removals below leave three, and with four
            // they leave two. Unlike the three-child branch, this branch keeps the current scroll
            // flags.
            if ( collapsingToolbarLayout.getChildCount() > 3) {

                tabContainer.getLayoutParams().height =  resources.getDimensionPixelOffset(R.dimen.tab_layout_height_default);
                tabContainer.setVisibility(View.VISIBLE);

                ((CollapsingToolbarLayout.LayoutParams) contentContainer.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                ((CollapsingToolbarLayout.LayoutParams) contentContainer.getLayoutParams()).setParallaxMultiplier(0.0F);

                contentContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAppThemePrimary));

                if (collapsingToolbarLayout.getChildCount() > 1) {
                    // A BannerPager at index 0 gets release() before it is removed; the second
                    // removal below makes no such check.
                    if (collapsingToolbarLayout.getChildAt(0) instanceof BannerPager) {
                        ((BannerPager) collapsingToolbarLayout.getChildAt(0)).release();
                    }

                    collapsingToolbarLayout.removeViewAt(0);
                }

                if (collapsingToolbarLayout.getChildCount() > 1) {
                    collapsingToolbarLayout.removeViewAt(0);
                }

                collapsingToolbarLayout.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.collapsing_toolbar_height);
            } else if (collapsingToolbarLayout.getChildCount() == 3) {
                tabContainer.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.tab_layout_height_default);
                tabContainer.setVisibility(View.VISIBLE);

                ((CollapsingToolbarLayout.LayoutParams) contentContainer.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                ((CollapsingToolbarLayout.LayoutParams) contentContainer.getLayoutParams()).setParallaxMultiplier(0.0F);

                ((AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

                collapsingToolbarLayout.removeViewAt(0);
                collapsingToolbarLayout.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.collapsing_toolbar_height);
            } else if (collapsingToolbarLayout.getChildCount() == 2) {
                final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

                // Setting the params back requests a new layout, so the changed flags take effect.
                collapsingToolbarLayout.setLayoutParams(layoutParams);

                tabContainer.setVisibility(View.VISIBLE);

                collapsingToolbarLayout.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.collapsing_toolbar_height);
            }
        }
    }
}
