/*
 * Feeds a looping banner pager on the dashboard. In each cycle, page 0 is a header row built from
 * the alumni endpoint list and the other pages are single cards from the staff endpoint list. The
 * pager is given a large virtual count, and each virtual position is folded onto a real page by
 * taking it modulo itemCount. Each built page is loaded through its endpoint, and the call a load
 * returns is kept and handed to the next load. On each page selection the indicator dots and the
 * activity title are rebuilt for the real page.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.DashboardAdapter;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.BannerPager;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.RoleEndpoints;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DashboardPagerAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final PublicActivity activity;
    private final Config config;
    private final int virtualCount;
    /**
     * Real page count, pagerCount / 1000. For example, 5000 gives 5 pages: the header plus four
     * cards. A count below 1000 gives 0. cardItems needs at least itemCount - 1 entries, because
     * card pages read index position - 1.
     */
    private final int itemCount;
    private LinearLayoutCompat indicatorLayout;
    private final BannerPager pager;
    private final ArrayList<Endpoint<?>> cardItems;
    private ArrayList<Endpoint<?>> items;

    /**
     * Attached page views keyed by virtual position; instantiateItem adds them and destroyItem
     * removes them.
     */
    protected SparseArray<View> views = new SparseArray<>();

    /**
     * Call returned by the most recent load, passed as previousCall to the next load.
     */
    private Call lastCall;

    public DashboardPagerAdapter(PublicActivity activity, Config config, int pagerCount, BannerPager pager, LinearLayoutCompat indicatorLayout) {
        this.activity = activity;
        this.config = config;
        RoleEndpoints factory = new RoleEndpoints(activity);
        // Alumni endpoints fill the header page, and staff endpoints fill the card pages.
        items = factory.getAlumniEndpoints();
        cardItems = factory.getStaffEndpoints();

        this.pager = pager;
        this.virtualCount = pagerCount;
        this.itemCount = pagerCount / 1000;
        this.indicatorLayout = indicatorLayout;
    }

    @Override
    public int getCount() {
        return virtualCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as stale on notifyDataSetChanged, so pages are destroyed
        // and rebuilt rather than kept.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        // Folds the current virtual item onto a real page. For example, with 5 pages, item 2503
        // gives 3, which is the third card.
        updateIndicators(pager.getCurrentItem() % itemCount, activity);
        pager.setCurrentPage(i, false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int i) {
        // The guard on itemCount avoids a modulo by zero and then uses page 0. For example, i =
        // 1001 with 5 pages gives 1, the first card.
        int position = itemCount > 0 ? i % itemCount : 0;
        View view;
        if (activity != null) {
            // The fragment passed to loads starts as the dashboard fragment at the activity's
            // current pager index. It is then replaced by the first non-null fragment the fragment
            // manager holds, if there is one.
            int currentIndex = activity.getViewPager().getCurrentItem();
            Fragment currentFragment = ((DashboardAdapter) activity.getViewPager().getAdapter()).getItem(currentIndex);
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    currentFragment = fragment;
                    break;
                }
            }

            if (position == 0) { //1er est spécial
                view = View.inflate(container.getContext(), R.layout.row_dashboard, null);
                // With one alumni endpoint, the first item container and the second item title are
                // hidden. With two or fewer, the second item container and its progress bar are
                // also hidden. For example, two endpoints show the first container and second
                // title only.
                view.findViewById(R.id.dashboard_first_item_container).setVisibility(items.size()==1 ? View.GONE : View.VISIBLE );
                view.findViewById(R.id.dashboard_seconde_item_container).setVisibility(items.size()<=2 ? View.GONE : View.VISIBLE );
                view.findViewById(R.id.dashboard_second_item_title).setVisibility(items.size()==1 ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.progressBar_second_item).setVisibility(items.size()<=2 ? View.GONE : View.VISIBLE);
                for (Endpoint<?> item : items
                ) {
                    // The header item is bound through load only. Its refresh would bind the
                    // same header a second time.
                    if (!(item instanceof DashboardHeaderItem))
                        item.refresh(view);
                    // Every endpoint loads into the same row view, and each call returned becomes
                    // the previous call for the next endpoint.
                    this.lastCall = item.load(view, config, currentFragment, lastCall);
                }
            } else {
                view = View.inflate(container.getContext(), R.layout.row_dashboard_card, null);
                RoleEndpoints factory = new RoleEndpoints(view.getContext());
                // Uses position - 1 because page 0 is the header. The tag is the lookup of the
                // card's title.
                view.setTag(factory.lookup((cardItems.get(position-1).getTitle(view.getContext())), view.getContext()));
                // Loads the card into its own view and keeps the returned call for the next page's
                // load.
                this.lastCall = cardItems.get(position - 1).load(view, config, currentFragment, lastCall);
            }
        } else {
            // Without an activity, a bare card layout is returned; it is neither added to the
            // container nor stored in views.
            return View.inflate(container.getContext(), R.layout.row_dashboard_card, null);
        }
        // The view itself is the page key, which isViewFromObject matches by identity and
        // destroyItem removes.
        container.addView(view);
        views.put(i, view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int i, @NonNull Object object) {
        container.removeView((View) object);
        views.remove(i);
    }

    /**
     * Rebuilds all indicator dots on each selection. The title is the dashboard label for page 0
     * and the card's title otherwise.
     */
    private void updateIndicators(int selectedState, final PublicActivity activity) {
        indicatorLayout.removeAllViews();
        if(selectedState == 0){
            activity.setTitle(R.string.action_dashboard);
        } else {
            activity.setTitle(cardItems.get(selectedState-1).getTitle(activity.getApplicationContext()));
        }
        try {
            // Draws one dot per real page: the selected page is fully opaque and the others are at
            // half alpha. For example, page 2 of 5 gives 0.5, 0.5, 1, 0.5, 0.5. Each dot is sized
            // by item_horizontal_margin and has an item_padding_content margin on all four sides.
            for (int i = 0; i < itemCount; i++) {
                ImageView image = new ImageView(activity);
                image.setImageResource(R.drawable.indicator);
                image.setAlpha(i == selectedState ? 1f : 0.5f);
                ViewGroup.MarginLayoutParams params = new LinearLayoutCompat.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.item_horizontal_margin), activity.getResources().getDimensionPixelOffset(R.dimen.item_horizontal_margin));
                params.setMargins(
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content)
                );

                image.setLayoutParams(params);
                indicatorLayout.addView(image);
            }
        } catch (NullPointerException e) {
            // A NullPointerException ends the loop, leaving only the dots added before it.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity check, since instantiateItem returns the page view as its key object.
        return (view == o);
    }

    @Override
    public void onClick(View v) {

    }
}
