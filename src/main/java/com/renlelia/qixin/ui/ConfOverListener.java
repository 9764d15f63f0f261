/*
 * Ends the conference screen when the service reports a conference as over. In view mode 4 or 6, a
 * notice whose conference id equals the activity's confIdValue clears isInConference and calls
 * onEndConfSuccess with the conf_exit text; other ids and modes are ignored.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.listener.ConferenceOverListener;
import com.renlelia.xyjt.R;

class ConfOverListener extends ConferenceOverListener {
    final ConfOperationActivity activity;

    ConfOverListener(ConfOperationActivity activity) {
        super();
        this.activity = activity;
    }

    public void onConferenceOverNotify(ConferenceProperty conferenceProperty) {
        if (activity.viewMode == 4 || activity.viewMode == 6) {
            JeLog.d(ConfOperationActivity.TAG, (new StringBuilder()).append("onConferenceOverNotify: ").append(activity.confIdValue.equals(conferenceProperty.getConfId())).toString());
            if (activity.confIdValue.equals(conferenceProperty.getConfId())) {
                activity.isInConference = false;
                activity.onEndConfSuccess(activity.getResources().getString(R.string.conf_exit));
            }
        }
    }
}
