/*
 * Holds a single directory entry together with a state string and a timestamp, mapped from the
 * "response", "state" and "timestamp" JSON keys, and can be passed on in Serializable form.
 */
package com.melvonor.melvonor.endpoint.directory;

import com.melvonor.melvonor.endpoint.directory.adapter.DirectoryResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class SimpleDirectoryResponse implements Serializable {

    @SerializedName("response")
    @Expose
    public DirectoryResponse response;
    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        SimpleDirectoryResponse that = (SimpleDirectoryResponse) o;
        // Compares field by field and null-safely, so two objects whose fields are all null are
        // equal.
        return Objects.equals(response, that.response) &&
                Objects.equals(state, that.state) &&
                Objects.equals(timestamp, that.timestamp);
    }

    public DirectoryResponse getResponse() {
        return response;
    }

    public String getState() {
        // A null string comes back as empty, so callers can skip null checks. getResponse has no
        // such default and may return null.
        return (state == null) ? "" : state;
    }

    public String getTimestamp() {
        return (timestamp == null) ? "" : timestamp;
    }

    public void setResponse(DirectoryResponse response) {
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
        return "SimpleDirectoryResponse{" +
                "response=" + response +
                "title=" + state +
                "uuid=" + timestamp + '}';
    }
}
