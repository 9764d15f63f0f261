/*
 * Shows a one-button notice dialog with a title and a tip. Views and the button listener are bound
 * in the constructor, so text can be set before show(). Pressing the button closes the dialog and
 * then calls the optional DoneCallback.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.renlelia.xyjt.R;

public class DoneDialog2 extends Dialog
{
    private TextView titleView;
    private TextView tipView;
    private Button confirmButton;

    DoneCallback callback;

    public DoneDialog2(Context context) {
        super(context, R.style.commonDialog);

        setContentView(R.layout.dialog_done);
        bindViews();
        bindListeners();
    }

    private void bindViews()
    {
        titleView = (TextView)findViewById(R.id.title);
        tipView = (TextView)findViewById(R.id.tip);
        confirmButton = (Button)findViewById(R.id.btn_yes);
    }

    private void bindListeners()
    {
        confirmButton.setOnClickListener(new DoneClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence), so only a String argument reaches the layout's
     * title view.
     */
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setTip(String tip)
    {
        tipView.setText(tip);
    }

    /**
     * Read at click time, so it can be set or replaced at any point before the button is pressed;
     * null only closes the dialog.
     */
    public void setDoneListener(DoneCallback callback)
    {
        this.callback = callback;
    }
}
