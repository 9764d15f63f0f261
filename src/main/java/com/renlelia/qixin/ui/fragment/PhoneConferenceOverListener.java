/*
 * On each conference-over notification, reloads PhoneFragment's conference list. When the ended
 * conference is the one the activity holds, or the activity holds none, it then posts
 * PhoneConferenceOverTask to the main looper.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.listener.ConferenceOverListener;

class PhoneConferenceOverListener extends ConferenceOverListener {
    final PhoneFragment fragment;
    PhoneConferenceOverListener(PhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConferenceOverNotify(ConferenceProperty confProperty) {

        JeLog.d(PhoneFragment.TAG, "onConferenceOverNotify getConfList!");
        // The reload comes before the id check, so it runs for the end of any conference.
        fragment.reloadConfs();

        if(!TextUtils.isEmpty(((MainActivity) fragment.getActivity()).getConfId())&&!confProperty.getConfId().equals(((MainActivity) fragment.getActivity()).getConfId())){
            return;
        }

        new Handler(Looper.getMainLooper()).post(
                new PhoneConferenceOverTask(this));
    }
}
