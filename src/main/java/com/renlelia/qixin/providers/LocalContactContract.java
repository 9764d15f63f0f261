package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 localContact 表的 Uri。
 */
public final class LocalContactContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/localContact");
}
