/*
 * Wraps the content resolver for validateMessages rows. One shared instance, built on the
 * application context, deletes a participant's rows and counts the rows left, and name lookups go
 * on to ValidateMessageHelper.
 */
package com.renlelia.qixin.providers;

import android.content.Context;

import android.database.Cursor;

/**
 * 待处理的验证消息（validateMessages 表）。
 */
public class ValidationHelper {

    private static ValidationHelper instance;
    private Context context;

    public ValidationHelper(Context context) {
        this.context = context;
    }

    public static ValidationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ValidationHelper.class) {
                if (instance == null) {
                    // The application context is stored so the shared instance does not keep a
                    // caller's activity alive.
                    instance = new ValidationHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getName(String participant) {
        return ValidateMessageHelper.getInstance(context).getName(participant);
    }

    /**
     * 删除 participant 的验证消息。
     */
    public void delete(String participant) {
        // Removes every row whose participant column equals the argument; a participant with no
        // rows deletes nothing.
        context.getContentResolver().delete(ValidateMessages.CONTENT_URI, "participant=?",
                new String[] { participant });
    }

    /**
     * 剩下的验证消息条数。
     */
    public int getCount() {
        int count = 0;
        // Asking for count(*) returns a single row with one column. A null cursor or an empty
        // result leaves the count at 0.
        Cursor cursor = context.getContentResolver().query(ValidateMessages.CONTENT_URI,
                new String[] { "count(*)" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
