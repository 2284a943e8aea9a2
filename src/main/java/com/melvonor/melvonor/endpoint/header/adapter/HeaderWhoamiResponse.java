/*
 * Holds five string fields that Gson fills from JSON keys of the same names: firstname, lastname,
 * picture, program and promotion. Getters turn a missing field into an empty string. equals and
 * hashCode work on the raw fields, nulls included, and stay consistent with each other.
 */
package com.melvonor.melvonor.endpoint.header.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class HeaderWhoamiResponse implements Serializable {

    @Expose
    @SerializedName("firstname")
    public String firstname;

    @Expose
    @SerializedName("lastname")
    public String lastname;

    @Expose
    @SerializedName("picture")
    public String picture;

    @Expose
    @SerializedName("program")
    public String program;

    @Expose
    @SerializedName("promotion")
    public String promotion;

    /**
     * Two instances are equal only when all five fields match, with two nulls counting as a match;
     * null and "" count as different even though the getters return "" for both.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HeaderWhoamiResponse.class != obj.getClass()) {
            return false;
        }
        HeaderWhoamiResponse headerWhoamiResponse = (HeaderWhoamiResponse) obj;
        if (this.firstname != null ? !this.firstname.equals(headerWhoamiResponse.firstname) : headerWhoamiResponse.firstname != null) {
            return false;
        }
        if (this.lastname != null ? !this.lastname.equals(headerWhoamiResponse.lastname) : headerWhoamiResponse.lastname != null) {
            return false;
        }
        if (this.program != null ? !this.program.equals(headerWhoamiResponse.program) : headerWhoamiResponse.program != null) {
            return false;
        }
        if (this.promotion != null ? !this.promotion.equals(headerWhoamiResponse.promotion) : headerWhoamiResponse.promotion != null) {
            return false;
        }
        if (this.picture != null) {
            return this.picture.equals(headerWhoamiResponse.picture);
        }
        return headerWhoamiResponse.picture == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(firstname, lastname, picture, program, promotion);
    }

    public String getFirstname() {
        // Null becomes "", so none of these getters hands null to display code.
        return this.firstname == null ? "" : this.firstname;
    }

    public String getLastname() {
        return this.lastname == null ? "" : this.lastname;
    }

    public String getPicture() {
        return this.picture == null ? "" : this.picture;
    }

    public String getProgram() {
        return this.program == null ? "" : this.program;
    }

    public String getPromotion() {
        return this.promotion == null ? "" : this.promotion;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing value shows as null rather than as an empty string.
        return "HeaderWhoamiResponse{firstname='" + this.firstname + "', lastname='" + this.lastname + "', program='" + this.program + "', promotion='" + this.promotion + "', picture='" + this.picture + "'}";
    }
}
