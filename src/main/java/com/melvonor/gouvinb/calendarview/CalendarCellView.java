package com.melvonor.gouvinb.calendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One day of the month grid: times-square's cell view, used by the week layout (res/layout/week.xml).
 */
public class CalendarCellView extends com.squareup.timessquare.CalendarCellView {

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
