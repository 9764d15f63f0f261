/*
 * Glide URL whose cache key drops everything from the last &token onward, so a.png?x=1&token=T
 * caches as a.png?x=1.
 */
package com.renlelia.qixin.utils;

import com.bumptech.glide.load.model.GlideUrl;

public class GlideUrlNoToken extends GlideUrl {

    public GlideUrlNoToken(String url) {
        super(url);
    }

    // 缓存键去掉 URL 末尾的 token 参数
    @Override
    public String getCacheKey() {
        String url = toStringUrl();
        if (url != null && url.contains("&token")) {
            return url.substring(0, url.lastIndexOf("&token"));
        } else {
            return url;
        }
    }
    
}
