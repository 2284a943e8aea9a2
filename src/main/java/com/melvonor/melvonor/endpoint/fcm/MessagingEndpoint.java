package com.melvonor.melvonor.endpoint.fcm;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.fcm.adapter.FcmAdapter;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.FcmAnswerUpdater;
import com.melvonor.appschov2.essec.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The messaging section: every received message, newest first. Messages come by push, so nothing
 * is fetched: the list is the stored history, shown again whenever it changes.
 */
public class MessagingEndpoint implements Endpoint<FcmObject> {
    private transient View rootView;

    /**
     * The stored history (CacheStore "FCM"); empty when there is none.
     */
    @SuppressWarnings("unchecked")
    public static List<FcmObject> getHistory(Context context) {
        Type type = new TypeToken<List<FcmObject>>() {
        }.getType();
        List<FcmObject> history = null;
        try {
            history = (List<FcmObject>) new CacheStore(context, FcmAnswerUpdater.getFcmTag(), true).read(FcmAnswerUpdater.getFcmTag(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return history == null ? new ArrayList<>() : history;
    }

    /**
     * The messages this list shows.
     */
    protected List<FcmObject> getItems(Context context) {
        return getHistory(context);
    }

    /**
     * Passed on to the message dialog, which then updates the dashboard instead of this section.
     */
    protected boolean isDashboard() {
        return false;
    }

    protected int getEmptyMessage() {
        return R.string.no_messages;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.section_messaging);
    }

    @Override
    public String getSectionTitle(Context context, int position) {
        return getTitle(context);
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_messaging);
    }

    @Override
    public Call load(View view, Config config, Fragment fragment, Call call) {
        refresh(view);
        return call;
    }

    @Override
    public void refresh(View view) {
        rootView = view;
        List<FcmObject> items = getItems(view.getContext());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                recyclerView.setAdapter(new FcmAdapter(items, isDashboard(), getEmptyMessage()));
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A message arrived or was answered: the list is read again from the history.
     */
    @Override
    public void onDataChanged(Object data, Context context) {
        if (rootView != null) {
            refresh(rootView);
        }
    }
}
