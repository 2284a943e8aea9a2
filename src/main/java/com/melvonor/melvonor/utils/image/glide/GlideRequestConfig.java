package com.melvonor.melvonor.utils.image.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image URL that Glide caches under a fixed key (e.g. "header" for the user's picture), so a
 * changing URL for the same picture still hits the cache.
 */
public class GlideRequestConfig extends GlideUrl {

    private final String cacheKey;

    public GlideRequestConfig(String url, String cacheKey) {
        super(url);
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
