/*
 * Shows a light progress dialog whose custom layout carries a tip line. The dialog is built from a
 * layout resource and passed through CommonDialogs.tintProgressBar before it is returned. The host
 * calls setTip before the dialog is created, because the text is copied into the view only once.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

public class DoingDialog extends DialogFragment {
    private String title;
    private String tip;

    private View dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);

        // A fresh view is inflated on each onCreateDialog call, so a recreated dialog shows
        // whatever tip is current at that moment.
        dialogView = inflater.inflate(R.layout.dialog_doing, null);
        ((TextView)dialogView.findViewById(R.id.tip)).setText(tip);

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .customView(dialogView, false).build();

        CommonDialogs.tintProgressBar(dialog);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved; super is deliberately not called.
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
