package com.renlelia.qixin.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

/**
 * Keyboard action on the port field. It runs the same checks, save and result code as the save
 * button.
 */
class ServerSettingActivity$3 implements TextView.OnEditorActionListener
{

    ServerSettingActivity$3(ServerSettingActivity serversettingactivity)
    {
        activity = serversettingactivity;
    }

    /**
     * This fires for any editor action on the field, not only "done".
     */
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        String s = activity.innerAddressEdit.getText().toString();
        String s1 = activity.outerAddressEdit.getText().toString();
        String s2 = activity.portEdit.getText().toString();
        ChatHelper.hideSoftInputForActivity(activity);
        // When both addresses are empty a toast is shown and the screen stays open.
        if(s.equals("") && s1.equals(""))
        {
            CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.ip_addr)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), 0).show();
        } else
        {
            if(s2.equals(""))
            {
                CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.port_num)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), 0).show();
                return false;
            }
            if(!ChatHelper.validateConnectionSettings(activity, s, s1, s2))
                return false;
            ConfigUtils.saveServerAddress(activity, s, s1, Integer.parseInt(s2));
            if(activity.innerAddress.equals(s) && activity.outerAddress.equals(s1) && activity.port.equals(s2))
                activity.setResult(0);
            else
                activity.setResult(-1);
            activity.finish();
        }
        // Always returns false, so the event is never reported as consumed, even after finish.
        return false;
    }

    final ServerSettingActivity activity;
}
