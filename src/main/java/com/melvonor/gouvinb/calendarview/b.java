package com.melvonor.gouvinb.calendarview;

import com.squareup.timessquare.CalendarCellDecorator;

import java.util.Date;

/**
 * Styles a day cell each time its month is drawn. It is times-square's
 * {@link CalendarCellDecorator} for the cells of this package's week layout.
 */
public interface b extends CalendarCellDecorator {

    void a(CalendarCellView cellView, Date date);

    @Override
    default void decorate(com.squareup.timessquare.CalendarCellView cellView, Date date) {
        a((CalendarCellView) cellView, date);
    }
}
