package com.renlelia.qixin;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.IncomingCallActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.WelcomeActivity;
import com.renlelia.qixin.utils.ConfigUtils;

/**
 * Turns notification broadcasts into activity launches. The action picks the target screen, and
 * any action not listed keeps the default MainActivity. A launch that fails with
 * ActivityNotFoundException is retried with MainActivity.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String tag = NotificationBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent startIntent = new Intent();
        String targetActivity = MainActivity.class.getName();
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JeLog.d(tag, "NotificationBroadcastReceiver, action "+ action);

        if (action.equals("com.renlelia.qixin.conference")){
            targetActivity = ConfOperationActivity.class.getName();
            startIntent.putExtra("view_flag", 6);
            startIntent.putExtra("isFromConfList", true);
        } else if (action.equals("com.renlelia.qixin.incomingCall")){
            targetActivity = IncomingCallActivity.class.getName();
        } else if (action.equals("com.renlelia.qixin.callingPhone")){
            targetActivity = InCallActivity.class.getName();
        } else if (action.equals("com.renlelia.qixin.unReadMessage")){
            // Unread-message notifications keep MainActivity as the target and only add tab
            // position 0.
            startIntent.putExtra("FragmentTabPos", 0);
        } else if (action.equals("com.renlelia.qixin.main")){
            targetActivity = MainActivity.class.getName();
        } else if (action.equals("com.renlelia.qixin.boot")){
            targetActivity = WelcomeActivity.class.getName();
        }

        int currentState = ConfigUtils.getLoginState(context);
        // Any login state other than 12 sets the static JeApplication.isReleaseBuild to true;
        // nothing here sets it back to false.
        if (currentState != 12){
            JeApplication.isReleaseBuild = true;
        }
        JeLog.v(tag, "targetActivity:" + targetActivity);
        try {
            startIntent.setComponent(new ComponentName(context.getPackageName(), targetActivity));
            context.getApplicationContext().startActivity(startIntent);
        } catch (ActivityNotFoundException e) {
            // Extras already put on the intent are kept for the MainActivity retry; only the
            // component changes.
            startIntent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
            context.getApplicationContext().startActivity(startIntent);
        }

    }

}
