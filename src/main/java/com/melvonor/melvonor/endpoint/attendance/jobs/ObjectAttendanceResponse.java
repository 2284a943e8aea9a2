package com.melvonor.melvonor.endpoint.attendance.jobs;

import com.melvonor.melvonor.endpoint.attendance.adapter.AttendanceResponse;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * {@link Serializable} object containing two {@link List} of {@link ShortedAttendanceByDate}.
 * First are attendances to be justified, the second one are the justified attendances.
 * @see AttendanceUpdater
 */
public class ObjectAttendanceResponse implements Serializable {

    /**
     * AttendanceUpdater sets this to the hash of the notification-center entry, so the dialog can
     * mark that entry seen.
     */
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Both lists go through the same routing, and each item lands by its own justified flag.
     * Argument order does not decide which list an item ends up in.
     */
    public ObjectAttendanceResponse(List<AttendanceResponse> listAttendanceToBeJustified, List<AttendanceResponse> listAttendanceJustified) {
        shortedAttendanceByDate(listAttendanceToBeJustified);
        shortedAttendanceByDate(listAttendanceJustified);
    }

    /**
     * Field initializers run before the constructor body, so both lists exist when the constructor
     * fills them.
     */
    public List<ShortedAttendanceByDate> shortedToBeJustifiedByDateList = new ArrayList<>();

    public List<ShortedAttendanceByDate> shortedJustifiedByDateList = new ArrayList<>();

    /**
     * Builds a {@link ShortedAttendanceByDate} containing details, title, justified, start, end, uid for each attendance
     * and adds it to the justified or to-be-justified list depending on the event being justified or not.
     *
     * @param listAttendanceResponse a {@link List} of {@link AttendanceResponse}
     */
    private void shortedAttendanceByDate(List<AttendanceResponse> listAttendanceResponse) {
        // Same pattern as AttendanceAdapter, so the dialog reads start and end as the list does.
        // Default locale only matters for the month and day names it would parse, and this
        // pattern has none.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The try wraps the whole loop. The first unparseable start or end stops the rest of that
        // list, and items already added stay.
        try {
            for (AttendanceResponse data : listAttendanceResponse) {
                // Each wrapper gets exactly one value per list here, so every inner list built by
                // this class has size 1.
                ShortedAttendanceByDate attendance = new ShortedAttendanceByDate();
                attendance.details.add(data.getDetails());
                attendance.title.add(data.getTitle());
                attendance.justified.add(data.getJustified());
                attendance.start.add(inputDateFormat.parse(data.getStart()));
                attendance.end.add(inputDateFormat.parse(data.getEnd()));
                attendance.uid.add(data.getUid());
                if (data.getJustified()) {
                    shortedJustifiedByDateList.add(attendance);
                }else {
                    shortedToBeJustifiedByDateList.add(attendance);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Represent {@link Serializable} object
     * of a given attendance.
     * Object differ depending of the fact the absence is already justified or not.
     */
    public class ShortedAttendanceByDate implements Serializable {

        /**
         * As a non-static inner class, each instance references its enclosing
         * ObjectAttendanceResponse, which serialization carries along.
         */
        public List<String> details = new ArrayList<>();

        public List<String> title = new ArrayList<>();

        public List<Boolean> justified = new ArrayList<>();

        public List<Date> start = new ArrayList<>();

        public List<Date> end = new ArrayList<>();

        public List<String> uid = new ArrayList<>();

        /**
         * Equality compares the contents of all six lists, not identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || ShortedAttendanceByDate.class != obj.getClass()) return false;

            ShortedAttendanceByDate that = (ShortedAttendanceByDate) obj;
            if (details != null ? !details.equals(that.details) : that.details != null) return false;
            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (justified != null ? !justified.equals(that.justified) : that.justified != null) return false;
            if (start != null ? !start.equals(that.start) : that.start != null) return false;
            if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
            return end != null ? end.equals(that.end) : that.end == null;
        }

        @Override
        public String toString() {
            return "ShortedAttendanceByDate{" +
                    "details=" + details +
                    ", title=" + title +
                    ", justified=" + justified +
                    ", start=" + start +
                    ", end=" + end +
                    ", uid=" + uid +
                    '}';
        }
    }
}
