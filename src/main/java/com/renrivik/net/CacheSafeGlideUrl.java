package com.renrivik.net;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A signed URL changes its query string each time it is fetched, so the cache key leaves the query
 * out and the same file is found in Glide's cache again.
 */
public class CacheSafeGlideUrl extends GlideUrl {

    public CacheSafeGlideUrl(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        String url = toStringUrl();
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
