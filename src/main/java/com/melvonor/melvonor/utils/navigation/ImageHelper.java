/*
 * Builds Glide image requests that carry the stored login token as a header, and sets a fixed logo
 * drawable on an image view.
 */
package com.melvonor.melvonor.utils.navigation;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.appschov2.essec.R;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class ImageHelper {

    /**
     * Drops one leading slash and prefixes the result of resolveKey(""), so "/img/a.png" becomes
     * that prefix plus "img/a.png". An empty stringUrl throws at charAt(0), and "//x" keeps one
     * slash.
     */
    public static GlideUrl getAuthenticatedUrl(Context context, String stringUrl) {

        LazyHeaders.Builder builder;
        builder = new LazyHeaders.Builder();

        // Add user authentication token to headers for authentified images
        String token = SessionPrefs.getLoginToken(context, "");
        builder.addHeader("X-Melvonor-Token", token);

        if (String.valueOf(stringUrl.charAt(0)).equals("/")) {
            stringUrl = stringUrl.substring(1);
        }

        AppConfigHandler configHandler = new AppConfigHandler();

        return new GlideUrl(configHandler.resolveKey("") + stringUrl, builder.build());
    }

    public void setLogo(Context context, AppCompatImageView logo)
    {
        logo.setImageResource(R.drawable.logo_dark);
    }

}
