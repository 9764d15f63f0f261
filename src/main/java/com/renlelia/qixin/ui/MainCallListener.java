/*
 * Reacts to SIP call events for the main screen. When a call connects it posts a call notification
 * and refreshes the session list. When a call ends it clears the notification and refreshes the
 * list again. Each callback does its work through activity.runOnUiThread, so fragment refreshes
 * run on the UI thread whichever thread delivers the event.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.listener.SipPhoneListener;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.ResidentNotification;

class MainCallListener extends SipPhoneListener{
	final MainActivity activity;



	MainCallListener(final MainActivity mainActivity) {
		this.activity = mainActivity;
	}
	@Override
	public void onCallFinish() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ResidentNotification residentNotification = new ResidentNotification();
				residentNotification.clearFlags();
				NotificationHelper.cancelNotificationById(
						21467, activity);
				activity.refreshSessionFragment();
			}
		});

	}
	@Override
	public void onCallConnected(int accountId, long callId) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// While ConferenceManager.isBackFromConf is set, a connect event posts no
				// notification and refreshes nothing.
				if(!ConferenceManager.isBackFromConf){
					ResidentNotification residentNotification = new ResidentNotification();
					residentNotification.setNewMessageFlag();
					NotificationHelper.showCallNotification(activity,
							residentNotification);
					activity.refreshSessionFragment();
				}
			}
		});
	}

}
