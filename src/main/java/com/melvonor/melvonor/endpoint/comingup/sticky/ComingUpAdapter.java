/*
 * Shows planning entries as cards in a RecyclerView, optionally preceded by one status row at
 * adapter position 0 that carries the last-update or failure text. A nonzero headerOffset counts
 * that extra row and shifts every entry down by one, so onBindViewHolder subtracts one before
 * indexing items, while getItemViewType decides from the offset which kind of status row position
 * 0 is. Entry rows show locations, summary, and start and end times parsed from the response's
 * timestamp format. Tapping a card fills an intent through putDetailExtras and opens
 * PlanningDetailActivity after the crossfade in animateToDetail. Item ids are positions, which
 * gives the stable ids the sticky-header builder insists on.
 */
package com.melvonor.melvonor.endpoint.comingup.sticky;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.planning.PlanningDetailActivity;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.EndpointUtils;
import com.melvonor.melvonor.utils.offline.FailureViewHolder;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

public class ComingUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // formats used by the planning response
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    /**
     * Both formatters are shared fields reused on every bind; putDetailExtras makes its own copies
     * because it changes a formatter's time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Zero means no status row; any other value adds one row at position 0. The two-argument
     * constructor leaves it at zero.
     */
    private Integer headerOffset = 0;
    private Context context;
    private List<PlanningResponse> items;
    /**
     * Status text: the update timestamp reformatted as day and short month, or the raw string when
     * it does not parse. It stays null with the two-argument constructor.
     */
    private String updatedText;

    /**
     * Time of the last accepted card click. It starts at construction time, so a tap within 500 ms
     * of creating the adapter is ignored as well.
     */
    private long lastClickTime = System.currentTimeMillis();

    //construtor
    public ComingUpAdapter(List<PlanningResponse> mList, Integer headerOffset,String updated,Context context) {
        this.items = mList;
        this.headerOffset = headerOffset;
        try{
            // Parsing needs the full date, time and numeric zone offset; formatting then uses the
            // device's default zone, so the day shown can differ from the source day near
            // midnight.
            Date updatedDate = fullDateFormat.parse(updated);
            this.updatedText = new SimpleDateFormat("d MMM", Locale.getDefault()).format(updatedDate);
        }catch(ParseException e){
            this.updatedText = updated;
        }
        this.context = context;
        // enable stable ids
        setHasStableIds(true);
    }

    //construtor
    public ComingUpAdapter(List<PlanningResponse> mList, Context context) {
        this.items = mList;
        this.context = context;
        // enable stable ids
        setHasStableIds(true);
    }

    // creates the view holder for the given view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both status row types inflate the same failure card layout and holder; they differ only
        // in the text bound later.
        if (viewType == DimensionUtils.TYPE_UPDATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new FailureViewHolder(view);
        } else if (viewType == DimensionUtils.TYPE_FAILURE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new FailureViewHolder(view);
        } else {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comingup_item, parent, false);
            return new ComingUpViewHolder(mView);
        }
    }

    // binds the data of the given position to the view holder
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int positionNumber) {
        if (getItemViewType(positionNumber) == DimensionUtils.TYPE_ITEM) {
            // With a status row present, adapter position p shows items.get(p - 1), e.g. position
            // 3 shows the third list entry.
            if (headerOffset != 0)
                positionNumber -= 1;

            ComingUpViewHolder comingUpHolder = (ComingUpViewHolder) holder;
            
            StringBuilder loc = new StringBuilder();
            // check if locations exist and are not empty
            if (!items.get(positionNumber).getLocations().isEmpty()){
                // The trailing separator is cut after the loop, e.g. locations A and B give "A, B,
                // " and then "A, B".
                for (String current : items.get(positionNumber).getLocations()) {
                    // build locations string
                    loc.append(current);
                    loc.append(", ");
                }
                // delete last 2 characters(, ) with StringBuilder
                comingUpHolder.getPlaceView().setText(loc.substring(0, loc.length() - 2));
            } else {
                // Cleared explicitly because the holder may be recycled from a row that had
                // locations.
                comingUpHolder.getPlaceView().setText("");
            }

            //load title,start,end
            comingUpHolder.getTitleView().setText(items.get(positionNumber).getSummary());

            // convert date strings into time strings
            try {
                // Start and end are shown as HH:mm in the device zone. If either fails to parse,
                // both time views are cleared.
                Date startDate = fullDateFormat.parse(items.get(positionNumber).getDtstart());
                String startTime = timeFormat.format(startDate);
                Date endDate = fullDateFormat.parse(items.get(positionNumber).getDtend());
                String endTime = timeFormat.format(endDate);

                comingUpHolder.getStartView().setText(startTime);
                comingUpHolder.getEndView().setText(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
                comingUpHolder.getStartView().setText("");
                comingUpHolder.getEndView().setText("");
            }

            // Final copy of the list index for the click lambda; the listener reads the entry
            // chosen at this bind, and a later bind replaces the listener.
            final int itemPosition = positionNumber;
            /*
             * listener of click item
             */
            comingUpHolder.getCard().setOnClickListener(view -> {
                long clickTime = System.currentTimeMillis();
                // Taps less than 500 ms after the last accepted one are dropped; rejected taps do
                // not move lastClickTime, so the window is measured from the last tap that opened
                // a detail screen.
                if (clickTime - lastClickTime < 500L) {
                    return;
                }
                // send countly event if enabled
                if (new DefaultContextHandler().isEnabled(context)) {
                    // The analytics event is recorded only when DefaultContextHandler reports
                    // enabled for the adapter's context.
                    Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_dashboard_planning_details));
                }
                lastClickTime = clickTime;
                // orientation passed to the detail screen: 1 portrait, 2 landscape, 0 otherwise
                int orientation = 0;
                if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    orientation = 1;
                else if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    orientation = 2;

                Intent intent = new Intent(view.getContext(), PlanningDetailActivity.class);
                putDetailExtras(intent, items.get(itemPosition), view.getContext());
                intent.putExtra("orientation", orientation);
                intent.putExtra("title_window", view.getContext().getString(R.string.details));
                intent.putExtra("holder", false);
                // The application object must be a Config for this cast to succeed; the campus
                // icon it returns for the entry's campus is the drawable faded in over the card
                // before the detail screen starts.
                animateToDetail(comingUpHolder.getCard(), intent, ContextCompat.getDrawable(view.getContext().getApplicationContext(), ((Config) view.getContext().getApplicationContext()).getCampusIcon(items.get(itemPosition).getCampus().getId())));
            });
        } else if (getItemViewType(positionNumber) == DimensionUtils.TYPE_UPDATE) {
            FailureViewHolder updateHolder = (FailureViewHolder) holder;
            updateHolder.getMessageView().setText(updatedText);
        } else {
            // Failure in the request
            FailureViewHolder failureHolder = (FailureViewHolder) holder;

            String failStr;
            // check if the text field already contains the last update string
            if (updatedText.contains(context.getString(R.string.last_update))){
                failStr = updatedText;
            }else{
                if(!NetworkUtils.isConnected(context)){
                    String lastUpdated = "\n"+context.getText(R.string.last_update)+" "+updatedText;
                    failStr = context.getString(R.string.no_internet_text,lastUpdated);
                }else{
                    failStr = context.getText(R.string.last_update)+" "+updatedText;
                }
            }
            failureHolder.getMessageView().setText(failStr);
        }
    }

    /**
     * method to setup detail data
     *
     * @param intent intent to set data
     * @param put    object containing data
     * @param c      context
     */
    private void putDetailExtras(Intent intent, PlanningResponse put, Context c) {
        // TEACHERS, LOCATIONS, TIMEZONE and BACKGROUND_COLOR are added only under the conditions
        // below, so an intent may lack any of them.
        intent.putExtra("title", put.getSummary());
        intent.putExtra("DESCRIPTION", put.getDescription());

        // setup the formats
        final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        final SimpleDateFormat prettyDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // parse the dates into the correct format
        try {
            // TIME holds the long start date, a line break, then start and end as HH:mm, all in
            // the device zone because this runs before the zone change below. On a parse failure
            // the raw strings fill the same layout.
            intent.putExtra("TIME", prettyDateFormat.format(fullDateFormat.parse(put.getDtstart())) + "\n" + timeFormat.format(fullDateFormat.parse(put.getDtstart())) + " - " + timeFormat.format(fullDateFormat.parse(put.getDtend())));
        } catch (ParseException e) {
            intent.putExtra("TIME", put.getDtstart() + "\n" + put.getDtstart() + " - " + put.getDtend());
        }

        try {
            // From here timeFormat renders in the entry's own zone; TimeZone.getTimeZone falls
            // back to GMT for an id it does not know. The caution message quoting the start time
            // in that zone is added only when EndpointUtils.isValidTimezone rejects the zone.
            timeFormat.setTimeZone(TimeZone.getTimeZone(put.getTimezone()));
            String time = timeFormat.format(fullDateFormat.parse(put.getDtstart()));
            if (!EndpointUtils.isValidTimezone(put.getTimezone()))
                intent.putExtra("TIMEZONE", c.getString(R.string.caution_msg, time));
        } catch (ParseException e) {
            // On a parse failure TIMEZONE is set whatever the zone, to the raw start, a tab, then
            // start and end.
            intent.putExtra("TIMEZONE", put.getDtstart() + "\t" + put.getDtstart() + " - " + put.getDtend());
        }

        // check if there are teachers to show
        if (!put.getTeachers().isEmpty()) {
            // Teachers are joined the same way as locations, e.g. X and Y give "X, Y".
            StringBuilder b = new StringBuilder();
            // build teachers string
            for (String current : put.getTeachers()) {
                b.append(current);
                b.append(", ");
            }
            // delete last 2 characters(, ) with StringBuilder
            intent.putExtra("TEACHERS", b.substring(0, b.length() - 2));
        }

        // check if there are locations to show
        if (!put.getLocations().isEmpty()) {
            StringBuilder b = new StringBuilder();
            // build locations string
            for (String current : put.getLocations()){
                b.append(current);
                b.append(", ");
            }
            // delete last 2 characters(, ) with StringBuilder
            intent.putExtra("LOCATIONS", b.substring(0, b.length() - 2));
        }

        intent.putExtra("CAMPUS_ID", put.getCampus().getId());
        intent.putExtra("CAMPUS_NAME", put.getCampus().getName());

        intent.putExtra("SYLLABUS", put.getUrls().getSyllabus());
        intent.putExtra("WEBSITE", put.getUrls().getWebsite());
        intent.putExtra("MATERIALS", put.getUrls().getMaterials());

        // BACKGROUND_COLOR is added only when normalizeColor returns a non-empty string.
        String color = DimensionUtils.normalizeColor(put.getColor());
        if (!color.isEmpty())
            intent.putExtra("BACKGROUND_COLOR", color);
    }

    // returns the view type of the given position
    @Override
    public int getItemViewType(int position) {
        // With an update offset, only position 0 reports TYPE_UPDATE. With the failure offset, only
        // position 0 reports TYPE_FAILURE.
        if ((headerOffset.equals(DimensionUtils.OFFSET_UPDATE) || headerOffset.equals(DimensionUtils.OFFSET_UPDATE_ALT)) && position == 0) {
            return DimensionUtils.TYPE_UPDATE;
        } else if (headerOffset.equals(DimensionUtils.OFFSET_FAILURE) && position == 0) {
            return DimensionUtils.TYPE_FAILURE;
        }
        return DimensionUtils.TYPE_ITEM;
    }

    // returns the number of rows, including the header row if any
    @Override
    public int getItemCount() {
        if (headerOffset == 0) {
            return items.size();
        }
        // Any nonzero offset counts one extra row, matching the shift in onBindViewHolder; e.g. 5
        // entries with a status row give 6 rows.
        return items.size() + 1;
    }

    /**
     * Method to animante image view
     *
     * @param view   view to animate
     * @param intent intent containing data to detail
     */
    private void animateToDetail(final View view, final Intent intent, Drawable drawable) {
        // The card must contain the image_planning view. Its drawable becomes a crossfade from the
        // card's background to the campus icon over the medium animation time. The activity starts
        // after the short animation time, with a shared-element transition pairing the card with
        // the transition name string, and the card's context must be an AppCompatActivity for that
        // cast. After a further long animation time the image is cleared so the card looks normal
        // again.
        final AppCompatImageView imageView = view.findViewById(R.id.image_planning);
        imageView.setImageDrawable(new TransitionDrawable(new Drawable[]{view.getBackground(), drawable}));
        ((TransitionDrawable) imageView.getDrawable()).startTransition(view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        view.postDelayed(() -> {
            view.getContext().startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((androidx.appcompat.app.AppCompatActivity) view.getContext(), Pair.create(view, view.getContext().getString(R.string.animation_scrolling_activity_img))).toBundle());
            view.postDelayed(() -> imageView.setImageDrawable(null), view.getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
        }, view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    // the item id is the adapter position
    @Override
    public long getItemId(int position) {
        // A holder's item id is therefore its position; StickyHeaderHelper uses it as the height
        // cache key.
        return position;
    }

}
