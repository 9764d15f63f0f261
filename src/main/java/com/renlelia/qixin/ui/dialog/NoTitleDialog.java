/*
 * Title-less dialog fragment in the commonDialog style that shows one tip string. setTip must be
 * called before the dialog is created, because onCreateDialog copies the field into the view only
 * once.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.renlelia.xyjt.R;

public class NoTitleDialog extends DialogFragment {
    private String tip;
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.commonDialog);
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_notitle, null);
        TextView tipView = (TextView) contentView.findViewById(R.id.dialog_tip);
        tipView.setText(tip);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * Saves nothing, so a tip set through setTip is not restored if the fragment is re-created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
