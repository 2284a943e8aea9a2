package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.utils.BannerPager;
import com.melvonor.melvonor.utils.NetworkUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Issue 11: the YouTube and Twitter sections and their dashboard tiles, the career events and
 * offers with their dashboard card, the Klab and Chatbot pages and the server-provided page, on
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshClients() {
        // The clients keep the context of the app they were made for; each test has a new app.
        NetworkUtils.clearNetworkState(context);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @Test
    public void exploreDashboard() {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup().get();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        StandIn.await(() -> find(activity.getWindow().getDecorView(), BannerPager.class) != null);
        BannerPager banner = find(activity.getWindow().getDecorView(), BannerPager.class);
        StandIn.await(() -> { int n = 0; for (int i = 0; i < banner.getChildCount(); i++) { TextView t = banner.getChildAt(i).findViewById(R.id.tile_text); if (t != null && t.length() > 0) n++; } return n == 2; });
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); sleep(); }
        System.out.println("BANNER item " + banner.getCurrentItem());
        for (int i = 0; i < banner.getChildCount(); i++) {
            View v = banner.getChildAt(i);
            TextView t = v.findViewById(R.id.tile_text);
            ImageView img = v.findViewById(R.id.tile_img);
            System.out.println("PAGE " + i + " text=" + (t == null ? null : t.getText()) + " img=" + (img == null ? null : img.getDrawable() + " w=" + img.getDrawable().getIntrinsicWidth() + " req=" + new com.bumptech.glide.request.target.DrawableImageViewTarget(img).getRequest()));
            if (img != null && img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) System.out.println("  bmp " + shadowOf(((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap()).getDescription());
        }
        View tile = null;
        for (int i = 0; i < banner.getChildCount(); i++) { TextView t = banner.getChildAt(i).findViewById(R.id.tile_text); if (t != null && t.getText().toString().contains("campus")) tile = banner.getChildAt(i); }
        tile.performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("AFTER TAP title " + activity.getTitle() + " checked " + activity.getNavigationMenu().findItem(R.id.nav_youtube).isChecked());
        StandIn.await(() -> page(activity, 0).size() > 1);
        System.out.println("AFTER TAP page " + page(activity, 0));
    }

    public void exploreOfflineYoutube() throws Exception {
        MainActivity activity = openPublic(R.id.nav_youtube);
        StandIn.await(() -> page(activity, 0).size() > 1);
        java.nio.file.Files.delete(standIn.data.resolve("common/youtube.json"));
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity again = openPublic(R.id.nav_youtube);
        for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(); sleep(); }
        System.out.println("OFF " + page(again, 0));
    }

    public void exploreCallWeb() throws Exception {
        standIn.write("common/webview/syllabus.json", "{\"state\": \"success\", \"timestamp\": \"$NOW\", \"response\": {\"url\": \"$HOST/campus/public/syllabus.html\", \"headers\": {\"Cookie\": \"s=1\"}}}");
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, StandIn.login("alice", "alice-pass")).setup().get();
        activity.setTitle(R.string.action_syllabus);
        java.util.ArrayList<com.melvonor.melvonor.endpoint.Endpoint<?>> list = new java.util.ArrayList<>();
        list.add(new com.melvonor.melvonor.endpoint.callwebview.WebViewEndpoint());
        Fragment f = new com.melvonor.melvonor.utils.navigation.FragmentNavigator().createFragment(0, list, activity);
        System.out.println("FRAG " + f);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        WebView web = f.getView().findViewById(R.id.webview);
        StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        System.out.println("CW " + shadowOf(web).getLastLoadedUrl() + " " + shadowOf(web).getLastAdditionalHttpHeaders());
    }

    private static void sleep() {
        try { Thread.sleep(50); } catch (InterruptedException e) { }
    }

    private static MainActivity openPublic(int item) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return activity;
    }

    private static void search(Activity activity, String query) {
        SearchView search = (SearchView) ((com.melvonor.melvonor.PublicActivity) activity).getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery(query, false);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the section page at this position, in order. */
    private static List<String> page(Activity activity, int position) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getArguments() != null
                    && fragment.getArguments().getInt("section_number", -1) == position) {
                texts(fragment.getView(), texts);
            }
        }
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
