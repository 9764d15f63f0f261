/*
 * Updates the call button on OfficeVcardActivity whenever network state changes. With a connection
 * it shows the normal call icon and free-call text and makes the bottom-right layout clickable.
 * Without one it shows the forbid icon and unavailable text and turns clicks off, so no call can
 * start offline.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.ui.listener.NetworkChangedListener;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;

class OfficeNetworkListener extends NetworkChangedListener {
    final OfficeVcardActivity activity;

    OfficeNetworkListener(final OfficeVcardActivity officeVcardActivity) {
        this.activity = officeVcardActivity;
    }

    @Override
    public void onNetworkStateChanged() {
        if (PhoneUtils.isNetworkConnected(activity)) {
            activity.callIcon
                    .setImageResource(R.drawable.icon_nacard_call_n);

            activity.callText.setText(activity.getResources()
                    .getString(R.string.namecard_free_call));

            activity.bottomRightLayout.setClickable(true);
        } else {
            activity.callIcon
                    .setImageResource(R.drawable.icon_forbid2);
            activity.callText.setText(activity.getResources()
                    .getString(R.string.namecard_wifi_unavailable));

            activity.bottomRightLayout.setClickable(false);
        }
    }
}
