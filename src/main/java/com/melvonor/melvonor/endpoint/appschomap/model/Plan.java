package com.melvonor.melvonor.endpoint.appschomap.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One campus location of the "locations" list: a building, a floor or a room, with its own
 * sublocations. The getters never return null, so callers can compare and count directly.
 */
public class Plan {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("address")
    private String address;

    /**
     * URL of the plan image; the pin is drawn at (posx, posy), in pixels of that image. A negative
     * position means no pin.
     */
    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("posx")
    private int posx = -1;

    @Expose
    @SerializedName("posy")
    private int posy = -1;

    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    @Expose
    @SerializedName("sublocations")
    private List<Plan> sublocations;

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public int getPosx() {
        return posx;
    }

    public int getPosy() {
        return posy;
    }

    /**
     * Null when the location has no coordinates.
     */
    public LatLng getLatLng() {
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    public List<Plan> getSublocations() {
        if (sublocations == null) {
            sublocations = new ArrayList<>();
        }
        return sublocations;
    }
}
