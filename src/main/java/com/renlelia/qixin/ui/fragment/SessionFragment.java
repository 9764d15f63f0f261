/*
 * Shows the conversation list and two status banners. A loader reads the sessions provider through
 * PROJECTION, whose subqueries pull names, avatars and states from related tables.
 * SessionCursorLoader turns each row into a SessionBaseInfo and adds its unread count on a worker
 * thread. SessionLoaderCallbacks then binds the list into the adapter. Taps route to a chat screen
 * chosen by the participant string, and long presses offer delete, pin or unpin. The host must be
 * MainActivity, because coreService is taken from it before views are set up, and xmppConnection
 * must be fetched before initLoader, since the callbacks build no loader without it.
 */
package com.renlelia.qixin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.model.loaders.BaseCursorLoader;
import com.renlelia.qixin.model.session.SessionBaseInfo;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.SystemContactHelper;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.SessionManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.ValidateMessageActivity;
import com.renlelia.qixin.ui.adapter.ItemActionListener;
import com.renlelia.qixin.ui.adapter.ItemSelectListener;
import com.renlelia.qixin.ui.adapter.SessionNormalRecylerAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SessionFragment extends JeFragment implements View.OnClickListener, MessageCallback {
    private static final String TAG = SessionFragment.class.getSimpleName();

    private RecyclerView sessionList;//会话记录列表
    private LinearLayoutManager layoutManager;

    /**
     * Package-private so SessionLoaderCallbacks can show it when the loaded list is empty and hide
     * it otherwise.
     */
    View sessionTipView = null;
    private View networkWarningView;           // 掉线提示View
    /**
     * Both banner fields hold ViewStubs from initViews. Setting a stub to VISIBLE inflates its
     * layout, so the banner's inner views exist only after that first call.
     */
    private View inCallTipView;                // 正在通话/会议中提示View

    /**
     * These four fields are package-private so SessionLoaderCallbacks can read sessionAdapter and
     * xmppConnection directly.
     */
    SessionNormalRecylerAdapter sessionAdapter;
    ICoreService coreService;
    IXmppConnection xmppConnection;
    MainActivity mainActivity;
    /**
     * Starts true, so the first initViews pass hides the network banner until updateNetworkWarning
     * reports a disconnect.
     */
    private boolean connected = true;
    private Timer timer = new Timer();
    private ActivityHandler sessionHelper = new ActivityHandler(this);

    /**
     * Rebuilt on each tap of the network banner; it holds only the latest settings dialog.
     */
    ContextMenuDialog contextMenuDialog;
    //长按菜单
    int[] fullMenuItems = new int[]{R.string.delete_call_log, R.string.set_session_top};
    /**
     * Each entry is a string resource id, and the long-press listener switches on that id, so the
     * label also names the action. Verification sessions get pin or unpin only. Sessions with a
     * non-blank draft get delete only. All others get delete plus pin, or delete plus unpin when
     * their priority is above 0.
     */
    int[] unpinMenuItems = new int[]{R.string.delete_call_log, R.string.set_top_cancel};
    int[] deleteMenuItems = new int[]{R.string.delete_call_log};
    int[] pinMenuItems = new int[]{R.string.set_session_top};
    int[] unpinOnlyMenuItems = new int[]{R.string.set_top_cancel};

    //会话列表查询的列
    static final String[] PROJECTION = new String[]{
            "_id",
            "participant_name", "lastmessage", "participant",
            "timestamp",
            "unread", "lastmessage_owner", "send_state",
            "mimetype", "member_count", "remind_me_flag",
            "_priority",
            "show_session_flag", "session_id", "sender_id",
            "(select chatRooms.jid from chatRooms where chatRooms.jid=sessions.participant) as exist_chatroom",
            "(select tenements.tid from tenements where tenements.tid=sessions.participant) as exist_tenement",
            "(select publicAccounts.isPresenceEnabled from publicAccounts where publicAccounts.jid=sessions.participant) as is_presenced",
            "(select publicAccounts.status from publicAccounts where publicAccounts.jid=sessions.participant) as public_account_status",
            "(select contacts.status from contacts where contacts.jid=sessions.participant) as contact_status",
            "(select vcards.sex from vcards where vcards.jid=sessions.participant) as contact_sex",
            "(select vcards.nickname from vcards where vcards.jid=sessions.participant) as name",
            "(select vcards.nickname from vcards where vcards.jid=sessions.sender_id) as sender_name",
            "(select tenements.name from tenements where tenements.tid=sessions.participant) as tenement_name",
            "(select apps.name from apps where apps.agentid=sessions.participant) as application_name",
            "(select tenements.name from tenements where tenements.tid=sessions.sender_id) as app_sender_name",
            "(select publicAccounts.name from publicAccounts where publicAccounts.jid=sessions.participant) as public_name",
            "(select chatRooms.subject from chatRooms where chatRooms.jid=sessions.participant) as chatroom_name",
            "(select avatars.avatarid from avatars where avatars.jid=sessions.participant) as avatar_id",
            "(select unread.unread from unread where unread.participant=sessions.participant) as unread_flag",
            "(select basemessages.msgtype from basemessages where basemessages.bid=sessions.session_id) as msg_type",
            "(select messages.sendState from messages where messages.packetid=sessions.session_id) as txt_msg_sent_state",
            "(SELECT vcards.avatar_url FROM vcards WHERE vcards.jid=sessions.participant UNION ALL SELECT chatRooms.avatar_url FROM chatRooms WHERE chatRooms.jid=sessions.participant  UNION ALL SELECT apps.icon FROM apps WHERE apps.agentid=sessions.participant  UNION ALL SELECT tenements.icon FROM tenements WHERE tenements.tid=sessions.participant  UNION ALL SELECT publicAccounts.icon_small_url FROM publicAccounts WHERE publicAccounts.jid=sessions.participant) as avatar_url",
    };

    /**
     * Empty implementation of MessageCallback, so any message delivered here is dropped.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Inflating with a null parent means layout params on the XML root are not resolved against
     * the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_message, null);
    }

    /**
     * Order matters: coreService must be set before initViews and updateCallTip use it, and
     * updateCallTip needs inCallTipView, which initViews assigns. The cast throws if the host is
     * not MainActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the version_type string is "yyy" in any letter case, the configured contact is not
        // written.
        coreService = ((MainActivity) (getActivity())).getCoreService();
        //非 yyy 版本时插入本地通讯录
        if (!getResources().getString(R.string.version_type).equalsIgnoreCase("yyy"))
            insertLocalContacts();
        initViews();
        initListeners();
        updateCallTip();
    }

    /**
     * Tears down the loader with the same id passed to initLoader, so a recreated view starts a
     * fresh load. The timer is nulled after cancelling, so a repeat call skips it.
     */
    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(43652);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * No ids are matched, so every click routed here is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 网络掉线提示
     *
     * @param disconnected true表示未与服务器连接，显示掉线提示；false表示网络正常
     * @param reconnectTimes 剩余重连次数，大于0时不显示重连进度
     */
    public void updateNetworkWarning(boolean disconnected, int reconnectTimes) {
        // Recorded before the null check so that a later initViews can restore the correct banner
        // state even if this call arrived before the view existed.
        connected = !disconnected;

        if (networkWarningView == null) {
            JeLog.e(TAG, "Network waring view is not init, it's null!");
        } else {
            if (disconnected) {
                networkWarningView.setVisibility(View.VISIBLE);
                // Going offline clears the back-from-conference flag and hides the call banner, so
                // only the network banner shows. A later updateCallTip will not show the
                // conference tip unless the flag is set again.
                ConferenceManager.isBackFromConf = false;
                inCallTipView.setVisibility(View.GONE);

                /* 显示网络不可用 还是 重连中 */
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                // If the device still has a network, the text reports a server connection failure
                // (networkfail). Otherwise it reports that the network is unavailable.
                int warnTxtID = networkAvailable ? R.string.networkfail : R.string.network_unavailable;
                ((TextView) ViewUtils.findView(getActivity(), R.id.warning_text)).setText(warnTxtID);
                ((RelativeLayout) ViewUtils.findView(getActivity(), R.id.network_warning_layout)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String title = getResources().getString(R.string.network_unavailable);
                        String settingNetworking = getResources().getString(R.string.setting_networking);

                        // The dialog is built with mainActivity, which initViews sets. It has a
                        // single item, so only position 0 can be chosen, and that opens the system
                        // settings screen.
                        contextMenuDialog = new ContextMenuDialog(mainActivity
                                , title, new String[]{settingNetworking}, 1);

                        contextMenuDialog.setListener(new PairListener() {
                            @Override
                            public void onPairChanged(int v, int s) {
                                // This listener switches on v, the item position, unlike the
                                // long-press menu, which switches on s.
                                switch (v) {
                                    case 0:
                                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        contextMenuDialog.show();
                    }
                });

                // A positive count hides the progress spinner, and zero or less shows it. For
                // example, initViews passes 1, so the spinner stays hidden on the first pass.
                if (reconnectTimes > 0) {
                    JeLog.i(TAG, "Network connect failed" + ", " + "but still has "
                            + reconnectTimes + " to reconnect");
                    ViewUtils.findView(getActivity(), R.id.reconnect_progress).setVisibility(View.GONE);
                } else {
                    JeLog.i(TAG, "Network connect failed" + ", " + "reconnecting...");
                    ViewUtils.findView(getActivity(), R.id.reconnect_progress).setVisibility(View.VISIBLE);
                }
            } else {
                JeLog.i(TAG, "Network connect success!");
                networkWarningView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 正在通话/会议中提示
     */
    public void updateCallTip() {
        // Has three outcomes. The banner is hidden when a phone manager exists with no current
        // call and the back-from-conference flag is clear. It shows "conference in progress" and
        // links to ConfOperationActivity when there is no current call but the flag is set. It
        // shows call or conference text and links to startToCallActivity when a call is active. A
        // null coreService or banner view raises a NullPointerException, which is caught and only
        // printed.
        try {
            // 若此时正是会议进入讨论组操作界面，需提供入口显示入会提示
            if (coreService.getSipPhoneManager() != null
                    && coreService.getSipPhoneManager().getCurrentCall() == null
                    && !ConferenceManager.isBackFromConf) {
                inCallTipView.setVisibility(View.GONE);
            } else {
                inCallTipView.setVisibility(View.VISIBLE);
                // Reached when the manager is null, when the flag is set, or both. When there is
                // no call and the flag is clear, the banner is hidden again.
                if (coreService.getSipPhoneManager() == null
                        || coreService.getSipPhoneManager().getCurrentCall() == null) {
                    if (ConferenceManager.isBackFromConf) {
                        ((TextView) ViewUtils.findView(getActivity(), R.id.call_text)).setText(getResources().getString(R.string.conf_in_progress));
                        ((RelativeLayout) ViewUtils.findView(getActivity(), R.id.incall_tip_layout)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the flag before leaving, so the next updateCallTip hides
                                // the tip unless a call is active.
                                ConferenceManager.isBackFromConf = false;
                                Intent intent = new Intent(getActivity(), ConfOperationActivity.class);
                                intent.putExtra("view_flag", 6);
                                intent.putExtra("isFromConfList", true);
                                startActivity(intent);
                            }
                        });
                    } else {
                        inCallTipView.setVisibility(View.GONE);
                    }
                } else {
                    // Call type 0 means a two-party call. Any other value is treated as a
                    // conference, the same split used in startToCallActivity.
                    String warnTxtID = coreService.getSipPhoneManager().getCurrentCall().getCallType() == 0 ?
                            getResources().getString(R.string.call_in_progress) : getResources().getString(R.string.conf_in_progress);
                    ((TextView) ViewUtils.findView(getActivity(), R.id.call_text)).setText(warnTxtID);
                    ((RelativeLayout) ViewUtils.findView(getActivity(), R.id.incall_tip_layout)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startToCallActivity();
                        }
                    });
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // 将配置文件里设置的联系人写入本地通讯录（与上次写入的不同时）
    public void insertLocalContacts() {
        // Submits a named request to ThreadSupport whose load writes the configured contact into
        // the system contacts only when it has changed. The return value is null and carries no
        // result.
        ThreadSupport.get(this).startRequest("insertLocalContactTask", new ResultProvider() {
            @Override
            public Object load() {
                // The last written name and number are stored through ConfigUtils, and the current
                // ones come from the config keys below.
                String lastCntName = ConfigUtils.getSavedContactName(getActivity());
                String lastCntNo = ConfigUtils.getSavedContactNumber(getActivity());
                String curCntName = ConfigUtils.getConfigValue(getActivity(), "vos.confWireNumber.name");
                // A missing configured name falls back to the qixin_contact string, so the
                // comparison below always has a non-empty current name.
                if (TextUtils.isEmpty(curCntName)) {
                    curCntName = getResources().getString(R.string.qixin_contact);
                }
                String curCntNo = ConfigUtils.getConfigValue(getActivity(), "vos.confWireNumber");

                // Writes only when a number is configured and either no previous pair is saved or
                // the name or number differs. Example: saved "A"/"100" with config "A"/"100" skips
                // the write, while config "A"/"200" saves and records the new pair.
                if (!TextUtils.isEmpty(curCntNo) && (TextUtils.isEmpty(lastCntName) || TextUtils.isEmpty(lastCntNo) || !lastCntNo.equals(curCntNo) || !lastCntName.equals(curCntName))) {
                    try {
                        SystemContactHelper.getInstance(getActivity()).saveContact(curCntName, curCntNo);
                        // The pair is recorded only after saveContact returns, so a permission
                        // failure leaves the old values and the write is retried on the next run.
                        ConfigUtils.saveContactName(getActivity(), curCntName);
                        ConfigUtils.saveContactNumber(getActivity(), curCntNo);
                    } catch (NoPermissionException e) {
                        // Posted to the main looper so the dialog is shown on the UI thread,
                        // whatever thread load runs on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CommonDialogs.showCancelableMessage(getActivity(), getResources().getString(R.string.cannot_read_contacts), true);
                            }
                        });
                    }

                }
                return null;
            }
        });
    }


    /**
     * Returns early without building anything if the activity or root view is gone.
     */
    @Override
    protected void initViews() {
        mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;
        View rootView = getView();
        if (rootView == null) return;

        this.sessionList = (RecyclerView) findViewIn(rootView, R.id.message_session_list);
        layoutManager = new LinearLayoutManager(getActivity());
        sessionList.setLayoutManager(layoutManager);
        sessionList.setHasFixedSize(true);
        // With no item animator, replacing the adapter's items happens without change animations.
        sessionList.setItemAnimator(null);
        sessionAdapter = new SessionNormalRecylerAdapter(getActivity());
        sessionList.setAdapter(sessionAdapter);

        sessionTipView = findViewIn(rootView, R.id.message_session_tip);

        try {
            // Must come before initLoader, because onCreateLoader builds no loader while
            // xmppConnection is null. A RemoteException leaves it null.
            xmppConnection = coreService.getXmppConnection();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        networkWarningView = (ViewStub) rootView.findViewById(R.id.network_warning_stub);
        inCallTipView = (ViewStub) rootView.findViewById(R.id.incall_tip_stub);
        // The initial visibility comes from connected. The next call passes a reconnect count of
        // 1, so when offline the warning text is set and the spinner is hidden.
        networkWarningView.setVisibility(connected ? View.GONE : View.VISIBLE);
        updateNetworkWarning(!connected, 1);
        // 43652 is the same id destroyed in onDestroyView, and both must stay in step.
        getLoaderManager().initLoader(
                43652, null, sessionLoaderCallbacks
        );
    }

    /**
     * Created with the fragment instance. The callbacks read the fragment's fields only when
     * invoked, after initViews has assigned them.
     */
    private LoaderManager.LoaderCallbacks<List<SessionBaseInfo>> sessionLoaderCallbacks
            = new SessionLoaderCallbacks(SessionFragment.this);

    @Override
    protected void initListeners() {
        sessionAdapter.setOnItemClickListener(new ItemActionListener() {
            @Override
            public void onAction(View view, Object item) {
                // The session is read from the view's tag rather than the item argument.
                SessionBaseInfo sessionBaseInfo = (SessionBaseInfo) view.getTag();
                String participant = sessionBaseInfo.participant;
                String senderId = sessionBaseInfo.extraText1;
                String participantName = sessionAdapter.getSessionName(sessionBaseInfo);
                String tenementName = sessionBaseInfo.extraText4;
                int isRemindExisted = sessionBaseInfo.remindmeFlag;

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                if (participant.contains("conference")) {
                    intent.putExtra("chat_type", 2);
                } else if (participant.contains("customerservice@jepublic")
                        || participant.contains("@jepublic")) {
                    intent.putExtra("chat_type", 4);
                } else if (participant.equals("verfication_message")){
                    // The verification session opens its own screen and returns before any
                    // ChatActivity extras are set.
                    startActivity(new Intent(getActivity(), ValidateMessageActivity.class));
                    return;
                }  else if (participant.equals("system_message")){
                    intent.putExtra("chat_type", 16);
                } else if (!TextUtils.isEmpty(sessionBaseInfo.existTenement)) {
                    intent.putExtra("chat_type", 8);
                } else if (participant.contains("@jeapp")) {
                    intent.putExtra("chat_type", 32);
                    intent.putExtra("app_sender_name", tenementName);
                } else if (participant.contains("@jevisitor")) {
                    intent.putExtra("chat_type", 1024);
                    intent.putExtra("from_ori", senderId);
                } else if (participant.contains("@")) {
                    intent.putExtra("chat_type", 1);
                } else {
                    intent.putExtra("chat_type", 64);
                }

                // message_id carries the stored remind time only when the remind flag is nonzero,
                // and is empty otherwise. remind_flag is true only for a flag of exactly 1.
                intent.putExtra("message_id", isRemindExisted == 0 ? "" : PreferenceStore.getRemindTime(getActivity(), participant));
                intent.putExtra("remind_flag", isRemindExisted == 1);
                intent.putExtra("participant_name", participantName);
                intent.setData(Contact.makeXmppUri(participant));
                startActivity(intent);
            }
        });
        sessionAdapter.setOnItemLongClickListener(new ItemSelectListener() {
            @Override
            public void onSelect(View view, Object item) {
                final SessionBaseInfo sessionTmp = (SessionBaseInfo) view.getTag();
                int priority = sessionTmp.priority;
                String draft = PreferenceStore.getDraftText(getActivity(), sessionTmp.participant);
                ContextMenuDialog dialog;

                // The verification session never offers delete, only pin when its priority is 0 or
                // less and unpin when it is above 0.
                if (sessionTmp.participant.equals("verfication_message")){
                    if (priority > 0){
                        dialog = new ContextMenuDialog(getActivity()
                                , getResources().getString(R.string.choice_type), unpinOnlyMenuItems, 1
                        );
                    }else {
                        dialog = new ContextMenuDialog(getActivity()
                                , getResources().getString(R.string.choice_type), pinMenuItems, 1
                        );
                    }
                } else {
                // A null, empty or whitespace-only draft counts as no draft and gives delete plus
                // pin or unpin. Any real draft limits the menu to delete.
                if (TextUtils.isEmpty(draft) || TextUtils.isEmpty(draft.trim())) {
                    if (priority > 0) {
                        dialog = new ContextMenuDialog(getActivity()
                                , getResources().getString(R.string.choice_type), unpinMenuItems, 1
                        );
                    } else {
                        dialog = new ContextMenuDialog(getActivity()
                                , getResources().getString(R.string.choice_type), fullMenuItems, 1
                        );
                    }
                } else {
                    dialog = new ContextMenuDialog(getActivity()
                            , getResources().getString(R.string.choice_type), deleteMenuItems, 1
                    );
                }
                }

                dialog.setListener(new PairListener() {
                    @Override
                    public void onPairChanged(int v, int s) {
                        // s is compared against the string resource ids in the menu arrays, so
                        // each case matches one menu label.
                        switch (s) {
                            case R.string.delete_call_log:
                                try {
                                    // The session is removed through the core service's
                                    // SessionManager. A RemoteException is printed, and nothing
                                    // else happens.
                                    SessionManager manager = (SessionManager) coreService.getSessionManager();
                                    manager.destroySession(sessionTmp.participant);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.string.set_session_top:
                                //优先级 +1 置顶
                                int newPriority = SessionStore.getInstance(getActivity()).getPrioritySum() + 1;
                                PreferenceStore.setTop(getActivity(), sessionTmp.participant, true);
                                SessionStore.getInstance(getActivity()).updatePriority(getActivity()
                                        , sessionTmp.participant, newPriority);
                                break;
                            case R.string.set_top_cancel:
                                //取消置顶
                                PreferenceStore.setTop(getActivity(), sessionTmp.participant, false);
                                // Unpinning clears both the preference flag and the stored
                                // priority, mirroring the two writes made when pinning.
                                SessionStore.getInstance(getActivity()).clearPriority(sessionTmp.participant);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Left empty because the list is filled by the loader started in initViews.
     */
    @Override
    protected void loadData() {

    }


    /**
     * 跳转到电话或会议界面
     */
    protected void startToCallActivity() {
        try {
            if (coreService.getSipPhoneManager().getCurrentCall() == null) {
                inCallTipView.setVisibility(View.GONE);
                JeLog.d(TAG, "getCurrentCall is null, so return");
                return;
            }
            if (coreService.getSipPhoneManager().getCurrentCall().getCallType() == 0) {
                startActivity(new Intent(getActivity(), InCallActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), ConfOperationActivity.class);
                // Uses the same extras as the conference tip in updateCallTip, so both entry
                // points open the same view.
                intent.putExtra("view_flag", 6);
                intent.putExtra("isFromConfList", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JeLog.d(TAG, "startToCallActivity cause Exception");
        }
    }

    /**
     * Sums unreadMsgCount across the list, so a null or empty list gives false. Example: counts 0,
     * 2 and 0 sum to 2 and give true.
     */
    boolean hasUnreadSessions(List<SessionBaseInfo> list) {
        int unreadTotal = 0;
        if (list != null && list.size() > 0) {
            for (SessionBaseInfo session : list) {
                unreadTotal += session.unreadMsgCount;
            }
        }
        return unreadTotal > 0;
    }

    /**
     * Static, so it holds no reference to the fragment. Rows are read into SessionBaseInfo objects
     * on a worker thread, and a released result is cleared on the main thread.
     */
    public static class SessionCursorLoader extends BaseCursorLoader {
        public SessionCursorLoader(Context context, Uri[] uris
                , String[] projection, String selection
                , String[] selectionArgs, String sortOrder) {

            super(context, uris, projection, selection, selectionArgs, sortOrder);
        }

        @WorkerThread
        @Override
        protected Object readCursor(Cursor c) {
            return buildSessions(c);
        }

        @MainThread
        @Override
        protected void releaseResult(Object item) {
            // Empties the released list in place. Any holder that still references the same list,
            // such as an adapter given it earlier, will see it empty.
            clearList((List<SessionBaseInfo>) item);
        }

        @MainThread
        protected void clearList(List<SessionBaseInfo> list) {
            if(list != null){
                list.clear();
            }
        }

        @WorkerThread
        protected List<SessionBaseInfo> buildSessions(Cursor c) {
            // Presized to the row count and filled from the first row to the last, so an empty
            // cursor yields an empty list. Columns are found by name, so they must match the
            // aliases in PROJECTION.
            List<SessionBaseInfo> sessions = new ArrayList<>(c.getCount());
            String msgType;
            int extraSendState;
            String senderId;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                SessionBaseInfo sessionInfo = new SessionBaseInfo();
                sessionInfo.rowId = c.getLong(c.getColumnIndex("_id"));
                sessionInfo.participant = c.getString(c.getColumnIndex("participant"));
                sessionInfo.participantName = c.getString(c.getColumnIndex("participant_name"));
                sessionInfo.lastMessage = c.getString(c.getColumnIndex("lastmessage"));
                sessionInfo.timeStamp = c.getString(c.getColumnIndex("timestamp"));
                sessionInfo.isUnread = c.getInt(c.getColumnIndex("unread"));
                sessionInfo.lastMessageOwner = c.getString(c.getColumnIndex("lastmessage_owner"));
                sessionInfo.sendState = c.getInt(c.getColumnIndex("send_state"));
                msgType = c.getString(c.getColumnIndex("msg_type"));
                extraSendState = c.getInt(c.getColumnIndex("txt_msg_sent_state"));
                // 文本消息以消息表中的发送状态为准
                if("Text".equals(msgType)){
                    switch (extraSendState){
                    case 1: {
                        sessionInfo.sendState = 1;
                        break;
                    }
                    case 3: {
                        sessionInfo.sendState = 2;
                        break;
                    }
                    case 4:
                    case 5:
                    // The last case in the switch, so no break is needed.
                    case 6: {
                        sessionInfo.sendState = 3;
                    }
                    }
                }
                sessionInfo.mimeType = c.getInt(c.getColumnIndex("mimetype"));
                sessionInfo.memberCount = c.getInt(c.getColumnIndex("member_count"));
                sessionInfo.remindmeFlag = c.getInt(c.getColumnIndex("remind_me_flag"));
                sessionInfo.priority = c.getInt(c.getColumnIndex("_priority"));
                sessionInfo.showSessionFlag = c.getInt(c.getColumnIndex("show_session_flag"));
                sessionInfo.sessionId = c.getString(c.getColumnIndex("session_id"));
                sessionInfo.existChatroom = c.getString(c.getColumnIndex("exist_chatroom"));
                sessionInfo.existTenement = c.getString(c.getColumnIndex("exist_tenement"));
                sessionInfo.isPresenced = c.getInt(c.getColumnIndex("is_presenced"));
                sessionInfo.publicAccountStatus = c.getInt(c.getColumnIndex("public_account_status"));
                sessionInfo.contactStatus = c.getInt(c.getColumnIndex("contact_status"));
                sessionInfo.contactSex = c.getInt(c.getColumnIndex("contact_sex"));
                sessionInfo.personalName = c.getString(c.getColumnIndex("name"));
                sessionInfo.senderName = c.getString(c.getColumnIndex("sender_name"));
                sessionInfo.tenementName = c.getString(c.getColumnIndex("tenement_name"));
                sessionInfo.extraText2 = c.getString(c.getColumnIndex("public_name"));
                sessionInfo.chatRoomName = c.getString(c.getColumnIndex("chatroom_name"));
                sessionInfo.extraText3 = c.getString(c.getColumnIndex("application_name"));
                sessionInfo.extraText4 = c.getString(c.getColumnIndex("app_sender_name"));
                sessionInfo.unreadFlag = c.getInt(c.getColumnIndex("unread_flag"));
                sessionInfo.avatarUrl = c.getString(c.getColumnIndex("avatar_url"));
                senderId = c.getString(c.getColumnIndex("sender_id"));
                // A null or empty sender id is stored as "", so extraText1 is never null when the
                // click handler passes it as from_ori.
                sessionInfo.extraText1 = senderId == null || senderId.isEmpty() ? "" : senderId;

                sessions.add(enrichSession(sessionInfo));
            }
            return sessions;
        }

        @WorkerThread
        private SessionBaseInfo  enrichSession(SessionBaseInfo sessionInfo){
            String timeStamp = sessionInfo.timeStamp;
            sessionInfo.timeStamp = DateUtils.formatTime(timeStamp)
                    .replace("yesterday", getContext().getString(R.string.yesterday_text));
            Context context = getContext();
            String participant = sessionInfo.participant;
            sessionInfo.unreadMsgCount = 0;
            boolean noVerMsg = !participant.equals("verfication_message");
            sessionInfo.unreadMsgCount = noVerMsg ? BaseMessageHelper.getInstance(context).getUnreadCount(participant)
                    : ValidateMessageHelper.getInstance(context).getUnreadCount();
            return sessionInfo;
        }
    }

}
