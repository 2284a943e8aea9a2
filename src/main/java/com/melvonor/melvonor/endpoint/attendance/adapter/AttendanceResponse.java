/*
 * Holds one attendance entry that Gson maps from JSON keys of the same names, marked Serializable
 * for Java serialization. The getters turn a null details, justification, title or uid into "",
 * while start, end and justified come back as stored and may be null. equals compares all seven
 * fields through those getters, and toString prints the raw fields.
 */
package com.melvonor.melvonor.endpoint.attendance.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttendanceResponse implements Serializable {

    @Expose
    @SerializedName("details")
    public String details;

    @Expose
    @SerializedName("end")
    public String end;

    @Expose
    @SerializedName("start")
    public String start;

    @Expose
    @SerializedName("justified")
    public Boolean justified;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("justification")
    public String justification;

    public AttendanceResponse(String details, String end, String start, Boolean justified, String title, String uid, String justification) {
        this.details = details;
        this.end = end;
        this.start = start;
        this.justified = justified;
        this.title = title;
        this.uid = uid;
        this.justification = justification;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly this class, so an instance of a subclass is never equal to one of this
        // class.
        if (o == null || AttendanceResponse.class != o.getClass()) return false;

        AttendanceResponse that = (AttendanceResponse) o;

        // Because the comparison goes through the getters, a null and an empty details, uid,
        // justification or title count as equal, so details null and details "" match.
        if (getDetails() != null ? !getDetails().equals(that.getDetails()) : that.getDetails() != null)
            return false;
        if (getEnd() != null ? !getEnd().equals(that.getEnd()) : that.getEnd() != null)
            return false;
        if (getStart() != null ? !getStart().equals(that.getStart()) : that.getStart() != null)
            return false;
        if (getUid() != null ? !getUid().equals(that.getUid()) : that.getUid() != null)
            return false;
        if (getJustified() != null ? !getJustified().equals(that.getJustified()) : that.getJustified() != null)
            return false;
        if (getJustification() != null ? !getJustification().equals(that.getJustification()) : that.getJustification() != null)
            return false;
        return getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() == null;
    }

    public String getDetails() {
        return details == null ? "" : details;
    }

    /**
     * May be null, and AttendanceAdapter parses it with its start format, falling back to showing
     * the raw text.
     */
    public String getEnd() {
        return end;
    }

    public String getJustification() {
        return justification == null ? "" : justification;
    }

    public Boolean getJustified() {
        return justified;
    }

    public String getStart() {
        return start;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so missing values appear as "null" here, unlike through the
        // getters.
        return "AttendanceResponse{" +
                "details='" + details + '\'' +
                ", end='" + end + '\'' +
                ", start='" + start + '\'' +
                ", justified=" + justified +
                ", title='" + title + '\'' +
                ", uid='" + uid + '\'' +
                ", justification='" + justification + '\'' +
                '}';
    }
}
