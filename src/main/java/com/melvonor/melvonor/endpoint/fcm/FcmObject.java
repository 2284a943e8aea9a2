/*
 * A Gson model of a push message: the fields carry @Expose and JSON names. The getters replace
 * missing values with defaults, so callers never see null. The model is Serializable so
 * FcmDialogFragment can put it in a Bundle.
 */
package com.melvonor.melvonor.endpoint.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One push message: its id, its type ("simple", "multiplechoice" or "openquestion") and one
 * payload per language. The history keeps what the user did with it (read, answered, response).
 */
public class FcmObject implements Serializable {
    @Expose
    @SerializedName("id")
    public Integer id;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("payload")
    public List<Payload> payload;

    @Expose
    @SerializedName("date_received")
    public String dateReceived;

    @Expose
    @SerializedName("received")
    public boolean received;

    @Expose
    @SerializedName("read")
    public boolean read;

    @Expose
    @SerializedName("answered")
    public boolean answered;

    @Expose
    @SerializedName("response")
    public String response;

    public Integer getId() {
        // A missing id reads as 0, and that is the id FcmDialogFragment passes to ReceiptSender.
        return id == null ? 0 : id;
    }

    public String getType() {
        // A missing type counts as "simple", so the message gets no choices or answer field in the
        // dialog and no state line in the list.
        return type == null ? "simple" : type;
    }

    public List<Payload> getPayload() {
        // The new list is stored in the field, so items added through the returned list stay on
        // the object.
        if (payload == null) {
            payload = new ArrayList<>();
        }
        return payload;
    }

    public String getDateReceived() {
        return dateReceived == null ? "" : dateReceived;
    }

    public void setDateReceived(String dateReceived) {
        this.dateReceived = dateReceived;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public String getResponse() {
        return response == null ? "" : response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * The message text in one language; choices are only set for a multiple-choice message.
     */
    public static class Payload implements Serializable {
        @Expose
        @SerializedName("lang")
        public String lang;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("content")
        public String content;

        @Expose
        @SerializedName("choices")
        public List<String> choices;

        public String getLang() {
            return lang == null ? "" : lang;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public List<String> getChoices() {
            // Unlike getPayload, the empty list is not stored, so each call returns a new list and
            // additions to it are lost.
            return choices == null ? new ArrayList<>() : choices;
        }
    }
}
