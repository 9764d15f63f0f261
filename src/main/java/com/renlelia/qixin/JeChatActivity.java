/*
 * Abstract activity base for chat-related screens that adds the checked-change and confirm
 * listener roles on top of JeActivity and leaves initChatViews and onCheckChanged to subclasses.
 */
package com.renlelia.qixin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.renlelia.qixin.ui.adapter.GroupMemberAdapter;
import com.renlelia.qixin.ui.dialog.ConfirmListener;
import com.renlelia.qixin.ui.widget.CustomRippleView;

public abstract class JeChatActivity extends JeActivity implements View.OnClickListener,
      CompoundButton.OnCheckedChangeListener, ConfirmListener{

    private final static String tag = JeChatActivity.class.getSimpleName();

    public GroupMemberAdapter adapter;
    protected Activity activity;
    /**
     * Only the two-argument constructor sets this, together with activity; both stay null when the
     * system instantiates the activity.
     */
    protected Context context2;

    protected CustomRippleView rippleView;
    public boolean isChecked;

    /**
     * Starts as an empty string rather than null.
     */
    public String text = "";

    public JeChatActivity() {
        super();
    }

    public JeChatActivity(Activity activity, Context context) {
        super();
        this.activity = activity;
        this.context2 = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate called");
    }

    protected abstract void initChatViews();

    protected abstract void onCheckChanged(boolean ischecked);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
