/*
 * Shows a custom-styled dialog with a title, a tip and one confirm button, and tells the host
 * activity when that button is tapped. The host supplies the DoneCallback by implementing it.
 * setTitle and setTip must be called before the dialog is created, because their text is copied
 * into the layout only once.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.xyjt.R;

public class DoneDialog extends DialogFragment {
    private static final String logTag = DoneDialog.class.getSimpleName();

    private String title;
    private String tip;

    private View dialogView;

    DoneCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement DoneCallback, the cast throws and a warning is
        // logged. callback is left as it was, so the button may then only dismiss the dialog.
        try {
            callback = (DoneCallback)activity;
        }catch (ClassCastException e) {
            JeLog.w(logTag, "Callback cannot be casted, maybe callback is implements by other way.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.commonDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();


        dialogView = inflater.inflate(R.layout.dialog_done, null);
        ((TextView)dialogView.findViewById(R.id.title)).setText(title);
        ((TextView)dialogView.findViewById(R.id.tip)).setText(tip);

        dialog.setContentView(dialogView);

        ((Button)dialogView.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onDone is called, so the host's callback runs
                // after the dismissal has been requested.
                getDialog().dismiss();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });

        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
