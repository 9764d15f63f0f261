package com.renlelia.qixin.ui;

import android.view.View;

/**
 * Back arrow in the action bar. No result is set, so the caller receives the default
 * RESULT_CANCELED.
 */
class ServerSettingActivity$4 implements View.OnClickListener
{

    ServerSettingActivity$4(ServerSettingActivity serversettingactivity)
    {
        activity = serversettingactivity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }

    final ServerSettingActivity activity;
}
