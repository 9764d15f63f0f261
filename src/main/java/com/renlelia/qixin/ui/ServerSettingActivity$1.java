package com.renlelia.qixin.ui;

import android.view.View;

import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

/**
 * Save button. Either address may be empty but not both, and a port is required.
 */
class ServerSettingActivity$1 implements View.OnClickListener
{

    ServerSettingActivity$1(ServerSettingActivity serversettingactivity)
    {
        activity = serversettingactivity;
    }

    public void onClick(View view)
    {
        String s = activity.innerAddressEdit.getText().toString();
        String s1 = activity.outerAddressEdit.getText().toString();
        String s2 = activity.portEdit.getText().toString();
        ChatHelper.hideSoftInputForActivity(activity);
        if(s.equals("") && s1.equals(""))
        {
            CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.ip_addr)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), 0).show();
            return;
        }
        if(s2.equals(""))
        {
            CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.port_num)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), 0).show();
            return;
        }
        // Validation runs before Integer.parseInt, which would throw on text that is not a number.
        if(!ChatHelper.validateConnectionSettings(activity, s, s1, s2))
        {
            return;
        } else
        {
            // The values are saved even when unchanged. The result code only reports whether they
            // differ.
            ConfigUtils.saveServerAddress(activity, s, s1, Integer.parseInt(s2));
            // 0 is RESULT_CANCELED when nothing changed; -1 is RESULT_OK when any field differs.
            if(activity.innerAddress.equals(s) && activity.outerAddress.equals(s1) && activity.port.equals(s2))
                activity.setResult(0);
            else
                activity.setResult(-1);
            activity.finish();
            return;
        }
    }

    final ServerSettingActivity activity;
}
