package com.renlelia.qixin.ui;

import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.ui.adapter.ValidateMessageAdapter;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.xyjt.R;

/**
 * 验证消息界面
 */
public class ValidateMessageActivity extends JeActivity implements
        View.OnClickListener {
    static final String TAG = ValidateMessageActivity.class.getSimpleName();

    /**
     * Loader ID shared by initLoader in setupContent and destroyLoader in onDestroy. Both must use
     * this constant so they refer to the same loader.
     */
    private static final int VALIDATE_LOADER = 76512;

    /**
     * Explicit component, so binding reaches the core service by class name. The static block
     * builds it once and every instance shares it, so it must not be changed per call.
     */
    private static final Intent serviceIntent = new Intent();

    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    /**
     * True only while bindService has succeeded. onDestroy unbinds only when it is set, because
     * unbinding a connection that was never bound throws.
     */
    private boolean serviceBound = false;
    private final ServiceConnection serviceConnection = new ValidateMessageServiceConnection(
            this);

    private View actionBarView;
    private View menuView;

    /** 标题 */
    private TextView titleView;

    private CustomRippleView rightButton;
    private ImageView rightImage;

    /** 列表 */
    private ListView messageList;

    private LinearLayout cleanAllButton;
    private LinearLayout cancelButton;

    /**
     * Column list for the loader and the adapter. The last two entries are correlated subqueries
     * on vcards keyed by participant, so they come back null when that participant has no vcard
     * row.
     */
    final static String[] PROJECTION = {
            "_id",
            "validate_id",
            "participant",
            "name",
            "direction",
            "body",
            "timestamp",
            "validateState",
            "unread",
            "operator_jid",
            "validateType",
            "(select vcards.avatar_url from vcards where vcards.jid=validateMessages.participant) as avatar_url",
            "(select vcards.nickname from vcards where vcards.jid=validateMessages.participant) as vcard_name"
    };


    ValidateMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_message);
        // BIND_ADJUST_WITH_ACTIVITY lets the service's priority follow this activity's visibility.
        if (!serviceBound) {
            serviceBound = bindService(serviceIntent, serviceConnection,
                    Context.BIND_ADJUST_WITH_ACTIVITY);
        }
    }

    @Override
    protected void setupContent() {
        menuView = LayoutInflater.from(this).inflate(
                R.layout.validate_menu_layout, null);
        cleanAllButton = (LinearLayout) (menuView
                .findViewById(R.id.menu_cleanall));
        cancelButton = (LinearLayout) (menuView.findViewById(R.id.menu_cancel));

        messageList = (ListView) findView(R.id.valdite_message_list);
        adapter = new ValidateMessageAdapter(this, coreService);
        messageList.setAdapter(adapter);

        // This must come after the adapter is created. The callbacks push cursors straight into
        // adapter, which would still be null before this point.
        getLoaderManager().initLoader(VALIDATE_LOADER, null, loaderCallbacks);
    }

    @Override
    protected void initData() {
        cleanAllButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        actionBarView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout4, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);

        titleView = (TextView) actionBarView.findViewById(R.id.titleText);
        titleView.setTextSize(20F);
        titleView.setText(getResources().getString(R.string.validate));

        rightButton = (CustomRippleView) actionBarView.findViewById(R.id.tab_right_btn);
        rightImage = (ImageView) actionBarView.findViewById(R.id.tab_right_image);
        rightButton.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.tlb_more_n);
        rightButton.setOnClickListener(this);
        View backButton = actionBarView.findViewById(R.id.tab_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                finish();
                break;
            case R.id.tab_right_btn:
                SubMenuPopup pop = new SubMenuPopup(this);
                // This is the only menu entry. Selecting it deletes all validation rows and the
                // related session.
                pop.addItem(null, getResources().getString(R.string.cleanall), new ValidateMessageActivity$2(this));
                int width = pop.getWidth();

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;

                // Shifts the popup so its right edge lines up with the screen edge. For example, a
                // 1080 px screen and a 300 px popup give offX 780 from the anchor's left.
                int offX = screenWidth - width;
                int offY = 0;

                pop.showAsDropDown(actionBarView, offX, offY);
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new ValidateMessageActivity$1(this);

    /**
     * Runs ValidateMessageActivity$3 on a ThreadSupport worker under the task name
     * checkFriendApply.
     */
    final void checkFriendApplies() {
        ThreadSupport
                .get(this)
                .startRequest(
                        "checkFriendApply",
                        new ValidateMessageActivity$3(this));
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new ValidateMessageActivity$4(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the validation loader and its cursor.
        getLoaderManager().destroyLoader(VALIDATE_LOADER);
        try {
            if (coreService.getFriendManager() != null) {
                coreService.getFriendManager().removeAddFriendsListener(
                        friendApplyListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (serviceBound) {
            this.unbindService(serviceConnection);
            // Reset so a later pass through this path never unbinds twice.
            serviceBound = false;
        }
    }

    /**
     * Last jid passed to acceptInvite or refuseInvite.
     */
    String currentJid;
    /**
     * Used as the second party of each FriendApply built in checkFriendApplies.
     */
    String loginJid;
    ValidateAddFriendListener friendApplyListener;

    ICoreService coreService;

    /**
     * Refuses an organisation invite when validateType is 1, and a friend request otherwise. The
     * connection check runs on the calling thread and only shows a toast when offline. The remote
     * call itself runs on TaskExecutor.
     */
    public void refuseInvite(final int validateType, final String mJid, final String operatorJid) {
        currentJid = mJid;
        try {
            if (!coreService.getXmppConnection().isConnected()) {
                Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
            } else {
                TaskExecutor.execute(new ValidateMessageActivity$5(this, validateType, mJid, operatorJid));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of refuseInvite for accepting, with the same type rule and the same offline
     * toast.
     */
    public void acceptInvite(final int validateType, final String mJid, final String operatorJid) {
        currentJid = mJid;
        try {
            if (!coreService.getXmppConnection().isConnected()) {
                Toast.makeText(this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
            } else {
                TaskExecutor.execute(new ValidateMessageActivity$6(this, validateType, mJid, operatorJid));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
