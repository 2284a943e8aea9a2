package com.melvonor.gouvinb.calendarview;

import com.squareup.timessquare.DefaultDayViewAdapter;

/**
 * Day text of each cell: times-square's default text view, without font padding so that the day
 * number and the event mark under it fit in the cell.
 */
public class CustomDayView extends DefaultDayViewAdapter {

    @Override
    public void makeCellView(com.squareup.timessquare.CalendarCellView parent) {
        super.makeCellView(parent);
        parent.getDayOfMonthTextView().setIncludeFontPadding(false);
    }
}
