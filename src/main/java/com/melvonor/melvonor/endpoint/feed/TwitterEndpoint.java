/*
 * Fills a dashboard tile with the Twitter feed. load builds a Retrofit client on the configured
 * base URL, requests the posts for PATH and enqueues a callback; refresh skips the network and
 * reads the cached answer for the same URL. The live reply, the failure and non-2xx branches, and
 * refresh all end in renderTiles. renderTiles shows the first post that has a picture, shows the
 * first post's text when no post has one, and makes the whole tile open the Twitter section on
 * click. Search is off, and data changes and filtering are handed to EndpointHelper.
 */
package com.melvonor.melvonor.endpoint.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.NetworkUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.SocialEndpoints;
import com.melvonor.melvonor.utils.image.glide.GlideImageTarget;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.navigation.AppConfigHandler;
import com.melvonor.melvonor.utils.navigation.DefaultContextHandler;
import com.melvonor.melvonor.utils.navigation.SocialMenuHelper;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterEndpoint implements Endpoint<TwitterFeedEndpoint> {

    /** The first configured Twitter path: the one the tile requests and keeps its answer under. */
    private static final String PATH = SocialEndpoints.getTwitterPaths().get(0);

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.section_twitter);
    }

    @Override
    public String getSectionTitle(Context context, int modeIndex) {
        return context.getString(R.string.section_twitter);
    }

    /**
     * Each outcome of the request renders something into the same tile view, so the view passed
     * here is captured and reused by both branches.
     */
    public Callback<TwitterFeedEndpoint> createCallback(View view) {
        return new Callback<TwitterFeedEndpoint>() {
            @Override
            public void onFailure(Call<TwitterFeedEndpoint> call, Throwable t) {
                // A failure and a non-2xx reply both render from the cache for the request URL and
                // the path the tile requests, whatever Twitter tab was loaded last.
                TwitterFeedEndpoint cachedFeed = TwitterFeedEndpoint.loadFromCache(view.getContext(), call.request().url(), PATH);
                TwitterEndpoint.this.renderTiles(view, cachedFeed.getResponse());
            }

            @Override
            public void onResponse(Call<TwitterFeedEndpoint> call, Response<TwitterFeedEndpoint> response) {
                // body() is read only on a 2xx reply; any other status goes to the cache branch
                // below.
                if (response.isSuccessful()) {
                    TwitterEndpoint.this.renderTiles(view, response.body().getResponse());
                    return;
                }
                TwitterFeedEndpoint cachedFeed = TwitterFeedEndpoint.loadFromCache(view.getContext(), call.request().url(), PATH);
                TwitterEndpoint.this.renderTiles(view, cachedFeed.getResponse());
            }
        };
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    public Call<TwitterFeedEndpoint> requestPosts(Context context, EndpointInterface endpointInterface) {
        // The path passed here is the same first configured path held in PATH, so the request
        // path, the client key and the cache key agree.
        return endpointInterface.getTwitterPosts(SocialEndpoints.getTwitterPaths().get(0), SessionPrefs.getLogin(context), SessionPrefs.getLoginToken(context, ""));
    }

    @Override
    public Call load(View view, Config config, Fragment fragment, Call callback) {
        // The base URL comes from the app config under the key TwitterEndpoint, the same key
        // refresh uses to build its cache URL.
        String twitterUrl = new AppConfigHandler().resolveKey("TwitterEndpoint");
        OkHttpClient client = NetworkUtils.createClient(view.getContext().getApplicationContext(), PATH);
        EndpointInterface endpointInterface = new Retrofit.Builder().baseUrl(twitterUrl).addConverterFactory(GsonConverterFactory.create()).client(client).build().create(EndpointInterface.class);
        // Login and token are read through the application context; the view itself is only used
        // later by the callback.
        Call<TwitterFeedEndpoint> call = requestPosts(view.getContext().getApplicationContext(), endpointInterface);
        call.enqueue(createCallback(view));
        return call;
    }

    @Override
    public void refresh(View view) {
        // Cache URL is the one load requests: the resolved base followed by the path, the same key
        // the client is created with.
        HttpUrl cacheUrl = HttpUrl.parse(new AppConfigHandler().resolveKey("TwitterEndpoint") + PATH);
        renderTiles(view, TwitterFeedEndpoint.loadFromCache(view.getContext(), cacheUrl, PATH).getResponse());
    }

    private void renderTiles(final View view, List<TwitterResponse> responses) {
        // pictures and contents are filled in step, so index i of each belongs to the same post,
        // and posts with an empty picture are left out of both; posts A (no picture), B and C
        // (with pictures) give pictures [B, C] and contents [B, C].
        final List<String> pictures = new ArrayList<>();
        final List<String> contents = new ArrayList<>();
        for (TwitterResponse response : responses) {
            if (!response.getPicture().isEmpty()) {
                pictures.add(response.getPicture());
                contents.add(response.getContent());
            }
        }
        final AppCompatImageView imageView = view.findViewById(R.id.tile_img);
        final AppCompatTextView textView = view.findViewById(R.id.tile_text);
        // When no post has a picture, the text falls back to the first post's content; with an
        // empty list neither the text nor the image is set.
        if (pictures.isEmpty() && !responses.isEmpty()) {
            textView.setText(responses.get(0).getContent());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The analytics event is recorded only when DefaultContextHandler reports it
                // enabled, but navigation happens either way.
                if (new DefaultContextHandler().isEnabled(clickedView.getContext())) {
                    Countly.sharedInstance().recordEvent(clickedView.getContext().getString(R.string.countly_dashboard_twitter));
                }
                // The cast requires the tile to be hosted in a PrivateActivity.
                SocialMenuHelper.selectTwitterItem((PrivateActivity) view.getContext());
            }
        });
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!pictures.isEmpty()) {
            Context appContext = view.getContext().getApplicationContext();
            GlideImageTarget target = new GlideImageTarget(appContext, Integer.MIN_VALUE);
            // Only the first picture is loaded here; the listener receives both parallel lists
            // along with the image and text views.
            new ImageLoader(appContext, pictures.get(0), false, ImageLoader.ListenerFactory.createListener(appContext, imageView, target, textView, pictures, contents)).load(imageView);
        }
    }

    @Override
    public void onDataChanged(Object data, Context context) {
        EndpointHelper.onDataChanged(this, data, context);
    }

    @Override
    public void filter(String text) {
        EndpointHelper.filter(this, text);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }
}
