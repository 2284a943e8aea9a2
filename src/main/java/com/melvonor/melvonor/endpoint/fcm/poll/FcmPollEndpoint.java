package com.melvonor.melvonor.endpoint.fcm.poll;

import android.content.Context;

import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmEndpoint;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's poll card: the polls and open questions not answered yet. An answer given from
 * the dashboard reaches it through onDataChanged, and the answered message leaves the card.
 */
public class FcmPollEndpoint extends FcmEndpoint {

    @Override
    protected List<FcmObject> getItems(Context context) {
        List<FcmObject> questions = new ArrayList<>();
        for (FcmObject item : getHistory(context)) {
            if (!"simple".equals(item.getType()) && !item.isAnswered()) {
                questions.add(item);
            }
        }
        return questions;
    }

    @Override
    protected int getEmptyMessage() {
        return R.string.no_polls;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.section_poll_dashboard);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_messaging_poll);
    }
}
