/*
 * Drives the dashboard tile: it requests the first configured YouTube path, then turns the
 * resulting videos into a single image and caption. createCallback routes the items of a
 * successful body into showList. On a failure or an unsuccessful response, it routes the items
 * from YoutubeEndpoint.loadFromCache there instead. showList collects the items that have a
 * picture, sets a fallback caption, installs the click handler, and starts an image load whose
 * listener gets the tile views and both collected lists. refresh follows the same display path
 * from cache alone.
 */
package com.melvonor.melvonor.endpoint.youtube;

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
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeResponse;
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

/**
 * Dashboard tile for YouTube: shows one video picture and title, and opens the YouTube section on
 * click. Not searchable, and it always fetches the first configured path.
 */
public class YoutubeSectionEndpoint implements Endpoint<YoutubeEndpoint> {
    /**
     * Filled by showList in item order, only for items with a picture, so index i of pictures and
     * index i of titles describe the same video.
     */
    private List<String> pictures = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Looked up from the tile view in each showList call.
     */
    private AppCompatImageView tileImage;
    private AppCompatTextView tileText;
    /**
     * Application context, set just before an image load.
     */
    private Context context;

    @Override
    public String getAnalyticsName(Context c) {
        return null;
    }

    @Override
    public String getTitle(Context c){
        return c.getString(R.string.section_youtube);
    }

    @Override
    public String getSectionTitle(Context c, int si){
        return c.getString(R.string.section_youtube);
    }

    /**
     * Every outcome ends in showList; unlike the list screen, no swipe-to-refresh view is updated.
     */
    public Callback<YoutubeEndpoint> createCallback(final View view) {
        return new Callback<YoutubeEndpoint>() {

            @Override
            public void onFailure(Call<YoutubeEndpoint> call, Throwable t) {
                HttpUrl httpUrl = call.request().url();
                YoutubeEndpoint endPoint = YoutubeEndpoint.loadFromCache(view.getContext(), httpUrl);
                List<YoutubeResponse> itemsCached = endPoint.getItems();
                showList(view, itemsCached);
            }

            @Override
            public void onResponse(Call<YoutubeEndpoint> call, Response<YoutubeEndpoint> response) {
                if (response.isSuccessful()) {
                    // Uses the parsed body's items, which is an empty list if the reply had no
                    // response key.
                    showList(view, response.body().getItems());
                } else {
                    // An unsuccessful response falls back to the cache, exactly as a failure does.
                    HttpUrl httpUrl = call.request().url();
                    YoutubeEndpoint cached = YoutubeEndpoint.loadFromCache(view.getContext(), httpUrl);
                    List<YoutubeResponse> items = cached.getItems();
                    showList(view, items);
                }
            }
        };
    }

    @Override
    public Boolean isSearchable() {
        return false;
    }

    public Call<YoutubeEndpoint> fetchVideos(Context context, EndpointInterface service) {
        String appLogin = SessionPrefs.getLogin(context);
        String appLoginToken = SessionPrefs.getLoginToken(context, "");
        // Always index 0, independent of any section number.
        String path = SocialEndpoints.getYoutubePaths().get(0);
        return service.getYoutubeVideos(
                path,
                appLogin,
                appLoginToken);
    }

    @Override
    public Call load(View view, Config applicationConfig, Fragment fragment, Call call) {
        // The answer is kept under the path the tile requests, where loadFromCache reads it.
        String youtubeEndpoint = SocialEndpoints.getYoutubePaths().get(0);
        // Unlike the list screen, the base URL is resolved with the path itself as the key.
        String url = new AppConfigHandler().resolveKey(youtubeEndpoint);
        OkHttpClient httpClient = NetworkUtils.createClient(view.getContext().getApplicationContext(), youtubeEndpoint);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        EndpointInterface service = retrofit.create(EndpointInterface.class);
        Call<YoutubeEndpoint> serviceCall = fetchVideos(view.getContext().getApplicationContext(), service);
        serviceCall.enqueue(createCallback(view));
        return serviceCall;
    }

    @Override
    public void onDataChanged(Object data, Context c) {
        EndpointHelper.onDataChanged(this, data, c);
    }

    @Override
    public void refresh(View view) {
        // The cache lookup URL is the one load requests: the resolved base followed by the path.
        String path = SocialEndpoints.getYoutubePaths().get(0);
        HttpUrl url = HttpUrl.parse(new AppConfigHandler().resolveKey(path) + path);
        YoutubeEndpoint endPoint = YoutubeEndpoint.loadFromCache(view.getContext(), url);
        List<YoutubeResponse> items = endPoint.getItems();
        showList(view, items);
    }

    @Override
    public void filter(String text) {
        EndpointHelper.filter(this, text);
    }

    private void showList(final View view, final List<YoutubeResponse> items) {
        // Example: items A (with a picture), B (without) and C (with) give pictures [A, C] and
        // titles [A, C].
        for (YoutubeResponse youtubeResponse : items) {
            if (!youtubeResponse.getPicture().isEmpty()) {
                pictures.add(youtubeResponse.getPicture());
                titles.add(youtubeResponse.getTitle());
            }
        }

        tileImage = view.findViewById(R.id.tile_img);
        tileText = view.findViewById(R.id.tile_text);
        // With no pictures, the caption falls back to the first item's title; with no items at all
        // it is left untouched. When pictures exist, the caption view is passed to the image
        // listener instead.
        if (pictures.isEmpty()) {
            if (!items.isEmpty()) {
                tileText.setText(items.get(0).getTitle());
            }
        }

        // The click records a dashboard event when tracking is enabled, then switches to the
        // YouTube section; the cast requires the view's context to be a PrivateActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Countly - Track action
                DefaultContextHandler contextHandler = new DefaultContextHandler();
                if (contextHandler.isEnabled(view.getContext())) {
                    Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_youtube_dashboard));
                }

                SocialMenuHelper.selectYoutubeItem((PrivateActivity) view.getContext());
            }
        });

        // Center-crop is set whether or not an image is loaded.
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!pictures.isEmpty()) {
            context = view.getContext().getApplicationContext();
            try {
                GlideImageTarget glideImageTarget =
                        new GlideImageTarget(context, Integer.MIN_VALUE);

                // Loads the first picture; the listener also receives the caption view and the
                // full pictures and titles lists.
                ImageLoader imageLoader = new ImageLoader(
                        context,
                        pictures.get(0),
                        false,
                        ImageLoader.ListenerFactory.createListener(
                                context,
                                tileImage,
                                glideImageTarget,
                                tileText,
                                pictures,
                                this.titles));

                // An exception while building or starting the load is caught and dropped, leaving
                // the click handler and any caption already set.
                imageLoader.load(tileImage);
            } catch (Exception ignored) {
            }
        }
    }
}
