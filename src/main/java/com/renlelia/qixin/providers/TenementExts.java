package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 tenementexts 表的 Uri。
 */
public final class TenementExts {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/tenementexts");
}
