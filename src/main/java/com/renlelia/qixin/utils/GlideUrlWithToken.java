/*
 * Glide URL that requests the given address with a token query parameter appended but caches under
 * the address alone, so a changed token still hits the cache.
 */
package com.renlelia.qixin.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.renlelia.qixin.threadsupport.util.Preconditions;

public class GlideUrlWithToken extends GlideUrl {
    
    private String url;

    public GlideUrlWithToken(String url, String token) {
        // The separator depends on whether a query exists: a?x=1 becomes a?x=1&token=T, and a
        // plain a becomes a?token=T.
        super(
                new StringBuilder(url)
                        .append(url.contains("?") ? "&token=" : "?token=")
                        .append(token)
                        .toString()
        );
        Preconditions.checkNotNull(url);
        Preconditions.checkNotEmpty(url);
        Preconditions.checkNotNull(token);
        Preconditions.checkNotEmpty(token);
        
        this.url = url;
    }

    // 忽略 token 参数，使得 token 变化时，缓存也能继续命中
    @Override
    public String getCacheKey() {
        return url;
    }
    
    // 返回带 token 的完整 URL
    @Override
    public String toString() {
        return super.getCacheKey();
    }

}
