/*
 * Holds the views of one job row, looked up once in the constructor, and makes the whole row
 * clickable. The adapter writes each item's link into the title view's tag while binding. The
 * click listener reads that tag, records an analytics event when enabled, and opens the link in a
 * Custom Tab styled with the app's theme colors.
 */
package com.melvonor.melvonor.endpoint.jobteaser.adapter;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.appschov2.essec.R;

import ly.count.android.sdk.Countly;

public class JobteaserViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView titleView;
    private final AppCompatTextView deadlineView;
    private final AppCompatTextView companyView;
    private final AppCompatTextView typeView;
    private final AppCompatTextView positionView;
    private final AppCompatTextView locationView;
    private final AppCompatImageView logoView;

    /**
     * source is captured by the click listener and stays fixed for this holder; it only chooses
     * which analytics event is recorded.
     */
    public JobteaserViewHolder(View itemView, int source) {
        super(itemView);
        titleView = itemView.findViewById(R.id.jobteaser_title);
        deadlineView = itemView.findViewById(R.id.jobteaser_deadline);
        companyView = itemView.findViewById(R.id.jobteaser_company);
        typeView = itemView.findViewById(R.id.jobteaser_type);
        positionView = itemView.findViewById(R.id.jobteaser_position);
        locationView = itemView.findViewById(R.id.jobteaser_location);
        logoView = itemView.findViewById(R.id.jobteaser_logo);

        itemView.setOnClickListener(view -> {
            // Reading the tag at click time, not at construction, gives the link of whichever item
            // is bound now. The cast assumes a String was stored; the adapter stores getLink(),
            // which is never null.
            String href = (String) getTitleView().getTag();
            // An empty link makes the click do nothing: no event and no tab.
            if (!href.isEmpty()) {

                // Countly - Track action
                DefaultContextHandler contextHandler = new DefaultContextHandler();
                // Tracking depends on the context handler; the tab opens whether or not an event
                // is recorded.
                if (contextHandler.isEnabled(view.getContext())) {
                    // source 3: the offer was opened from the dashboard
                    if (source == 3)
                        Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_jobteaser_dashboard_offer));
                    else
                        Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_jobteaser_offers_offer));
                }

                // Builds a Custom Tab with theme toolbar colors, slide animations on entry and
                // exit, a share item, the page title and a toolbar that hides on scroll.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAppThemePrimary));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAppThemeAccent));
                builder.setStartAnimations(itemView.getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                builder.setExitAnimations(itemView.getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
                builder.addDefaultShareMenuItem();
                builder.setShowTitle(true);
                builder.enableUrlBarHiding();
                builder.build().launchUrl(view.getContext(), Uri.parse(href));
            }
        });

    }

    public AppCompatTextView getCompanyView() {
        return companyView;
    }

    public AppCompatTextView getDeadlineView() {
        return deadlineView;
    }

    public AppCompatTextView getLocationView() {
        return locationView;
    }

    public AppCompatImageView getLogoView() {
        return logoView;
    }

    public AppCompatTextView getPositionView() {
        return positionView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public AppCompatTextView getTypeView() {
        return typeView;
    }

}
