/*
 * Each field has a getter and a setter, except object, which has only a setter in this class.
 * Nothing is validated: int fields stay 0 and the other fields stay null until they are set.
 */
package com.melvonor.melvonor.utils.notification;

import android.app.PendingIntent;

/**
 * What NotificationSender shows: the setters return the model so they can be chained.
 */
public class NotificationModel {

    /**
     * Stays 0 unless setId is called.
     */
    private int id;
    private String title;
    private String content;
    /**
     * Stays 0 unless setDrawable is called.
     */
    private int drawable;
    /**
     * Stays null unless setPendingIntent is called.
     */
    private PendingIntent pendingIntent;
    private Object object;
    private String type;
    /**
     * Both channel fields stay null until they are set; nothing here checks that the id and name
     * are set together.
     */
    private String channelId;
    private String channelName;
    /**
     * Stays null unless set, which the getter's comment treats as recording no event.
     */
    private String recordCountly;

    public int getId() {
        return id;
    }

    public NotificationModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotificationModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public NotificationModel setContent(String content) {
        this.content = content;
        return this;
    }

    public int getDrawable() {
        return drawable;
    }

    public NotificationModel setDrawable(int drawable) {
        this.drawable = drawable;
        return this;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public NotificationModel setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public NotificationModel setObject(Object object) {
        this.object = object;
        return this;
    }

    public String getType() {
        return type;
    }

    public NotificationModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public NotificationModel setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public NotificationModel setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    /**
     * The Countly event recorded when the notification is sent, or null for none.
     */
    public String getRecordCountly() {
        return recordCountly;
    }

    public NotificationModel setRecordCountly(String recordCountly) {
        this.recordCountly = recordCountly;
        return this;
    }
}
