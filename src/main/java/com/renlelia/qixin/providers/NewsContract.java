package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 news 表的 Uri。
 */
public final class NewsContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/news");
}
