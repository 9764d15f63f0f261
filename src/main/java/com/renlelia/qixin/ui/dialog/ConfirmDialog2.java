/*
 * Shows a yes/no message dialog. The layout is set, views are looked up and button listeners are
 * bound in the constructor, so the title, content and payload can be set before show(). Confirm
 * passes the stored payload string to the ConfirmListener and closes the dialog; cancel only
 * closes it. The payload and listener are package fields that those button listeners read at click
 * time.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.renlelia.xyjt.R;

public class ConfirmDialog2 extends Dialog
{
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Button cancelButton;

    String payload;
    /**
     * Read without a null check when confirm is clicked, so setListener must be called before the
     * dialog is shown.
     */
    ConfirmListener listener;

    public ConfirmDialog2(Context context) {
        super(context, R.style.commonDialog);

        setContentView(R.layout.dialog_msg_confirm);
        bindViews();
        bindListeners();
    }

    private void bindViews()
    {
        titleView = (TextView)findViewById(R.id.dialog_title);
        contentView = (TextView)findViewById(R.id.dialog_content);
        confirmButton = (Button)findViewById(R.id.btn_yes);
        cancelButton = (Button)findViewById(R.id.btn_no);
    }

    private void bindListeners()
    {
        confirmButton.setOnClickListener(new ConfirmButtonListener(this));

        cancelButton.setOnClickListener(new CancelButtonListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence), so only a String argument
     * reaches the layout's title view.
     */
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setContent(String content)
    {
        contentView.setText(content);
    }

    /**
     * An opaque string handed unchanged to ConfirmListener.onConfirm; null is passed along as is.
     */
    public void setPayload(String id)
    {
        payload = id;
    }

    public void setListener(ConfirmListener listener)
    {
        this.listener = listener;
    }
}
