package com.renlelia.qixin.ui;

import android.view.View;

/**
 * Back to login: finishes with RESULT_CANCELED and saves nothing.
 */
class ServerSettingActivity$2 implements View.OnClickListener
{

    ServerSettingActivity$2(ServerSettingActivity serversettingactivity)
    {
        activity = serversettingactivity;
    }

    public void onClick(View view)
    {
        activity.setResult(0);
        activity.finish();
    }

    final ServerSettingActivity activity;
}
