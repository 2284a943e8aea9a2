/*
 * Holds one quick-access contact with title, phone, email and location strings, read from JSON by
 * Gson. Getters return "" for null, which is what QuickAccessAdapter checks to decide whether a
 * button is enabled. equals and hashCode use the same four fields, so equal entries also hash
 * alike and behave correctly in hash-based sets and maps.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class QuickAccessResponse implements Serializable {

    @SerializedName(value = "title") @Expose public String title;
    @SerializedName(value = "phone") @Expose public String phone;
    @SerializedName(value = "email") @Expose public String email;
    @SerializedName(value = "location") @Expose public String location;

    public QuickAccessResponse(String title, String phone, String email, String location) {
        this.title = title;
        this.phone = phone;
        this.email = email;
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Exact class matching means an instance of a subclass is never equal to a plain
        // QuickAccessResponse.
        if (o == null || QuickAccessResponse.class != o.getClass()) {
            return false;
        }

        QuickAccessResponse that = (QuickAccessResponse) o;

        return Objects.equals(this.title, that.title)
                && Objects.equals(this.phone, that.phone)
                && Objects.equals(this.email, that.email)
                && Objects.equals(this.location, that.location);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent; null
        // fields are accepted.
        return Objects.hash(title, phone, email, location);
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getLocation() {
        return location == null ? "" : location;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "QuickAccessResponse{" +
                "title=" + title +
                ", phone=" + phone +
                ", email=" + email +
                ", location=" + location +
                "}";
    }

}
