/*
 * Holds one notification-center entry. Every setter but setSeen returns the entry, so an entry can
 * be built in one chained expression. equals and hashCode both look only at type, date, title and
 * description, and they agree with each other.
 */
package com.melvonor.melvonor.notificationcenter.adapter;

import java.util.Objects;

/**
 * One entry of the notification center. The tag holds the JSON of the change it tells about.
 * An entry is identified by its hashCode, which stays the same when the tag or the seen flag
 * change.
 */
public class NotificationCenterModel {

    private String type;
    private Long date;
    private String title;
    private String description;
    private String tag;
    /**
     * Boxed and null until set, so unboxing the result of isSeen on a fresh entry throws
     * NullPointerException.
     */
    private Boolean seen;

    public String getType() {
        return type;
    }

    public NotificationCenterModel setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Epoch milliseconds.
     */
    public Long getDate() {
        return date;
    }

    public NotificationCenterModel setDate(Long date) {
        this.date = date;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotificationCenterModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public NotificationCenterModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public NotificationCenterModel setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Boolean isSeen() {
        return seen;
    }

    /**
     * Returns void, unlike the other setters, so it cannot end a chain.
     */
    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationCenterModel)) {
            return false;
        }
        NotificationCenterModel other = (NotificationCenterModel) o;
        // Two entries with the same four fields are equal even if their tag or seen flag differ.
        // An entry marked seen is therefore still found by a lookup with its unseen copy.
        return Objects.equals(type, other.type) && Objects.equals(date, other.date)
                && Objects.equals(title, other.title) && Objects.equals(description, other.description);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so a partly built entry still hashes.
        return Objects.hash(type, date, title, description);
    }
}
