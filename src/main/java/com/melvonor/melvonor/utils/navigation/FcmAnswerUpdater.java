/*
 * Updates the cached FCM list after the user reads or answers an entry, then passes the change to
 * the screen that shows it. updateAnswer reads the cached list and changes every entry whose id
 * matches the given item. It writes the whole list back, then reads it again. It then hands either
 * the changed entry to the dashboard's poll endpoint or the reread list to the open messaging
 * endpoint. The static tag getter is also used on logout to clear the same cache.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import com.melvonor.melvonor.EndpointFragment;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.fcm.MessagingEndpoint;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.poll.FcmPollEndpoint;
import com.melvonor.melvonor.utils.FcmAnswerHandler;
import com.melvonor.melvonor.utils.FcmAnswerHandlerDefaults;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class FcmAnswerUpdater implements FcmAnswerHandler {

    public void updateAnswer(Context context, FcmObject item, boolean mDashboard, boolean markAsRead, String answer) {

        // Stays the caller's object when no cached entry matches, so a screen is still notified,
        // using the object passed in.
        FcmObject actualItem = item;

        // Get previous fcm list and update item if already exist
        List<FcmObject> presentList;
        // The anonymous TypeToken subclass keeps the List<FcmObject> argument at runtime, so the
        // read receives the element type instead of a raw List.
        Type type = new TypeToken<List<FcmObject>>(){}.getType();

        try {
            presentList = (List<FcmObject>) new CacheStore(context, getFcmTag(), true).read(getFcmTag(), type);
            // There is no break, so every entry with the same id is updated and actualItem ends as
            // the last match. If the read yields null, this loop throws a NullPointerException,
            // which is caught below, so nothing is written or notified.
            for (FcmObject obj : presentList) {
                if (obj.getId().equals(item.getId())) {
                    // markAsRead only flags the entry as read and leaves any earlier response as
                    // it was. Otherwise the answer is stored and the entry becomes both answered
                    // and read.
                    if (markAsRead) {
                        obj.setRead(true);
                    } else {
                        obj.setResponse(answer);
                        obj.setAnswered(true);
                        obj.setRead(true);
                    }
                    actualItem = obj;
                }
            }

            // Save Fcm List
            new CacheStore(context, getFcmTag(), true).write("FCM", presentList);

            // Read again after the write. Only the messaging branch uses this copy; the dashboard
            // branch passes actualItem instead.
            List<FcmObject> list = (List<FcmObject>) new CacheStore(context, getFcmTag(), true).read(getFcmTag(), type);

            if (mDashboard) {
                // Update answer in dashboard
                for (Endpoint endpoint : DashboardFragment.getSharedItems()) {
                    if (endpoint instanceof FcmPollEndpoint) {
                        endpoint.onDataChanged(actualItem, context);
                        // Returns at the first poll endpoint found, so at most one dashboard
                        // endpoint is told.
                        return;
                    }
                }
            } else if (EndpointFragment.getCurrentEndpoint() instanceof MessagingEndpoint){
                // Update answer in fcm screen
                EndpointFragment.getCurrentEndpoint().onDataChanged(list, context);
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFcmTag()
    {
        return "FCM";
    }

    public static String getFcmKey()
    {
        return "fcm";
    }

    @Override
    public String getBaseUrl(Context context) {
        // The base URL comes from the shared default implementation for this handler.
        return FcmAnswerHandlerDefaults.getBaseUrl(this, context);
    }

}
