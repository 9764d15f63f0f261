package com.renlelia.qixin.providers;

import android.net.Uri;

/**
 * UserDataProvider 中 contactexts 表的 Uri。
 */
public final class ContactExtsContract {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.renlelia.xyjt.providers.userdataprovider/contactexts");
}
