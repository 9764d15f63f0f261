package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 friends 表的 Uri。
 */
public final class FriendsContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/friends");
}
