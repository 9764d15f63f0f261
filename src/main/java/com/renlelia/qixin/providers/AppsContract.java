package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 apps 表的 Uri。
 */
public final class AppsContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/apps");
}
