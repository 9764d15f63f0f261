package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 localGroup2Contact 表的 Uri。
 */
public final class LocalGroup2ContactContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/localGroup2Contact");
}
