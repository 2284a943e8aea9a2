/*
 * Fetches the user's attendance records and shows them in a RecyclerView, split by section into
 * justified and not-justified lists. load enqueues a Retrofit call with the stored login and
 * token. On success showResponse renders the body; on an HTTP error or failure, showList renders
 * the records cached for that URL in the offline state with their timestamp. Both filter by the
 * current title, store the not-justified list in the static cache and refresh the tab badge. The
 * badge counts cached records whose uid is not a key in the "PREF_BADGE_ATTENDANCE" preferences;
 * markAsSeen adds such keys and clearBadges removes them all.
 */
package com.melvonor.melvonor.endpoint.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.attendance.adapter.AttendanceAdapter;
import com.melvonor.melvonor.endpoint.attendance.adapter.AttendanceResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.PlaceholderAdapter;
import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.AttendanceHelper;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.FragmentNavigator;
import com.melvonor.melvonor.utils.navigation.TabAdapter;
import com.melvonor.appschov2.essec.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class AttendanceEndpoint implements Endpoint<AttendanceEndpoint>
{
  private static final Integer titleResId = R.string.action_attendance;
  @Expose
  @SerializedName("response")
  public List<AttendanceResponse> response;
  @Expose
  @SerializedName("state")
  public String                   state;
  @Expose
  @SerializedName("timestamp")
  public String                   timestamp;
  /**
   * Kept between showResponse calls, so an unchanged list reuses the same adapter instead of
   * building a new one.
   */
  private transient AttendanceAdapter adapter;
  /**
   * Picks the title, and with it the filtering and empty texts, and the analytics name; it is set
   * only by the constructor.
   */
  private transient int               section = 0;
  /**
   * Set by load so that onDataChanged has a view to render into. It is null before load, and until
   * then onDataChanged shows nothing.
   */
  private transient View rootView;
  /**
   * Static, so it is shared by every instance. It holds the not-justified list last shown by
   * showResponse or showList. refreshBadge and markAsSeen(null) read it.
   */
  private static List<AttendanceResponse> unjustifiedCache;

  public AttendanceEndpoint(int section) {
    this.section = section;
  }

  /**
   * Removing every key makes refreshBadge count all cached not-justified records as unseen again.
   */
  public static void clearBadges(Context context) {
    SharedPreferences storedPrefs = context.getSharedPreferences("PREF_BADGE_ATTENDANCE", Context.MODE_PRIVATE);
    storedPrefs.edit().clear().apply();
  }

  /**
   * Only the keys matter here; the values that markAsSeen writes are never read.
   */
  public static ArrayList<String> getBadgeKeys(Context context) {
    SharedPreferences storedPrefs = context.getSharedPreferences("PREF_BADGE_ATTENDANCE", Context.MODE_PRIVATE);
    ArrayList<String> list = new ArrayList<>();
    for(Map.Entry<String, ?> entry : storedPrefs.getAll().entrySet()) {
      list.add(entry.getKey());
    }
    return list;
  }

  /**
   * Does nothing when there is no current activity; otherwise counting runs on the UI thread. If
   * no list has been shown yet, the static cache is first built from the cached attendance reply,
   * keeping only not-justified records. For example, with cached uids a, b and c, and a stored as
   * seen, the badge is set to 2.
   */
  public static void refreshBadge(Context context) {
    if (((Config) context.getApplicationContext()).getCurrentActivity() != null) {
      (((Config) context.getApplicationContext()).getCurrentActivity()).runOnUiThread(() -> {
        ArrayList<String> currentBadges = getBadgeKeys(context);
        int uncheckedCount = 0;
        if (null == unjustifiedCache) {
          unjustifiedCache = new ArrayList<>();
          // This is the same URL that refresh uses to read the cache.
          HttpUrl httpUrl = HttpUrl.parse(new AppConfigHandler().resolveKey("attendance") + "attendance");
          // loadFromCache and getResponse never return null, so with nothing cached the loop runs
          // over an empty list and the cache stays empty.
          AttendanceEndpoint cachedResponse = loadFromCache(context, httpUrl, 2);
          List<AttendanceResponse> unjustified = cachedResponse.getResponse();
          for(AttendanceResponse item : unjustified) {
            if (!item.getJustified()) {
              unjustifiedCache.add(item);
            }
          }
        }
        for(AttendanceResponse item : unjustifiedCache) {
          if (!currentBadges.contains(item.getUid())) uncheckedCount++;
        }
        new TabAdapter().setBadgeCount(AttendanceHelper.getAttendanceType(), uncheckedCount);
      });
    }
  }

  @Override
  public String getTitle(Context context) {
    // Section 3 is the dashboard card (RoleEndpoints): titled so even before its page is visible,
    // as JobteaserEndpoint(3) is, so that setupTabs gives its tab the icon and badge.
    if (section == 3) {
      return context.getString(R.string.not_justified_dashboard);
    }
    return AttendanceHelper.getAttendanceMessage(context, section);
  }

  /**
   * Compares the response list, state and timestamp; section, adapter and rootView play no part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || AttendanceEndpoint.class != o.getClass()) {
      return false;
    }

    AttendanceEndpoint that = (AttendanceEndpoint) o;

    if (response != null ? !response.equals(that.response) : that.response != null) {
      return false;
    }
    if (state != null ? !state.equals(that.state) : that.state != null) {
      return false;
    }
    return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;

  }

  @Override
  public String toString() {
    return "AttendanceEndpoint{" +
           "response=" + response +
           ", title='" + state + '\'' +
           ", uuid='" + timestamp + '\'' +
           '}';
  }

  /**
   * After either outcome, the swipe layout is set up with whether the reply was successful.
   */
  public Callback<AttendanceEndpoint> responseCallback(final View v) {
    return new Callback<AttendanceEndpoint>() {
      @Override
      public void onResponse(@NonNull Call<AttendanceEndpoint> call, @NonNull Response<AttendanceEndpoint> response) {
        if (response.isSuccessful()) {
          showResponse(v, response.body());
        } else {
          // Only the records and timestamp of the cached object are used. This instance's title
          // still decides the filtering, so the section passed here does not affect what is shown.
          AttendanceEndpoint cachedResponse = loadFromCache(v.getContext(), call.request()
                                                                                .url(), 2);
          showList(v, cachedResponse.getResponse(), cachedResponse.getTimestamp());
        }
        SwipeRefreshLayout mSwipeRefreshLayout = v.findViewById(R.id.swipe_to_refresh);
        new FragmentNavigator().setupSwipeRefresh(mSwipeRefreshLayout, response.isSuccessful());
      }

      // A transport failure falls back to the cache the same way, and the swipe layout is set up
      // as unsuccessful.
      @Override
      public void onFailure(@NonNull Call<AttendanceEndpoint> call, Throwable t) {
        AttendanceEndpoint cachedResponse = loadFromCache(v.getContext(), call.request()
                                                                              .url(), 2);
        showList(v, cachedResponse.getResponse(), cachedResponse.getTimestamp());
        SwipeRefreshLayout mSwipeRefreshLayout = v.findViewById(R.id.swipe_to_refresh);
        new FragmentNavigator().setupSwipeRefresh(mSwipeRefreshLayout, false);
      }
    };
  }

  /**
   * Never returns null. The cached JSON is parsed when present and valid; otherwise a new endpoint
   * with the given section is returned. The section argument applies only to that fallback,
   * because a parsed instance does not receive it.
   */
  public static AttendanceEndpoint loadFromCache(Context context, HttpUrl url, int section) {
    String jsonStructure = CacheStore.readResponse(context, url, "attendance");
    try {
      if (jsonStructure != null) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStructure, AttendanceEndpoint.class);
      }
    } catch (JsonSyntaxException e) {
      // Malformed cache: fall back to an empty endpoint
    }
    return new AttendanceEndpoint(section);
  }

  public List<AttendanceResponse> getResponse() {
    return this.response == null ? new ArrayList<>() : this.response;
  }

  public String getTimestamp() {
    return timestamp == null ? "" : timestamp;
  }

  /**
   * With null, every uid in the static cache is marked seen, or nothing if the cache was never
   * filled; otherwise only the given ids are marked. apply updates the in-memory preferences at
   * once and writes to disk in the background, so a refreshBadge right after already sees the
   * keys.
   */
  public static void markAsSeen(Context context, List<String> seenIds) {
    SharedPreferences storedPrefs = context.getSharedPreferences("PREF_BADGE_ATTENDANCE", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = storedPrefs.edit();
    if (null == seenIds) {
      if (unjustifiedCache != null) {
        for(AttendanceResponse r : unjustifiedCache) {
          editor.putBoolean(r.getUid(), true);
        }
      }
    } else {
      for(String entry : seenIds) {
        editor.putBoolean(entry, true);
      }
    }
    editor.apply();
  }

  @Override
  public String getSectionTitle(Context context, int positionInGroup) {
    return getTitle(context);
  }

  @Override
  public Boolean isSearchable() {
    return false;
  }

  /**
   * Both the login and the token come from SessionPrefs, with the token stored under "attendance".
   */
  public Call<AttendanceEndpoint> buildCall(Context context, EndpointInterface endpoint) {
    return endpoint.getAttendance(SessionPrefs.getLogin(context), SessionPrefs.getLoginToken(context, "attendance"));
  }

  /**
   * If the attendance section is enabled, a client and Retrofit instance are built for the
   * "attendance" base URL and the call is enqueued. If it is disabled, swipe-to-refresh is set up
   * as unsuccessful and only the cache is shown. The returned call is the new one when enabled, or
   * the argument unchanged when disabled.
   */
  @Override
  public Call load(View view, Config config, Fragment fragment, Call call) {
    rootView = view;
    Bundle args = fragment.getArguments();
    args.getInt("section_number", 0);
    if (DimensionUtils.isSectionEnabled(view.getContext(), "attendance")) {
      String baseUrl = new AppConfigHandler().resolveKey("attendance");
      OkHttpClient client = NetworkUtils.createClient(view.getContext()
                                                         .getApplicationContext(), "attendance");
      Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                                                .addConverterFactory(GsonConverterFactory.create())
                                                .client(client)
                                                .build();
      EndpointInterface endpoint = retrofit.create(EndpointInterface.class);
      call = buildCall(view.getContext()
                           .getApplicationContext(), endpoint);
      call.enqueue(responseCallback(view));
    } else {
      SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
      new FragmentNavigator().setupSwipeRefresh(mSwipeRefreshLayout, false);
      refresh(view);
    }
    return call;
  }

  /**
   * Renders the cache through showResponse, not showList, so the offline state depends on the
   * connectivity check there. When nothing is cached, this instance's section is used for the
   * empty fallback.
   */
  @Override
  public void refresh(View v) {
    HttpUrl httpUrl = HttpUrl.parse(new AppConfigHandler().resolveKey("attendance") + "attendance");
    showResponse(v, loadFromCache(v.getContext(), httpUrl, section));
  }

  /**
   * Data of any other type only prints a stack trace, and nothing is shown before load has set
   * rootView.
   */
  @Override
  public void onDataChanged(Object data, Context context) {
    AttendanceEndpoint d;
    try {
      d = (AttendanceEndpoint) data;
      if (rootView != null) {
        showResponse(rootView, d);
      }
    } catch (ClassCastException e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getAnalyticsName(Context context) {
    String name = null;
    DefaultContextHandler contextHandler = new DefaultContextHandler();
    if (contextHandler.isEnabled(context)) {
      // Section 0 is the not-justified list and 2 the justified one (AttendanceHelper), and
      // anything else the dashboard. Returns null when the context handler is disabled.
      if (section == 0) {
        name = context.getString(R.string.countly_attendance_unjustified);
      } else if (section == 2) {
        name = context.getString(R.string.countly_attendance_justified);
      } else {
        name = context.getString(R.string.countly_attendance_dashboard);
      }
    }
    return name;
  }

  /**
   * Runs on the UI thread and does nothing without a RecyclerView. The steps are: filter by title,
   * update the static cache and badge, then pick an adapter. An empty list gets the empty state,
   * an offline device gets the offline state with the timestamp, and otherwise an adapter is built
   * or reused.
   */
  private void showResponse(View v, AttendanceEndpoint d) {
    RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
    ((Activity) v.getContext()).runOnUiThread(() -> {
      if (recyclerView != null) {
        List<AttendanceResponse> shown = filterByJustification(d.getResponse(), v.getContext());
        keepIfNotJustified(shown, v.getContext());
        if (shown.isEmpty()) {
          String emptyMsg = v.getContext()
                             .getString(R.string.no_attendance_not_justified);
          // The empty text depends on the title: the justified tab gets no_attendance, the
          // dashboard gets its own text, and every other title keeps the not-justified text.
          if (getTitle(v.getContext()).equals(v.getContext().getString(R.string.justified))) {
            emptyMsg = v.getContext().getString(R.string.no_attendance);
          } else if (getTitle(v.getContext()).equals(v.getContext().getString(R.string.not_justified_dashboard))) {
            emptyMsg = v.getContext().getString(R.string.no_attendance_not_justified_dashboard);
          }
          adapter = new AttendanceAdapter(shown, v.getContext(), DimensionUtils.STATE_EMPTY, emptyMsg);
          recyclerView.setAdapter(adapter);
        } else if (!NetworkUtils.isConnected(v.getContext())) {
          adapter = new AttendanceAdapter(shown, v.getContext(), DimensionUtils.STATE_OFFLINE, d.getTimestamp());
          recyclerView.setAdapter(adapter);
        } else if (adapter != null) {
          // List.equals compares the records one by one, so an identical reload keeps the current
          // adapter instance.
          if (!adapter.getResponses().equals(shown)) {
            adapter = new AttendanceAdapter(shown, v.getContext());
            recyclerView.setAdapter(adapter);
          } else if (recyclerView.getAdapter() instanceof PlaceholderAdapter) {
            recyclerView.setAdapter(adapter);
          }
        } else {
          adapter = new AttendanceAdapter(shown, v.getContext());
          recyclerView.setAdapter(adapter);
        }
      }
    });
  }

  /**
   * Only the not-justified list is kept for the badge, which then counts it; the justified tab
   * leaves both as they were.
   */
  private void keepIfNotJustified(List<AttendanceResponse> shown, Context ctx) {
    if (!getTitle(ctx).equals(ctx.getString(R.string.justified))) {
      // The cache holds the same list object that is passed to the adapter, not a copy.
      unjustifiedCache = shown;
      refreshBadge(ctx);
    }
  }

  /**
   * Returns a new list and leaves data unchanged. The justified tab keeps justified records, and
   * every other title, the dashboard included, keeps the not-justified ones. For example, records
   * J, N and N give 1 on the justified tab and 2 elsewhere.
   */
  private List<AttendanceResponse> filterByJustification(List<AttendanceResponse> data, Context ctx) {
    List<AttendanceResponse> newList = new ArrayList<>();
    for(AttendanceResponse resp : data) {
      if (getTitle(ctx).equals(ctx.getString(R.string.justified))) {
        if (resp.getJustified()) {
          newList.add(resp);
        }
      } else {
        if (!resp.getJustified()) {
          newList.add(resp);
        }
      }
    }
    return newList;
  }

  /**
   * Cache fallback: a non-empty list always gets the offline state with the given timestamp,
   * whatever the connectivity. A new adapter is built on each call.
   */
  private void showList(View v, List<AttendanceResponse> data, String timestamp) {
    RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
    ((Activity) v.getContext()).runOnUiThread(() -> {
      if (recyclerView != null) {
        List<AttendanceResponse> shown = filterByJustification(data, v.getContext());
        keepIfNotJustified(shown, v.getContext());
        if (shown.isEmpty()) {
          String emptyMsg = v.getContext()
                             .getString(R.string.no_attendance_not_justified);
          if (getTitle(v.getContext()).equals(v.getContext().getString(R.string.justified))) {
            emptyMsg = v.getContext().getString(R.string.no_attendance);
          } else if (getTitle(v.getContext()).equals(v.getContext().getString(R.string.not_justified_dashboard))) {
            emptyMsg = v.getContext().getString(R.string.no_attendance_not_justified_dashboard);
          }
          adapter = new AttendanceAdapter(shown, v.getContext(), DimensionUtils.STATE_EMPTY, emptyMsg);
        } else {
          // timestamp comes from getTimestamp, so a cache without one passes "" here.
          adapter = new AttendanceAdapter(shown, v.getContext(), DimensionUtils.STATE_OFFLINE, timestamp);
        }
        recyclerView.setAdapter(adapter);
      }
    });
  }

  @Override
  public void filter(String query) {
    EndpointHelper.filter(this, query);
  }
}
