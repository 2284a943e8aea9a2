/*
 * Shows one planning section under a calendar pager placed inside the host activity's collapsing
 * app bar, and loads that section's events into a pull-to-refresh layout. newInstance stores the
 * sections and puts the section index and start date into the arguments. onCreateView builds the
 * calendar through setupCalendar and adjustLayout, picks the section and starts the spinner, and
 * onViewCreated asks that section to refresh and load. An app bar offset listener and the menu
 * share the expanded flag: the listener flips it at half the scroll range and sets the planning
 * icon's checked state, while the planning item and the refresh button move the bar and reload.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.appschov2.essec.R;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.melvonor.gouvinb.calendarview.CustomDayView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import retrofit2.Call;

/**
 * The module to show planning information into a calendar type view.
 */
public class PlanningFragment extends Fragment {
    private AppBarLayout appBarLayout;
    /**
     * Kept so onDestroyView removes the same listener instance that setupCalendar added.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    /**
     * Created in setupCalendar, but replaced in adjustLayout by a pager already sitting first in
     * the collapsing toolbar.
     */
    private CalendarPickerViewPager calendarPager;
    /**
     * The last call returned by load; each load is given the previous one, and its return value
     * replaces it.
     */
    private Call planningCall;
    private Toolbar toolbar;
    private Toolbar toolbarWrapper;
    /**
     * Action bar height in pixels, read in setupCalendar before adjustLayout uses it for the
     * wrapper height, insets and margins.
     */
    private int toolbarHeight;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Set by newInstance through setSections; onCreate falls back to an empty list when it is
     * still null.
     */
    private ArrayList<Endpoint<?>> sections;
    private SwipeRefreshLayout refreshLayout;
    private Config config;
    private View rootView;
    /**
     * Section at the index from the arguments; it must be a PlanningEndpoint, since onCreateView
     * casts it.
     */
    private PlanningEndpoint daySection;
    /**
     * True while the app bar is at most half scrolled away; written only by the offset listener.
     */
    private boolean expanded;
    /**
     * Null until onCreateOptionsMenu runs; the offset listener reads it.
     */
    private Menu menu;

    /**
     * With a total scroll range of 600, an offset of -350 is past 300, so an expanded state flips
     * to false and the icon loses state_checked; at -300 or closer to 0 it flips back to true and
     * gets state_checked. Testing the flag makes each crossing update the icon once.
     */
    private AppBarLayout.OnOffsetChangedListener createOffsetListener() {
        return (appBarLayout, verticalOffset) -> {
            //  Vertical offset == 0 indicates appBar is fully expanded.
            try {
                // menu is null before onCreateOptionsMenu, so this throws then; the catch swallows
                // that and any other NullPointerException in the block, leaving expanded
                // unchanged.
                if (menu.findItem(R.id.action_planning) != null) {
                    if (Math.abs(verticalOffset) > appBarLayout.getTotalScrollRange() / 2 && expanded) {
                        expanded = false;
                        menu.findItem(R.id.action_planning).getIcon().setState(new int[]{-android.R.attr.state_checked});
                    } else if (Math.abs(verticalOffset) <= appBarLayout.getTotalScrollRange() / 2 && !expanded) {
                        expanded = true;
                        menu.findItem(R.id.action_planning).getIcon().setState(new int[]{android.R.attr.state_checked});
                    }
                }
            } catch (NullPointerException npe) {
                // Do nothing.
            }
        };
    }

    /**
     * The planning action asks for the opposite of expanded; the offset listener then sets expanded
     * and the icon. Every item, this one included, still reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_planning) {
            appBarLayout.setExpanded(!expanded, true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clear the toolbar subtitle.
        if (null != toolbar) {
            toolbar.setSubtitle(null);
        }

        // Without newInstance, sections is null here; an empty list makes the lookup in
        // onCreateView throw IndexOutOfBoundsException, which is caught, rather than a
        // NullPointerException.
        if (sections == null) {
            sections = new ArrayList<>();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop listening for app bar offset changes.
        if (null != collapsingToolbar && null != toolbar) {
            // The app bar belongs to the activity and outlives this view, so the listener added in
            // setupCalendar is taken off it here.
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }

        if (null != toolbar) {
            // setupCalendar configured this toolbar with setupToolbarWithContext; here it is
            // passed back through setupToolbar.
            FragmentNavigator fragmentNavigator = new FragmentNavigator();
            fragmentNavigator.setupToolbar(toolbar);
        }

        if (null != refreshLayout) {
            refreshLayout.removeAllViews();
        }

        // The snackbar is a static field of PlanningEndpoint, shared across instances, so
        // whichever one is showing is dismissed.
        if (null != PlanningEndpoint.currentSnackbar) {
            PlanningEndpoint.currentSnackbar.dismiss();
        }
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param sections The sections that will be exposed into this fragment.
     * @param selectedSection The section to be loaded by default.
     * @return A new instance of fragment PlanningFragment.
     */
    public static PlanningFragment newInstance(ArrayList<Endpoint<?>> sections, int selectedSection) {
        // Passes an empty date string, which onCreateView hands to setSelectedDate as is.
        return newInstance(sections, selectedSection, "");
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param sections        The sections that will be exposed into this fragment.
     * @param selectedSection The section to be loaded by default.
     * @param selectedDate    The date to be active by default.
     * @return A new instance of fragment PlanningFragment.
     */
    public static PlanningFragment newInstance(ArrayList<Endpoint<?>> sections, int selectedSection, String selectedDate) {
        PlanningFragment fragment = new PlanningFragment();

        // Sections live in a field, not in the arguments Bundle, so only the index and date are
        // kept in the arguments if the system recreates the fragment.
        fragment.setSections(sections);

        Bundle args = new Bundle();
        // Read back in onCreateView, where section_number defaults to 0 and day_selected to an
        // empty string.
        args.putInt("section_number", selectedSection);
        args.putString("day_selected", selectedDate);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host must be an AppCompatActivity with a support action bar and a PrivateActivity whose
     * app bar holds the collapsing_toolbar_layout, toolbar and toolbar_wrapper views, or the casts
     * and lookups below fail.
     */
    private void setupCalendar(Context context) {
        // Generate the calendar.
        Calendar nextYear = Calendar.getInstance();
        // The range runs from one month back to 11 months ahead: called on 15 March it covers 15
        // February to 15 February of the next year.
        nextYear.add(Calendar.MONTH, 11);

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);

        // Initialize the planning toolbar to be able to adjust its size.
        toolbarHeight = ((AppCompatActivity) context).getSupportActionBar()
                .getHeight();
        appBarLayout = ((PrivateActivity) getActivity()).getAppBarLayout();
        collapsingToolbar = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);
        toolbar = collapsingToolbar.findViewById(R.id.toolbar);
        FragmentNavigator fragmentNavigator = new FragmentNavigator();
        fragmentNavigator.setupToolbarWithContext(context, toolbar);

        toolbarWrapper = collapsingToolbar.findViewById(R.id.toolbar_wrapper);
        // Create the calendar and apply some style and selected dates.
        calendarPager = new CalendarPickerViewPager(context, null);
        // Stays hidden until adjustLayout has collapsed the bar.
        calendarPager.setVisibility(View.GONE);
        calendarPager.setBackgroundColor(Color.TRANSPARENT);
        calendarPager.setDecorators(Collections.singletonList(new CalendarDayDecorator(getContext())));
        calendarPager.setCustomDayView(new CustomDayView());

        // Initialize the calendar dates.
        CalendarPickerViewPager.Initializer initializeSelection = calendarPager.init(lastMonth.getTime(), nextYear.getTime());
        initializeSelection.withSelectionMode(CalendarPickerViewPager.SelectionMode.SINGLE);
        initializeSelection.withSelectedDate(new Date());

        // The listener is in place before the bar is expanded here and collapsed in adjustLayout,
        // so it tracks both moves.
        offsetListener = createOffsetListener();
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        appBarLayout.setExpanded(true);

        adjustLayout(context);
    }

    /**
     * Nothing past the wrapper setup happens unless the fragment is added and the toolbar was
     * found.
     */
    private void adjustLayout(Context context) {
        toolbarWrapper.getLayoutParams().height = this.toolbarHeight;
        toolbarWrapper.setVisibility(View.INVISIBLE);
        if (isAdded()) {
            if (null != toolbar) {
                ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
                // A pager left as first child from an earlier view is reused and the new one
                // dropped; otherwise the new one goes in at index 0, drawn beneath the toolbar.
                if (collapsingToolbar.getChildAt(0) instanceof CalendarPickerViewPager) {
                    calendarPager = (CalendarPickerViewPager) collapsingToolbar.getChildAt(0);
                } else {
                    collapsingToolbar.addView(calendarPager, 0);
                }

                // Dynamically sets calendar size by screen proportions depending on the orientation.
                Resources resources = context.getResources();
                // This local Configuration shadows the Config field of the same name.
                Configuration config = resources.getConfiguration();

                // Default size is 40% of the screen height in dp, turned into pixels:
                // screenHeightDp 800 gives 320 dp.
                int dimension = (int) DimensionUtils.dpToPx(resources, (config.screenHeightDp) * 0.40f);

                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) calendarPager.getLayoutParams();
                int screenSize = context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK;
                int inset;
                // XLARGE example with dimension 960 and toolbarHeight 168: inset is 56, the
                // collapsing area is 1128 high, and the pager is 904 square with 168 above it and
                // 56 below. Size classes not listed keep whatever height the collapsing toolbar
                // already had.
                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        inset = toolbarHeight / 3;
                        collapsingToolbar.getLayoutParams().height = dimension + toolbarHeight;
                        layoutParams.height = dimension - inset;
                        layoutParams.width = dimension - inset;
                        layoutParams.setMargins(0, toolbarHeight, 0, inset);
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Large landscape uses 45% of the width instead, so screenWidthDp 1280
                            // gives 576 dp; the pager keeps full height, is narrowed by the inset
                            // and has no margins.
                            dimension = (int) DimensionUtils.dpToPx(resources, ((resources.getConfiguration()).screenWidthDp) * 0.45f);
                            inset = toolbarHeight / 3;
                            collapsingToolbar.getLayoutParams().height = toolbarHeight + dimension;
                            layoutParams.width = dimension - inset;
                            layoutParams.height = dimension;
                            layoutParams.setMargins(0, 0, 0, 0);
                        } else {
                            inset = toolbarHeight / 3;
                            collapsingToolbar.getLayoutParams().height = dimension + toolbarHeight;
                            layoutParams.height = dimension - inset;
                            layoutParams.width = dimension - inset;
                            layoutParams.setMargins(0, toolbarHeight, 0, inset);
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Small and normal landscape use the full height: with dimension 1000
                            // and toolbarHeight 168, inset is 56, the area is 1168 high and the
                            // pager 776 wide and 1000 high, with 252 above it and 28 below.
                            dimension = (int) DimensionUtils.dpToPx(resources, resources.getConfiguration().screenHeightDp);
                            inset = toolbarHeight / 3;
                            collapsingToolbar.getLayoutParams().height = dimension + toolbarHeight;
                            layoutParams.width = dimension - (toolbarHeight + inset);
                            layoutParams.height = dimension;
                            layoutParams.setMargins(0, (int) (toolbarHeight + (inset * 1.5)), 0, inset / 2);
                        } else {
                            // Portrait adds the full screen width in pixels over the toolbar
                            // height, and the pager sizes itself.
                            dimension = (int) DimensionUtils.dpToPx(resources, (resources.getConfiguration()).screenWidthDp);
                            collapsingToolbar.getLayoutParams().height = dimension + toolbarHeight;
                            layoutParams.width = CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = CollapsingToolbarLayout.LayoutParams.WRAP_CONTENT;
                            layoutParams.setMargins(0, toolbarHeight, 0, 0);
                        }
                        break;
                    default:
                        break;
                }

                // Pinned to the bottom centre and moved at full speed with the bar, while the
                // toolbar stays pinned.
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                layoutParams.setParallaxMultiplier(1.0f);

                ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

                // The flags above let the area scroll off down to the pinned toolbar, come back
                // only collapsed and snap to either end. The bar is then collapsed without
                // animation, undoing the expand from setupCalendar, and the pager appears 375 ms
                // later.
                appBarLayout.setExpanded(false, false);
                calendarPager.postDelayed(() -> calendarPager.setVisibility(View.VISIBLE), 375);
            }
        }
    }

    /**
     * Sets as many planning sections as required.
     *
     * @param sections The array containing all the sections exposed by the planning module.
     */
    public void setSections(ArrayList<Endpoint<?>> sections) {
        this.sections = sections;
    }

    /**
     * When the fragment is not added it returns rootView as is, which is null on a first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Generate the calendar.
        if (isAdded()) {
            // This runs on the main thread, so runOnUiThread calls setupCalendar at once, before
            // the layout is inflated.
            getActivity().runOnUiThread(() -> setupCalendar(getContext()));

            this.setRetainInstance(false);
            rootView = inflater.inflate(R.layout.fragment_planning, container, false);

            int sectionNumber = getArguments().getInt("section_number", 0);

            try {
                // Only an out-of-range index is caught; refreshLayout then stays unset, so
                // onViewCreated skips loading.
                daySection = (PlanningEndpoint) sections.get(sectionNumber);
                daySection.setSelectedDate(getArguments().getString("day_selected", ""));
            } catch (IndexOutOfBoundsException ibe) {
                return rootView;
            }

            // Get the application configuration.
            config = (Config) rootView.getContext().getApplicationContext();

            // The application object must be a Config for the cast above. The colours and spinner
            // are set in a post, and the context check skips them once the fragment has been
            // detached.
            this.refreshLayout = rootView.findViewById(R.id.swipe_to_refresh_planning);
            if (null != this.refreshLayout) {
                this.refreshLayout.post(() -> {
                    if (getContext() != null) {
                        this.refreshLayout.setColorSchemeResources(DimensionUtils.getThemeColor(getContext(), R.attr.colorPrimary), DimensionUtils.getThemeColor(getContext(), R.attr.colorAccent));
                        this.refreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes the host call onCreateOptionsMenu, which stores the menu the offset listener
        // reads.
        setHasOptionsMenu(true);

        // refreshLayout is set only when onCreateView found a section, so this also keeps
        // daySection from being null.
        if (null != this.refreshLayout) {
            daySection.refresh(rootView);
            planningCall = daySection.load(rootView, config, this, planningCall);
        }
    }

    /**
     * Inflates the planning menu, gives the planning item the drawable whose checked state the
     * offset listener switches, and turns the refresh item's action view into a tappable button.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu.
        inflater.inflate(R.menu.menu_private_planning, menu);

        // Set the expand/collapse icon.
        menu.findItem(R.id.action_planning)
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_planning_expand_collapse, getActivity().getTheme()));

        // Set up the refresh button.
        AppCompatImageView refreshButton = ((AppCompatImageView) menu.findItem(R.id.action_planning_refresh).getActionView());

        // The action view must be an AppCompatImageView, and the action bar item background must
        // be a RippleDrawable for the cast below; its ripple is white at alpha 0x26, that is 38 of
        // 255.
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setBackgroundResource(android.R.color.transparent);
        refreshButton.setImageDrawable(menu.findItem(R.id.action_planning_refresh).getIcon());
        refreshButton.setBackgroundResource(R.drawable.abc_action_bar_item_background_material);
        ((RippleDrawable) refreshButton.getBackground()).setColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled}}, new int[]{0x26FFFFFF}));
        refreshButton.setClickable(true);
        refreshButton.setLongClickable(true);

        // Set a toast with tooltips for the refresh button for extra usability.
        refreshButton.setOnLongClickListener(param -> {
            // A long press shows the item title as a toast offset 52 dp from the top end corner,
            // then a short vibration.
            Toast toast = android.widget.Toast.makeText(getContext(), menu.findItem(R.id.action_planning_refresh).getTitle(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.END, (int) DimensionUtils.dpToPx(getResources(),52), (int) DimensionUtils.dpToPx(getResources(),52));
            toast.show();
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect needs API 26; older versions take the duration directly. The
                // pulse lasts the platform's short animation time in ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
                }
            }
            return true;
        });

        // Set a custom on click event to force a planning refresh.
        refreshButton.setOnClickListener(view -> {
            // Stops any spin still running so the new full turn starts from 0.
            refreshButton.clearAnimation();
            // Relative to itself, 0.5, 0.5 pivots on the button's centre.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(getContext().getResources().getInteger(android.R.integer.config_longAnimTime));

            refreshButton.startAnimation(rotateAnimation);

            // The spinner starts at once, but the load waits three times config_longAnimTime: if
            // that is 500 ms, it starts after 1500 ms.
            this.refreshLayout.setEnabled(true);
            this.refreshLayout.setRefreshing(true);

            Handler handler = new Handler();
            handler.postDelayed(() -> planningCall = daySection.load(rootView, config, PlanningFragment.this, planningCall),
                    getContext().getResources().getInteger(android.R.integer.config_longAnimTime) * 3);
        });

        // Save the menu object for reference.
        this.menu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }
}
