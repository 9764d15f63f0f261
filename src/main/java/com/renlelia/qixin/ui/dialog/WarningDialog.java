/*
 * Light-themed message dialog with one OK button whose title and body text are set after
 * construction. An optional click listener can take over the OK button.
 */
package com.renlelia.qixin.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.xyjt.R;

public class WarningDialog extends MaterialDialog {

    private TextView titleView;
    private TextView contentView;
    View.OnClickListener positiveClickListener;

    public WarningDialog(Context context) {
        super(new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title("")
                .content("")
                .positiveText(R.string.ok));
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
    }

    public void setTitleText(String txt) {
        titleView.setText(txt);
    }

    public void setContentText(String txt) {
        contentView.setText(txt);
    }

    /**
     * A non-null listener turns off auto-dismiss and routes OK to the listener, passing the
     * positive button view. A null listener turns auto-dismiss back on and clears the callback, so
     * OK just closes the dialog.
     */
    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
        if(this.positiveClickListener!=null) {
            getBuilder().autoDismiss(false);
            getBuilder().callback(new ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    if(positiveClickListener!=null) {
                        positiveClickListener.onClick(getActionButton(DialogAction.POSITIVE));
                    }
                }
            });
        } else {
            getBuilder().autoDismiss(true);
            getBuilder().callback(null);
        }
    }
}
