/*
 * Asks the user to confirm a BaseMessage and reports the answer to a MessageListener2 along with a
 * caller-chosen key. The dialog starts with an empty title and content and ok/cancel labels. Later
 * setters write text straight into its title, content and action button views. Positive reports
 * onMessageSent and negative reports onMessageFailed, each with messageKey and the message given
 * at construction.
 */
package com.renlelia.qixin.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.xyjt.R;

public class MessageConfirmDialog extends MaterialDialog {
    private TextView titleView;
    private TextView contentView;

    BaseMessage message;
    MessageListener2 listener;
    /**
     * Stays null unless setMessageKey is called, and is handed to the listener exactly as given.
     */
    String messageKey;

    public MessageConfirmDialog(Context context, BaseMessage message) {
        super(new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title("")
                .content("")
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel));

        this.message = message;

        // findViews must run here, after super, because setTitle and setContent use the looked-up
        // views directly and would fail if called before the lookup.
        findViews();
        bindCallback();
    }

    private void findViews() {
        titleView = (TextView)findViewById(R.id.title);
        contentView = (TextView)findViewById(R.id.content);
    }

    private void bindCallback() {
        getBuilder().callback(new ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // With no listener set, a tap goes only through the default button handling.
                if (listener != null) {
                    listener.onMessageSent(messageKey, message);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                if (listener != null) {
                    listener.onMessageFailed(messageKey, message);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setPositiveText(String positiveText) {
        MDButton button = (MDButton) getActionButton(DialogAction.POSITIVE);
        button.setText(positiveText);
    }

    public void setNegativeText(String text) {
        MDButton button = (MDButton) getActionButton(DialogAction.NEGATIVE);
        button.setText(text);
    }

    public void setListener(MessageListener2 listener) {
        this.listener = listener;
    }
}
