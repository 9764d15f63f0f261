/*
 * Forwards public account change events to PublicAccountActivity's messageHandler: action 3, when
 * PublicAccountDao.hasTenementId is false for the activity's tenementId, posts message 2, and
 * every other case posts message 1.
 */
package com.renlelia.qixin.ui;

import android.os.Message;

import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.ui.listener.PushMessageListener;

class PublicAccountMessageListener extends
		PushMessageListener {

	final PublicAccountActivity activity;

	PublicAccountMessageListener(PublicAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPublicAccountChanged(int action) {

		if (action == 3
				&& !PublicAccountDao.getInstance(activity)
						.hasTenementId(activity.tenementId)) {

			Message msg = activity.messageHandler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();

		} else {
			Message msg = activity.messageHandler.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();

		}

	}
}
