/*
 * Top-level grades reply holding a state string, a timestamp string and the list of years, filled
 * in by MapObjectDeserializer. The getters turn null fields into "" or an empty list, so a reply
 * without years reads as empty rather than null.
 */
package com.melvonor.melvonor.endpoint.grades.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GradeObject implements Serializable {

    private String state;
    private String timestamp;
    private List<GradeYear> response;

    /**
     * An unset response gives a new list on each call, so sorting or adding to it leaves the
     * object unchanged.
     */
    public List<GradeYear> getResponse() {
        return response == null ? new ArrayList<>() : response;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public String getTimestamp() {
        return timestamp == null ? "" : timestamp;
    }

    public void setResponse(List<GradeYear> response) {
        this.response = response;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "GradeObject{" +
                "title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                ", response=" + response +
                '}';
    }
}
