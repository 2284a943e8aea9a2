package com.melvonor.gouvinb.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Timeline of one day: a row per hour and a cell per event, inflated from the event layout and
 * placed from the event's start to its end on the reference day (parts on other days are cut off).
 * Events that overlap get their own column. Each cell is tagged with its {@link DayViewEvent},
 * shows the title in {@code android.R.id.text1} and the content in {@code android.R.id.text2} when
 * the layout has them, and passes taps to the cell click listener.
 */
public class DayView extends NestedScrollView {

    private static final long MINUTE = 60 * 1000;

    private final int hourHeight;
    private final LinearLayout columns;
    private final List<View> cells = new ArrayList<>();
    @LayoutRes
    private int layoutEvent;
    private Calendar dateReference = Calendar.getInstance();
    private Collection<DayViewEvent> events = new ArrayList<>();
    private View.OnClickListener onCellClickListener;
    private int pendingScrollY = -1;

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        hourHeight = (int) (60 * density);
        int labelWidth = (int) (56 * density);

        FrameLayout day = new FrameLayout(context);
        addView(day, new LayoutParams(LayoutParams.MATCH_PARENT, 24 * hourHeight));
        for (int hour = 0; hour < 24; hour++) {
            TextView label = new TextView(context);
            label.setText(String.format(Locale.getDefault(), "%02d:00", hour));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setPadding((int) (8 * density), 0, 0, 0);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(labelWidth, hourHeight);
            labelParams.topMargin = hour * hourHeight;
            day.addView(label, labelParams);

            View line = new View(context);
            line.setBackgroundColor(0x1F000000);
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
            lineParams.topMargin = hour * hourHeight;
            lineParams.leftMargin = labelWidth;
            day.addView(line, lineParams);
        }
        columns = new LinearLayout(context);
        FrameLayout.LayoutParams columnsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        columnsParams.leftMargin = labelWidth;
        day.addView(columns, columnsParams);
    }

    /**
     * The layout inflated for each event cell.
     */
    public void setLayoutEvent(@LayoutRes int layoutEvent) {
        this.layoutEvent = layoutEvent;
    }

    /**
     * The day shown; set it before the events.
     */
    public void setDateReference(Date dateReference) {
        this.dateReference = Calendar.getInstance();
        this.dateReference.setTime(dateReference);
    }

    public Calendar getDateReference() {
        return dateReference;
    }

    public Collection<DayViewEvent> getDayViewEvents() {
        return events;
    }

    /**
     * Replaces the cells with one per event.
     */
    public void setEvents(Collection<DayViewEvent> events) {
        this.events = events;
        columns.removeAllViews();
        cells.clear();

        Calendar dayStart = (Calendar) dateReference.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DAY_OF_MONTH, 1);

        List<DayViewEvent> sorted = new ArrayList<>(events);
        Collections.sort(sorted, (first, second) -> first.getDateStart().compareTo(second.getDateStart()));
        // End time of the last cell placed in each column.
        List<Long> columnEnds = new ArrayList<>();
        for (DayViewEvent event : sorted) {
            long start = Math.max(event.getDateStart().getTimeInMillis(), dayStart.getTimeInMillis());
            long end = Math.min(event.getDateEnd().getTimeInMillis(), dayEnd.getTimeInMillis());
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > start) {
                column++;
            }
            if (column == columnEnds.size()) {
                columnEnds.add(end);
                columns.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                columnEnds.set(column, end);
            }
            FrameLayout columnView = (FrameLayout) columns.getChildAt(column);

            View cell = LayoutInflater.from(getContext()).inflate(layoutEvent, columnView, false);
            TextView title = cell.findViewById(android.R.id.text1);
            if (title != null) {
                title.setText(event.getTitle());
            }
            TextView content = cell.findViewById(android.R.id.text2);
            if (content != null) {
                content.setText(event.getContent());
            }
            cell.setTag(event);
            cell.setOnClickListener(onCellClickListener);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.max(hourHeight / 4, (int) ((end - start) / MINUTE * hourHeight / 60)));
            params.topMargin = (int) ((start - dayStart.getTimeInMillis()) / MINUTE * hourHeight / 60);
            columnView.addView(cell, params);
            cells.add(cell);
        }
    }

    /**
     * Called with the tapped cell, whose tag is its {@link DayViewEvent}.
     */
    public void setOnCellClickListener(View.OnClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
        for (View cell : cells) {
            cell.setOnClickListener(onCellClickListener);
        }
    }

    /**
     * Scrolls the hour of this time to the top.
     */
    public void scrollTo(Calendar time) {
        int y = time.get(Calendar.HOUR_OF_DAY) * hourHeight;
        if (isLaidOut()) {
            smoothScrollTo(0, y);
        } else {
            pendingScrollY = y;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollY >= 0) {
            scrollTo(0, pendingScrollY);
            pendingScrollY = -1;
        }
    }
}
