package com.melvonor.melvonor.endpoint.fcm.dashboard;

import android.content.Context;

import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.MessagingEndpoint;
import com.melvonor.melvonor.utils.navigation.FcmAnswerUpdater;
import com.melvonor.melvonor.utils.navigation.TabAdapter;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's messaging tab: the unread messages, whose number is the tab's "fcm" badge.
 */
public class FcmEndpoint extends MessagingEndpoint {

    /**
     * The unread messages, newest first.
     */
    public static List<FcmObject> getFcmItems(Context context) {
        List<FcmObject> unread = new ArrayList<>();
        for (FcmObject item : getHistory(context)) {
            if (!item.isRead()) {
                unread.add(item);
            }
        }
        return unread;
    }

    /**
     * Shows the stored messages again, e.g. after one was read from a notification.
     */
    public void refresh() {
        onDataChanged(null, null);
    }

    /**
     * The tab's badge follows the list it shows.
     */
    @Override
    protected List<FcmObject> getItems(Context context) {
        List<FcmObject> items = getFcmItems(context);
        new TabAdapter().setBadgeCount(FcmAnswerUpdater.getFcmKey(), items.size());
        return items;
    }

    @Override
    protected boolean isDashboard() {
        return true;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.no_messages_unread;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.section_messaging_dashboard);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_messaging_dashboard);
    }
}
