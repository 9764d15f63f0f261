package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 conferences 表的 Uri。
 */
public final class ConferencesContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/conferences");
}
