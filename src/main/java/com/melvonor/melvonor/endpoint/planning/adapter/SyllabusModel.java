/*
 * Holds one syllabus entry mapped by Gson from the title, uuid and response JSON keys, each
 * starting as an empty string; equals and hashCode compare all three fields.
 */
package com.melvonor.melvonor.endpoint.planning.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The wrapper of a syllabus entry with its title, uuid and response.
 */
public class SyllabusModel {
    @Expose
    @SerializedName(value="title")
    public String title = "";

    @Expose
    @SerializedName(value="uuid")
    public String uuid = "";

    @Expose
    @SerializedName(value="response")
    public String response = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SyllabusModel)) return false;
        SyllabusModel that = (SyllabusModel) o;
        return Objects.equals(title, that.title) && Objects.equals(uuid, that.uuid) && Objects.equals(response, that.response);
    }

    /**
     * Returns an empty string if null was later assigned to the public field.
     */
    public String getResponse() {
        if (response == null) {
            return "";
        }
        return response;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, uuid, response);
    }

    @Override
    public String toString() {
        return "SyllabusModel{" +
                "title='" + title + '\'' +
                ", uuid='" + uuid + '\'' +
                ", response='" + response + '\'' +
                '}';
    }
}
