package com.renlelia.qixin.ui;

import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.UnreadMessageDao;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.providers.ValidateMessages;
import com.renlelia.qixin.service.FriendApply;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.ui.adapter.ValidateMessageAdapter;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.MenuItemCallback;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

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
                pop.addItem(null, getResources().getString(R.string.cleanall), new CleanAllSelected(this));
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

    private AdapterView.OnItemClickListener itemClickListener = new RowClick(this);

    /**
     * Runs FriendApplyCheck on a ThreadSupport worker under the task name
     * checkFriendApply.
     */
    final void checkFriendApplies() {
        ThreadSupport
                .get(this)
                .execute(
                        "checkFriendApply",
                        new FriendApplyCheck(this));
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new ValidateLoaderCallbacks(this);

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
                TaskExecutor.execute(new RefuseInviteTask(this, validateType, mJid, operatorJid));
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
                TaskExecutor.execute(new AcceptInviteTask(this, validateType, mJid, operatorJid));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row click handler. Type 0 rows open a profile screen. Any other type opens the invite screen
     * with the row's state passed along.
     */
    static class RowClick implements AdapterView.OnItemClickListener {
        final ValidateMessageActivity activity;

        RowClick(ValidateMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id) {
            Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
            // A missing or closed cursor has no row to read, so the click is ignored.
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            // Columns are looked up by their PROJECTION names. Renaming one there makes getColumnIndex
            // return -1 for it here.
            final String validateId = cursor.getString(cursor
                    .getColumnIndex("validate_id"));
            String participant = cursor.getString(cursor
                    .getColumnIndex("participant"));
            int validateState = cursor.getInt(cursor
                    .getColumnIndex("validateState"));
            int validateType = cursor.getInt(cursor
                    .getColumnIndex("validateType"));
            String operatorJid = cursor.getString(cursor
                    .getColumnIndex("operator_jid"));
            if (validateType == 0) {
                try {
                    if (validateType == 1
                            && participant.equals(activity.coreService
                            .getXmppConnection().getServiceName())) {
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    // Clicking one's own entry opens the own name card instead of a contact profile.
                    if (participant.equals(activity.coreService.getXmppConnection()
                            .getBareXmppUser())) {
                        ChatHelper.startProfileActivity(
                                activity,
                                MyNameCardActivity.class, participant,
                                activity.coreService);
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (participant.contains("@jepublic")
                        || participant.contains("conference")) {
                    // 公共账号和会议室不跳转
                    return;
                }
                // 跳转到联系人的信息界面
                ChatHelper.startProfileActivity(activity,
                        OfficeVcardActivity.class, participant, activity.coreService);
            } else {
                // State 0 is rewritten to 5 both in storage and in the local copy, so the invite
                // screen receives 5, not 0.
                if (validateState == 0) {
                    ValidateMessageHelper.getInstance(
                            activity).setValidateState(
                            participant,
                            5);
                    validateState = 5;
                }
                Class<?> newClass;
                // The target screen depends on the version_type string resource, compared
                // case-insensitively.
                if (activity.getResources().getString(R.string.version_type)
                        .equalsIgnoreCase("gzb")) {
                    newClass = InviteFriendActivity.class;
                } else {
                    newClass = InviteFriendActivityQyy.class;
                }
                Intent intent = new Intent(activity,
                        newClass);
                intent.putExtra("isValidate", true);
                intent.putExtra("participant", participant);
                intent.putExtra("validateState", validateState);
                intent.putExtra("validateType", validateType);
                intent.putExtra("adminJid", operatorJid);
                activity.startActivity(intent);
                // Queued after startActivity so the screen opens without waiting on the remote call.
                TaskExecutor.execute(new MessageStateUpdate(this, validateId));
            }
        }

        /**
         * Background step after a row opens the invite screen. It asks the rich message manager to handle
         * the state of this validate_id; a remote failure is only logged.
         */
        static class MessageStateUpdate implements Runnable {
            final RowClick listener;
            final String validateId;

            MessageStateUpdate(RowClick listener, String validateId) {
                this.listener = listener;
                this.validateId = validateId;
            }

            @Override
            public void run() {
                try {
                    listener.activity.coreService.getRichMessageManager()
                            .handleMessageStateById(validateId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clean-all menu action. It clears every validation row, then the verfication_message session and
     * its messages. Nothing here is deferred to another thread.
     */
    static class CleanAllSelected implements MenuItemCallback {
        final ValidateMessageActivity activity;

        CleanAllSelected(ValidateMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelected() {
            ValidateMessageHelper.getInstance(activity)
                    .deleteAll();
            SessionStore.getInstance(activity).deleteSession("verfication_message");
            BaseMessageHelper.getInstance(activity).deleteByParticipant("verfication_message");
        }

    }

    static class FriendApplyCheck implements ResultProvider {
        final ValidateMessageActivity activity;

        FriendApplyCheck(ValidateMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object load() {
            return checkApplies();
        }

        /**
         * Order matters here. Participants are read while they are still unread, before markAllRead
         * clears them; reversing the steps would send an empty list.
         */
        public Void checkApplies() {
            List<String> participants = ValidateMessageHelper
                    .getInstance(activity)
                    .getUnreadParticipants();
            List<FriendApply> list = new ArrayList<FriendApply>();
            for (String participant : participants) {
                Log.d(ValidateMessageActivity.TAG, "checkFriendApply " + participant
                        + " " + activity.loginJid);
                list.add(new FriendApply(participant,
                        activity.loginJid));
            }
            // A remote failure is only logged, and the read markers below are still cleared.
            try {
                activity.coreService.getFriendManager()
                        .checkFriendApply(list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ValidateMessageHelper
                    .getInstance(activity)
                    .markAllRead();

            BaseMessageHelper.getInstance(activity).clearAllUnread();

            // The session's unread count is zeroed only when no unread validation row remains after
            // markAllRead.
            if (ValidateMessageHelper.getInstance(
                    activity)
                    .getLatestUnread() < 1) {
                UnreadMessageDao.getInstance(
                        activity)
                        .updateUnreadCount(
                                "verfication_message",
                                0);
            }
            SessionStore.getInstance(activity).markAsRead("verfication_message");
            return null;
        }
    }

    static class ValidateLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        final ValidateMessageActivity activity;

        ValidateLoaderCallbacks(ValidateMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The limit parameter "0,200" reads as offset 0, count 200 in SQLite LIMIT form. Together
            // with timestamp DESC, that means the newest 200 rows.
            Uri uri = ValidateMessages.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", "0,200").build();
            return new CursorLoader(activity, uri,
                    ValidateMessageActivity.PROJECTION, null, null,
                    "timestamp DESC");
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            swapCursor(loader, data);
        }

        public void swapCursor(Loader<Cursor> loader, Cursor data) {
            activity.adapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Null empties the list when the loader is reset, dropping the reference to the old
            // cursor.
            activity.adapter.changeCursor(null);
        }

    }

    /**
     * Refuse worker. Type 1 goes to the org manager with both jids; any other type goes to the friend
     * manager with mJid only. A remote failure is only logged and gives the user no feedback.
     */
    static class RefuseInviteTask implements Runnable {
        final ValidateMessageActivity activity;
        final int validateType;
        final String mJid;
        final String operatorJid;

        RefuseInviteTask(ValidateMessageActivity activity, final int validateType,
                final String mJid, final String operatorJid) {
            this.activity = activity;
            this.validateType = validateType;
            this.mJid = mJid;
            this.operatorJid = operatorJid;
        }

        @Override
        public void run() {
            try {
                if (validateType == 1) {
                    activity.coreService.getNewOrgManager().refuseOrgInvite(mJid, operatorJid);
                } else {
                    activity.coreService.getFriendManager().refuseFriend(mJid);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Accept worker. Type 1 goes to the org manager with both jids; any other type goes to the friend
     * manager with mJid only. A remote failure is only logged and gives the user no feedback.
     */
    static class AcceptInviteTask implements Runnable {
        final ValidateMessageActivity activity;
        final int validateType;
        final String mJid;
        final String operatorJid;

        AcceptInviteTask(ValidateMessageActivity activity, final int validateType,
                final String mJid, final String operatorJid) {
            this.activity = activity;
            this.validateType = validateType;
            this.mJid = mJid;
            this.operatorJid = operatorJid;
        }

        @Override
        public void run() {
            try {
                if (validateType == 1) {
                    activity.coreService.getNewOrgManager().acceptOrgInvite(mJid, operatorJid);
                } else {
                    activity.coreService.getFriendManager().acceptFriend(mJid);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
