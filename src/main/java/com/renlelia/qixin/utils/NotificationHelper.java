package com.renlelia.qixin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renlelia.xyjt.R;

public class NotificationHelper
{
    private static final String TAG = NotificationHelper.class.getSimpleName();
	
    private static boolean enabled = true;
    private static int messageToggleCount = 0;
    private static NotificationCompat.Builder residentBuilder;
    private static NotificationManager notificationManager;
    private static NotificationManager residentNotificationManager;
    private static boolean useAltIcon;
    
    public static void cancelAllNotifications(Context context) {
		if(notificationManager == null)
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancelAll();
		notificationManager = null;
	}
    
    public static void cancelResidentNotifications(Context context) {
        if(residentNotificationManager == null)
            residentNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        
        residentNotificationManager.cancelAll();
        residentNotificationManager = null;
    }
    
    public static void showResidentNotification(Context context, ResidentNotification residentNotification) {
        Context applicationContext = context.getApplicationContext();
        String tickerText = "";
        String contentTitle = "";
        String contentText = "";
        Intent intent = new Intent();
        intent.addCategory("com.renlelia.xyjt");
        switch (residentNotification.getFlags()) {
            case 0:
                tickerText = applicationContext.getString(R.string.app_name) + applicationContext.getString(R.string.resident_notification_isrunning);
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_isrunning);
                intent.setAction("com.renlelia.qixin.main");
                break;
                
            case 1:
                tickerText = applicationContext.getString(R.string.resident_notification_conf_running);
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_conf_running);
                intent.setAction("com.renlelia.qixin.conference");
                break;
                
            case 16:
                tickerText = applicationContext.getString(R.string.resident_notification_call_running);
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_call_running);
                intent.setAction("com.renlelia.qixin.callingPhone");
                break;
                
            case 256:
                tickerText = applicationContext.getString(R.string.app_name) + applicationContext.getString(R.string.resident_notification_isrunning);
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_isrunning);
                intent.setAction("com.renlelia.qixin.incomingCall");
                break;
                
            case 4096:
                String[] residentNoticationString = residentNotification.buildNotificationTexts(applicationContext);
                if (residentNoticationString != null) {
                    tickerText = residentNoticationString[0];
                    contentTitle = residentNoticationString[1];
                    contentText = residentNoticationString[2];
                }
                intent.setAction("com.renlelia.qixin.unReadMessage");
                break;
                
            case 4097:
                tickerText = applicationContext.getString(R.string.app_name) + applicationContext.getString(R.string.resident_notification_isrunning);
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_isrunning);
                intent.setAction("com.renlelia.qixin.boot");
                break;
                
            default:
                intent.setAction("com.renlelia.qixin.nothing");
                break;
        }
        
        // Alternate the ticker text so repeated unread-message tickers differ
        if (residentNotification.getFlags() == 4096) {
            messageToggleCount++;
            if (messageToggleCount % 2 == 0) {
                tickerText = tickerText + " ";
            }
        }
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(applicationContext).setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(),
                        R.drawable.bar_message_icon)).setSmallIcon(getSmallIconRes()).setContentIntent(pendingIntent)
                                                       .setContentTitle(contentTitle).setContentText(contentText)
                                                       .setTicker(tickerText).setWhen(System.currentTimeMillis())
                                                       .setOngoing(true).setPriority(Notification.PRIORITY_HIGH);
        Notification.Builder _builder = new Notification.Builder(context)
        .setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(getSmallIconRes()).setContentIntent(pendingIntent)
        .setTicker(tickerText);
        if (useAltIcon || residentNotification.getFlags() == 1
                || residentNotification.getFlags() == 16) {
            builder.setSmallIcon(getSmallIconRes());
        }
        Notification notification = builder.build();
        Notification _notification = _builder.build();
        if(residentNotification.getMsgCount() > 0){
        	if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
        		BadgeUtils.setMiuiBadgeCount(_notification, residentNotification.getMsgCount());
        	}else{
        		BadgeUtils.setBadgeCount(context, residentNotification.getMsgCount());
        	}
        }else{
        	if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
        		BadgeUtils.setMiuiBadgeCount(_notification, 0);
        	}else{
        		BadgeUtils.setBadgeCount(context, 0);
        	}
        }
        if (notificationManager == null)
            notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
        	if(residentNotification.getMsgCount() > 0){
        		notificationManager.notify(R.id.miui_badge, _notification);
        	}else{
        		notificationManager.cancel(R.id.miui_badge);
        	}
        }else{
        	notificationManager.notify(21478, notification);
        }
 
        if (messageToggleCount >= 10 && messageToggleCount % 2 == 0) {
            messageToggleCount = 0;
        }
    }
    
    public static void showCallNotification(Context context, ResidentNotification residentNotification) {
        Log.d(TAG, "sendCallNotification: ResidentInfo " + residentNotification.getFlags() + " " + context.getClass().getSimpleName());
        Context applicationContext = context.getApplicationContext();
        String contentTitle = "";
        String contentText = "";

        Intent intent = new Intent();
        intent.addCategory("com.renlelia.xyjt");

        switch (residentNotification.getFlags()) {

            case 1:
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_conf_running);
                intent.setAction("com.renlelia.qixin.conference");
                break;

            case 16:
                contentTitle = applicationContext.getString(R.string.app_name);
                contentText = applicationContext.getString(R.string.resident_notification_call_running);
                intent.setAction("com.renlelia.qixin.callingPhone");
                break;

            default:
                intent.setAction("com.renlelia.qixin.nothing");
                break;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(applicationContext)
                        .setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(),
                                R.drawable.bar_message_icon)).setSmallIcon(R.drawable.icon_nacard_call_n).setContentIntent(pendingIntent)
                        .setContentTitle(contentTitle).setContentText(contentText)
                        .setTicker(contentTitle).setWhen(System.currentTimeMillis())
                        .setOngoing(true).build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if (residentNotificationManager == null)
            residentNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Show call notification
        residentNotificationManager.notify(21467, notification);
    }
    
    public static Notification buildResidentNotification(Context context, ResidentNotification residentNotification) {
        context = context.getApplicationContext();
        String tickerText = "";
        String contentTitle = "";
        String contentText = "";
        Intent intent = new Intent();
        intent.addCategory("com.renlelia.xyjt");
        switch (residentNotification.getFlags()) {
            case 0:
                tickerText = context.getString(R.string.app_name) + context.getString(R.string.resident_notification_isrunning);
                contentTitle = context.getString(R.string.app_name);
                contentText = context.getString(R.string.resident_notification_isrunning);
                intent.setAction("com.renlelia.qixin.main");
                break;
                
            case 1:
                tickerText = context.getString(R.string.resident_notification_conf_running);
                contentTitle = context.getString(R.string.app_name);
                contentText = context.getString(R.string.resident_notification_conf_running);
                intent.setAction("com.renlelia.qixin.conference");
                break;
                
            case 16:
                tickerText = context.getString(R.string.resident_notification_call_running);
                contentTitle = context.getString(R.string.app_name);
                contentText = context.getString(R.string.resident_notification_call_running);
                intent.setAction("com.renlelia.qixin.callingPhone");
                break;
                
            case 256:
                tickerText = context.getString(R.string.app_name) + context.getString(R.string.resident_notification_isrunning);
                contentTitle = context.getString(R.string.app_name);
                contentText = context.getString(R.string.resident_notification_isrunning);
                intent.setAction("com.renlelia.qixin.incomingCall");
                break;
                
            case 4096:
                String[] residentNoticationString = residentNotification.buildNotificationTexts(context);
                if (residentNoticationString != null) {
                    tickerText = residentNoticationString[0];
                    contentTitle = residentNoticationString[1];
                    contentText = residentNoticationString[2];
                }
                intent.setAction("com.renlelia.qixin.unReadMessage");
                break;
                
            case 4097:
                tickerText = context.getString(R.string.app_name) + context.getString(R.string.resident_notification_isrunning);
                contentTitle = context.getString(R.string.app_name);
                contentText = context.getString(R.string.resident_notification_isrunning);
                intent.setAction("com.renlelia.qixin.boot");
                break;
                
            default:
                intent.setAction("com.renlelia.qixin.nothing");
                break;
        }
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Notification notification =
                new NotificationCompat.Builder(context).setSmallIcon(getSmallIconRes())
                                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bar_message_icon))
                                            .setContentIntent(pendingIntent).setContentTitle(contentTitle)
                                            .setContentText(contentText).setTicker(tickerText)
                                            .setWhen(System.currentTimeMillis()).setOngoing(true).build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }
    
    public static void turnOnBreathLight(Context context){
		Log.i("JeNotiLight", " turnOnBreathLight ");
		context = context.getApplicationContext();
		if(notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(8214);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLights(0xff00ff00, 1, 0);
		builder.setContentIntent(PendingIntent.
				getActivity(context, 0, new Intent(),
						Intent.FLAG_ACTIVITY_NEW_TASK)); 

		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(8214, notification);
	}
    
    public static void turnOffBreathLight(Context context){
		Log.i("JeNotiLight", " turnOffBreathLight ");
		context = context.getApplicationContext();
		if(notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(8214);
	}
    
    public static void cancelNotificationById(int id, Context context) {
        if (residentNotificationManager == null)
            residentNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        residentNotificationManager.cancel(id);
        residentNotificationManager = null;
        residentBuilder = null;
    }
    
    public static void setUseAltIcon(boolean useAltIcon) {
        NotificationHelper.useAltIcon = useAltIcon;
    }
    
    private static int getSmallIconRes()
    {
        if (VersionUtils.isLollipopOrLater())
            return R.drawable.bar_message_icon_l;
        else
            return R.drawable.bar_message_icon;
    }
}
