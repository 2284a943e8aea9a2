package com.melvonor.melvonor.endpoint.twitter.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeResponse;

import java.util.Objects;

/**
 * One post as parsed by Gson: a video's title, picture and link, plus its text. Fields may hold
 * null, but every getter returns "" in its place.
 */
public class TwitterResponse extends YoutubeResponse {

    @SerializedName("content")
    @Expose
    public String content;

    public TwitterResponse(String title, String content, String picture, String link) {
        super(title, picture, link);
        this.content = content;
    }

    /**
     * Compares through the getters, so a null field and an empty string count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && getContent().equals(((TwitterResponse) obj).getContent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getContent());
    }

    public String getContent() {
        return content == null ? "" : this.content;
    }

    @Override
    public String toString() {
        return "TwitterResponse{" + super.toString() + ", content='" + content + "'}";
    }
}
