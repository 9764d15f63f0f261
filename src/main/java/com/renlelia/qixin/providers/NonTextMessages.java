package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 nonTextMessages 表的 Uri。
 */
public final class NonTextMessages {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/nonTextMessages");
}
