package com.renlelia.qixin;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ConfigUtils;

/**
 * Watches the SMS store. When the newest inbox message carries the configured signature its body
 * is handed to the SMSCodeBroadcast handler, the same way onReceive does.
 */
public class SmsCodeObserver extends ContentObserver {

    private static final String TAG = SmsCodeObserver.class.getSimpleName();

    private final SMSCodeBroadcast broadcast;
    private final Context context;

    public SmsCodeObserver(SMSCodeBroadcast broadcast, Context context, Handler handler) {
        super(handler);
        this.broadcast = broadcast;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String smsHead = ConfigUtils.getConfigValue(context, "sms.signature");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(0);
                if (body != null && smsHead != null && body.contains(smsHead)) {
                    Message msg = broadcast.handler.obtainMessage();
                    msg.obj = body;
                    broadcast.handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // No permission to read SMS: the broadcast receiver path still works.
            JeLog.d(TAG, "read sms failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
