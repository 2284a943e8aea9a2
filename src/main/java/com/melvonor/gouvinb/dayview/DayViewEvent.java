/*
 * Holds one timeline event as plain mutable fields. DayView sorts events by getDateStart, clips
 * start and end to its reference day, and writes getTitle and getContent into the cell's text1 and
 * text2.
 */
package com.melvonor.gouvinb.dayview;

import java.util.Calendar;

/**
 * One event of a {@link DayView}: its start and end, the texts of its cell and the caller's own
 * object (fullTag).
 */
public class DayViewEvent {

    /**
     * Both Calendars are kept as passed, not copied, so later changes to them move the event. A
     * dateEnd before dateStart gives a cell of the minimum height, a quarter hour.
     */
    private Calendar dateStart;
    private Calendar dateEnd;
    private String timeZone;
    private String title;
    private String content;
    private Object fullTag;

    public Calendar getDateStart() {
        return dateStart;
    }

    public void setDateStart(Calendar dateStart) {
        this.dateStart = dateStart;
    }

    public Calendar getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Calendar dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Object getFullTag() {
        return fullTag;
    }

    public void setFullTag(Object fullTag) {
        this.fullTag = fullTag;
    }
}
