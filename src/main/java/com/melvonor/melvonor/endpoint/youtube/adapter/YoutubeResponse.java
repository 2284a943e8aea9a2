package com.melvonor.melvonor.endpoint.youtube.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * One video as parsed by Gson, with each field bound to the JSON key of the same name. Fields
 * may hold null, but every getter returns "" in its place.
 */
public class YoutubeResponse implements Serializable {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("picture")
    @Expose
    public String picture;
    @SerializedName("link")
    @Expose
    public String link;

    public YoutubeResponse(String title, String picture, String link) {
        this.title = title;
        this.picture = picture;
        this.link = link;
    }

    /**
     * Compares through the getters, so a null field and an empty string count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        YoutubeResponse objResponse = (YoutubeResponse) obj;

        return getTitle().equals(objResponse.getTitle()) &&
                getPicture().equals(objResponse.getPicture()) &&
                getLink().equals(objResponse.getLink());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTitle(), getPicture(), getLink());
    }

    public String getTitle() {
        return title == null ? "" : this.title;
    }

    public String getPicture() {
        return picture == null ? "" : this.picture;
    }

    public String getLink() {
        return link == null ? "" : this.link;
    }

    @Override
    public String toString() {
        return "YoutubeResponse{" +
                "title='" + title + '\'' +
                ", picture='" + picture + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
