/*
 * Dialog fragment for editing the inner address, outer address and port kept by ConfigUtils.
 * onCreateDialog builds a light-themed dialog around the settings layout, and fillFields loads the
 * stored values into it. Both OK and the port field's editor action validate the input. When the
 * values differ from the stored ones, they save them, flag a reconnect and ask the host activity
 * to reload. onAttach casts the host activity, so attaching to one that does not implement
 * Reloadable throws ClassCastException.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

public class ServerSettingDialog extends DialogFragment {
    private Reloadable listener;//activity必须实现此接口

    /**
     * The theme flag and accent color go into the arguments, but onCreateDialog builds with the
     * light theme whatever the flag holds.
     */
    public static ServerSettingDialog newInstance(boolean darkTheme, int accentColor) {
        ServerSettingDialog dialog = new ServerSettingDialog();
        Bundle args = new Bundle();
        args.putBoolean("dark_theme", darkTheme);
        args.putInt("accent_color", accentColor);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (Reloadable)activity;
    }
    /**
     * Rejects the input when both addresses are empty, but accepts it when only one of them is
     * filled. It then requires a port before calling validateConnectionSettings.
     */
    final void saveSettings(MaterialDialog dialog) {
        View root = dialog.getCustomView();
        final Context activity = getActivity();
        EditText inIpEdit = (EditText) root.findViewById(R.id.in_ip);
        EditText outIpEdit = (EditText) root.findViewById(R.id.out_ip);
        EditText portEdit = (EditText) root.findViewById(R.id.port);
        String inIp = inIpEdit.getText().toString();
        String outIp = outIpEdit.getText().toString();
        String portText = portEdit.getText().toString();
        // Hides the keyboard before any toast, so the message is not covered.
        ChatHelper.hideSoftInputForActivity(activity);
        if(inIp.equals("") && outIp.equals("")) {
            CustomToast.makeCustomText(activity, activity.getResources().getString(R.string.ip_addr) +
                    activity.getResources().getString(R.string.cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else if(portText.equals("")) {
            CustomToast.makeCustomText(activity, activity.getResources().getString(R.string.port_num) +
                    activity.getResources().getString(R.string.cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else {
            if(ChatHelper.validateConnectionSettings(activity, inIp, outIp, portText)) {
                // The comparison is on text. Example: with a stored port of 5222, typing 5222
                // counts as unchanged, but 05222 counts as changed even though it parses to the
                // same number.
                if(ConfigUtils.getInnerAddress(activity).equals(inIp) && ConfigUtils.getOuterAddress(activity).equals(outIp) &&
                        String.valueOf(ConfigUtils.getPort(activity)).equals(portText)) {
                    CustomToast.makeCustomTextRes(activity, R.string.server_address_not_change, Toast.LENGTH_SHORT).show();
                }else {
                    CustomToast.makeCustomTextRes(activity, R.string.server_address_modified, Toast.LENGTH_SHORT).show();
                    // parseInt runs only after validateConnectionSettings has returned true for
                    // this same port text.
                    ConfigUtils.saveServerAddress(activity, inIp, outIp, Integer.parseInt(portText));
                    // The saved address takes effect through the reconnect flag and the listener's
                    // reload.
                    ConfigUtils.setReconnectRequired(activity, true);
                    listener.reload();
                }
            }
        }
    }

    /**
     * Cancel does no work here.
     */
    public void onCancelSettings(MaterialDialog dialog) {

    }

    private void fillFields(MaterialDialog dialog) {
        View root = dialog.getCustomView();
        final Activity activity = getActivity();
        final EditText inIpEdit = (EditText) root.findViewById(R.id.in_ip);
        final EditText outIpEdit = (EditText) root.findViewById(R.id.out_ip);
        final EditText portEdit = (EditText) root.findViewById(R.id.port);
        String inIp = ConfigUtils.getInnerAddress(activity);
        String outIp = ConfigUtils.getOuterAddress(activity);
        // The stored numeric port is shown as text so it can be edited and later compared as a
        // string.
        String portText = String.valueOf(ConfigUtils.getPort(activity));
        inIpEdit.setText(inIp);
        outIpEdit.setText(outIp);
        portEdit.setText(portText);
        /* 在端口输入框按下回车键时校验并保存 */
        portEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the checks in saveSettings with two differences. It dismisses the dialog
                // when nothing changed. It reloads by casting to SettingActivity rather than
                // through listener, so this path needs that exact host.
                String inIp = inIpEdit.getText().toString();
                String outIp = outIpEdit.getText().toString();
                String portText = portEdit.getText().toString();
                ChatHelper.hideSoftInputForActivity(activity);
                if(inIp.equals("") && outIp.equals("")) {
                    CustomToast.makeCustomText(activity, activity.getResources().getString(R.string.ip_addr) +
                            activity.getResources().getString(R.string.cannot_be_empty), Toast.LENGTH_SHORT).show();
                } else if(portText.equals("")) {
                    CustomToast.makeCustomText(activity, activity.getResources().getString(R.string.port_num) +
                            activity.getResources().getString(R.string.cannot_be_empty), Toast.LENGTH_SHORT).show();
                } else {
                    if(ChatHelper.validateConnectionSettings(activity, inIp, outIp, portText)) {
                        if(ConfigUtils.getInnerAddress(activity).equals(inIp) && ConfigUtils.getOuterAddress(activity).equals(outIp) &&
                                String.valueOf(ConfigUtils.getPort(activity)).equals(portText)) {
                            CustomToast.makeCustomTextRes(activity, R.string.server_address_not_change, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }else {
                            CustomToast.makeCustomTextRes(activity, R.string.server_address_modified, Toast.LENGTH_SHORT).show();
                            ConfigUtils.saveServerAddress(activity, inIp, outIp, Integer.parseInt(portText));
                            ConfigUtils.setReconnectRequired(activity, true);
                            ((SettingActivity)activity).reload();
                        }
                    }
                }
                // Returning false leaves the key event to the editor's default handling.
                return false;
            }
        });

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent, because the builder attaches it as the custom view.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_server_setting, null);
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(R.string.server_setting)
                .customView(root, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        saveSettings(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        onCancelSettings(dialog);
                    }

                }).build();
        // Has to follow build, because fillFields reads the fields through the built dialog's
        // custom view.
        fillFields(dialog);
        return dialog;
    }
}
