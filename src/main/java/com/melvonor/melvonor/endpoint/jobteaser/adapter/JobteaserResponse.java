/*
 * Gson model of one job offer, with eight string fields read from the same-named JSON keys. Every
 * getter turns a null field into "", so callers such as the adapter can call isEmpty and setText
 * without null checks. equals and hashCode both go through those getters, which keeps them
 * consistent with each other and makes a null field equal to an empty one; toString reads the raw
 * fields instead.
 */
package com.melvonor.melvonor.endpoint.jobteaser.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable, and every field is a String, so the whole object can be serialized.
 */
public class JobteaserResponse implements Serializable {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("company")
    @Expose
    public String company;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("deadline")
    @Expose
    public String deadline;
    @SerializedName("link")
    @Expose
    public String link;

    @SerializedName("position")
    @Expose
    public String position;
    @SerializedName("logo")
    @Expose
    public String logo;
    @SerializedName("location")
    @Expose
    public String location;


    /**
     * Stores every argument as given; nulls are accepted and read back as "" through the getters.
     */
    public JobteaserResponse(String title, String company, String type,
                             String deadline, String link, String position,
                             String logo, String location) {
        this.title = title;
        this.company = company;
        this.type = type;
        this.deadline = deadline;
        this.link = link;
        this.position = position;
        this.logo = logo;
        this.location = location;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        JobteaserResponse objResponse = (JobteaserResponse) obj;

        // Because the getters never return null, only the equals branch of each test runs, so a
        // field that is null on one side and "" on the other counts as equal.
        return (getTitle() != null ? getTitle().equals(objResponse.getTitle()) : objResponse.getTitle() == null) &&
                (getCompany() != null ? getCompany().equals(objResponse.getCompany()) : objResponse.getCompany() == null) &&
                (getType() != null ? getType().equals(objResponse.getType()) : objResponse.getType() == null) &&
                (getDeadline() != null ? getDeadline().equals(objResponse.getDeadline()) : objResponse.getDeadline() == null) &&
                (getLink() != null ? getLink().equals(objResponse.getLink()) : objResponse.getLink() == null) &&
                (getPosition() != null ? getPosition().equals(objResponse.getPosition()) : objResponse.getPosition() == null) &&
                (getLogo() != null ? getLogo().equals(objResponse.getLogo()) : objResponse.getLogo() == null) &&
                (getLocation() != null ? getLocation().equals(objResponse.getLocation()) : objResponse.getLocation() == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same getter values that equals compares, so a null field and an empty field
        // give the same hash, matching equals.
        return java.util.Objects.hash(getTitle(), getCompany(), getType(), getDeadline(), getLink(), getPosition(), getLogo(), getLocation());
    }

    /**
     * Same pattern in every getter below: a missing JSON key leaves the field null and the getter
     * returns "".
     */
    public String getTitle() {
        return title == null ? "" : this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company == null ? "" : this.company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getType() {
        return type == null ? "" : this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeadline() {
        return deadline == null ? "" : this.deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getLink() {
        return link == null ? "" : this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPosition() {
        return position == null ? "" : this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLogo() {
        return logo == null ? "" : this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLocation() {
        return location == null ? "" : this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so absent values show as null here even though the getters return
        // "".
        return "ProgressResponse{" +
                "title='" + title + '\'' +
                ", company='" + company + '\'' +
                ", type='" + type + '\'' +
                ", deadline='" + deadline + '\'' +
                ", link='" + link + '\'' +
                ", position='" + position + '\'' +
                ", logo='" + logo + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
