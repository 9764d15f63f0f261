/*
 * Shows a light two-button confirm dialog with a caller-set title and content, and reports the tap
 * to an IndexListener tagged with callbackId. The host calls setTitle, setContent and
 * setCallbackId before the dialog is created, because onCreateDialog reads them only once. The
 * listener comes from setCallback or, failing that, from the attached activity in onAttach, and
 * whichever arrives first is kept. Each tap also sends an analytics event through MobclickAgent.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

public class ConfirmDialog extends DialogFragment {
    private static final String TAG = ConfirmDialog.class.getSimpleName();

    private String title;
    private String content;

    private String positiveText;
    private String negativeText;

    /**
     * Set at most once: both setCallback and onAttach leave a non-null value in place.
     */
    IndexListener callback;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement IndexListener, the cast throws and a warning is
        // logged. callback then stays null, so button taps report nothing.
        try {
            if (callback == null) {
                callback = (IndexListener) activity;
            }
        } catch (ClassCastException e) {
            JeLog.w(TAG, "Callback cannot be casted, maybe callback is implements by other way.");
        }
    }

    /**
     * Manually set the listener, if none has been set yet.
     */
    public void setCallback(IndexListener callback) {
        if (this.callback == null) {
            this.callback = callback;
        }
    }

    /**
     * Passed back unchanged to both listener methods so the host can tell which confirmation
     * answered. It is 0 when setCallbackId is never called.
     */
    int callbackId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(title)
                .content(content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The analytics event goes out first, then callbackId is reported through
                        // onIndexChanged.
                        MobclickAgent.onEvent(getActivity(), "sureToEndConf");

                        if (callback != null) {
                            callback.onIndexChanged(callbackId);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                        MobclickAgent.onEvent(getActivity(), "cancelToEndConf");

                        // The negative path dismisses the dialog explicitly before it reports
                        // through onIndexSelected.
                        getDialog().dismiss();

                        if (callback != null) {
                            callback.onIndexSelected(callbackId);
                        }
                    }
                });

        if (!TextUtils.isEmpty(positiveText)) {
            builder.positiveText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.negativeText(negativeText);
        }

        return builder.build();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }
}
