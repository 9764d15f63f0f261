/*
 * Handles conference-over notifications for a ConferenceFragment. Every notification reloads the
 * fragment's data. The handler stops there when the activity holds a different non-empty
 * conference id. Otherwise it posts to the main thread a reset of the shared static call flags and
 * the activity's conference state, cancels the in-conference notification and hangs up the
 * activity's conference call.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.conference.ConfControlFragment;
import com.renlelia.qixin.ui.listener.ConferenceOverListener;
import com.renlelia.qixin.utils.NotificationHelper;

class ConferenceOverHandler extends ConferenceOverListener {
    final ConferenceFragment fragment;
    ConferenceOverHandler(ConferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConferenceOverNotify(ConferenceProperty property) {
        // The reload runs before the id filter, so the list refreshes even when the conference
        // that ended is not the current one.
        fragment.reloadData();

        // An empty activity id counts as a match: id "A" with notification "B" returns, but id ""
        // continues to the reset.
        if(!TextUtils.isEmpty(((MainActivity)fragment.getActivity()).getConfId())
                && !property.getConfId().equals(((MainActivity)fragment.getActivity()).getConfId())){
            return;
        }

        // The callback can arrive on a binder thread, so the UI and activity work is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConferenceManager.isBackFromConf = false;
                ConfControlFragment.isMuted = false;
                ConfControlFragment.isLoudspeaker = false;
                ConfControlFragment.confStartTime = 0;
                ((MainActivity) fragment.getActivity()).resetConfState();
                // 清除会议中的Notification
                NotificationHelper.cancelNotificationById(21467,
                        fragment.getActivity());
                // A RemoteException from hangupCall is only printed, and the state reset above has
                // already run.
                try {
                    fragment.sipPhoneManager
                            .hangupCall(((MainActivity) fragment.getActivity()).getConfCid());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
