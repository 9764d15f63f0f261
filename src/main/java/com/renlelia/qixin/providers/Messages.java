package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 messages 表的 Uri。
 */
public final class Messages {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/messages");
}
