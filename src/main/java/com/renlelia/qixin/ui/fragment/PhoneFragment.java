/*
 * Shows the phone tab: a list of recent calls and, unless the version_type string resource is
 * "yyy", phone conferences, plus a slide-up dial pad whose typed number drives an incremental
 * contact search. On first visibility it binds remote service interfaces from the hosting
 * MainActivity, finds the views, wires listeners, then starts two loaders whose callbacks feed one
 * recycler adapter and decide whether the empty hint shows. Each text change restarts a timer that
 * later runs a search query, and the results fill a list below the input. A search result or the
 * call key starts a call through InCallActivity or CallActionUtils. onDestroy unregisters the
 * remote listeners and destroys both loaders.
 */
package com.renlelia.qixin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.model.contactlist.ContactListModel;
import com.renlelia.qixin.model.loaders.BaseCursorLoader;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.providers.ConverseLogsContract;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.CustomerServiceVcardActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.adapter.MultipleCallLogsRecylerAdapter;
import com.renlelia.qixin.ui.adapter.SearchResultAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.ActionListener;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.Dialpad;
import com.renlelia.qixin.ui.widget.DigitsEditText;
import com.renlelia.qixin.ui.widget.JeSwipeRefreshLayout;
import com.renlelia.qixin.ui.widget.KeyEventListener;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.DialTonePlayer;
import com.renlelia.qixin.utils.FullyLinearLayoutManager;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Clicks on the number field, the dial-pad trigger and the result area all arrive in onClick,
 * while dial-pad key presses arrive through onItemChanged and onItemSelected.
 */
public class PhoneFragment extends JeFragment implements View.OnClickListener, KeyEventListener {

    /**
     * Tag for the JeLog debug line written by animateDialpad.
     */
    static final String TAG = PhoneFragment.class.getSimpleName();

    // 定义通话记录查询参数
    private static final String[] CALL_LOG_PROJECTION = new String[]{
            "_id",
            "call_user",
            "call_name",
            "call_avatarId",
            "call_type",
            "call_id",
            "call_state",
            "call_num",
            "data_type",
            "starttime",
            "(select vcards.nickname from vcards where vcards.jid=converseLogs.call_user) as caller_name"

    };

    private static int dialRequestCode = 301;

    private Dialpad dialpad;
    private CustomRippleView closeDialpadButton;
    ProgressLayout progressLayout;
    FrameLayout callResultLayout;

    /**
     * Created lazily in onFirstVisible and released in onDestroy; its ringerMode is refreshed from
     * audioManager before every key tone.
     */
    private DialTonePlayer ringtoneHelper;
    private AudioManager audioManager;

    SearchResultAdapter searchAdapter = null;
    private SearchHandler queryHandler;
    /**
     * Replaced on every text change; beforeTextChanged cancels and nulls the pending timer, so
     * only the search scheduled after the latest edit runs.
     */
    Timer searchTimer = new Timer();

    /**
     * Both offsets are measured once, in the global-layout listener that runs the first time the
     * dial pad is opened, and are reused by every later slide animation.
     */
    int dialpadOffsetY;    // 数字面板偏移值
    int includeOffsetY;    // 底部弹出按钮偏移值

    CustomRippleView dialpadIncludeLayout;    //底部弹出布局

    private TextView emptyText;
    private LinearLayout emptyLayout;
    DigitsEditText numberInput;
    LinearLayout dialpadLayout;

    ListView searchResultList;
    private RecyclerView callHistoryList;
    JeSwipeRefreshLayout swipeRefresh;

    // 监听事件
    private PhoneConnectionListener connectionListener = new PhoneConnectionListener(this);
    /**
     * Registered in bindServices only when version_type is not "yyy", and removed in onDestroy.
     */
    private PhoneConferenceListener conferenceListener = new PhoneConferenceListener(this);
    private PhoneConferenceOverListener conferenceOverListener = new PhoneConferenceOverListener(this);
    /**
     * Created in bindServices and added to sipPhoneManager, the same instance it is later removed
     * from.
     */
    private PhoneSipListener phoneListener;

    //获取所有电话会议对象
    static List<Conference> confList = new ArrayList<>();

    /**
     * Holds both the conference items and the call-log items; each loader hands its result to its
     * own adapter method, and hands null when the loader is reset.
     */
    MultipleCallLogsRecylerAdapter<CallLogItem> callLogAdapter;
    private ContactListModel callLogModel;
    ConfListLoader confListLoader;

    /**
     * Read from the voice-gateway preference in initViews and again in refreshCallMode; it selects
     * the CallActionUtils path in callEntry and is passed to the adapter.
     */
    private boolean isCallMode = false;
    /**
     * Read from the free-user preference; when true, the dial-pad trigger is hidden outside the
     * "yyy" version type.
     */
    private boolean hasCallDialpad = false;

    /**
     * The empty hint shows only when every flag relevant to the version type is true; confEmpty is
     * ignored for "yyy", and inputEmpty is only added when the dial pad finishes hiding.
     */
    boolean historyEmpty = false;
    boolean confEmpty = false;

    boolean inputEmpty = true;


    // 接口变量
    ISipPhoneManager phoneManager;
    private ISipPhoneManager sipPhoneManager;
    private IXmppConnection xmppConnection;
    private IConferenceManager conferenceManager;
    ICoreService coreService;
    private FragmentListener host;
    /**
     * Set to true as the last step of onFirstVisible, after services, views, listeners and loaders
     * are in place.
     */
    public boolean initialized;

    /**
     * True only until the dial pad is first opened; once false, later opens skip the layout
     * measurement and reuse the stored offsets.
     */
    public boolean dialpadVisible = true;

    /**
     * Starts a call to a tapped search result, taking one of two paths depending on isCallMode.
     */
    void callEntry(SearchItem item) {
        if (isCallMode) {
            // In call mode the number dialled is the contact's work pager looked up by JID, and
            // numberInput is passed along to CallActionUtils.
            final String displayNumber = VcardHelper.getInstance(getActivity()).getWorkPager(item.getJid());
            final String destContact = StringUtils.parseBareAddress(item.getJid());
            final String destName = item.getHighlight();
            CallActionUtils.startCall(getActivity(), coreService, displayNumber, destContact, destName, numberInput);
        } else {
            // Otherwise InCallActivity dials the item's name with always_add_callprefix set to
            // true, and the input is cleared here after launching.
            Intent intent = new Intent(getActivity(), InCallActivity.class);
            intent.setAction("make_call_action");
            intent.putExtra("makecall", item.getName());
            intent.putExtra("always_add_callprefix", true);
            String jid = StringUtils.parseBareAddress(item.getJid());
            intent.putExtra("participant", jid);
            intent.putExtra("name", item.getHighlight());
            ActivityNavigator.startActivity(getActivity(), intent);
            if (numberInput != null) {
                numberInput.setText("");
            }
        }
    }

    private LoaderManager.LoaderCallbacks confLoaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onConfsLoaded(loader, (List<SingleSessionItem>) data);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The loader is kept in a field so that reloadConfs can call onContentChanged on it to
            // force a reload.
            confListLoader = new ConfListLoader(getActivity(), coreService);
            return confListLoader;
        }

        public void onConfsLoaded(Loader<List<SingleSessionItem>> loader,
                                  List<SingleSessionItem> confs) {
            // Update the data
            if (callLogAdapter != null) {
                callLogAdapter.clearConferences(confs);
            }

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            // An empty conference result still leaves the hint hidden unless the call history is
            // empty as well.
            confEmpty = confs.size() == 0 ? true : false;
            setEmptyVisible(historyEmpty && confEmpty);

            // The progress view is swapped for the content after 500 ms, with an empty list of
            // view ids.
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if (progressLayout != null) {
                        ArrayList<Integer> viewIds = new ArrayList<>(3);
                        progressLayout.showContent(viewIds);
                    }
                }
            }, 500L);

        }

        @Override
        public void onLoaderReset(Loader loader) {
            if (callLogAdapter != null) {
                // A reset hands null to the adapter so it drops the conference items it holds.
                callLogAdapter.clearConferences(null);
            }
        }
    };

    private LoaderManager.LoaderCallbacks historyLoaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onHistoryLoaded(loader, (List<GroupSessionItem>) data);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            FragmentActivity activity = getActivity();
            Loader loader = null;
            if (activity != null) {
                // Two correlated subqueries pull nickname and avatar_url from vcards where
                // vcards.jid matches the row's call_user; readCalls reads them by the aliases
                // caller_name and avatar_url, so both aliases must stay in this projection.
                String[] projection = new String[]{
                        "_id",
                        "call_user",
                        "call_name",
                        "call_avatarId",
                        "call_type",
                        "call_id",
                        "call_state",
                        "call_num",
                        "data_type",
                        "starttime",
                        "(select vcards.nickname from vcards where vcards.jid=converseLogs.call_user) as caller_name",
                        "(select vcards.avatar_url from vcards where vcards.jid=converseLogs.call_user) as avatar_url"

                };

                Uri uriData = ConverseLogsContract.CONTENT_URI;
                // The row limit travels as a "limit" query parameter on the URI, with the value
                // "0,100", rather than as part of the sort order.
                uriData = uriData.buildUpon().appendQueryParameter("limit", "0,100").build();

                // For "yyy", rows whose call_type is "0" are left out; every other version type
                // loads all rows, newest start time first.
                if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                    loader = new CallHistoryLoader(
                            activity,
                            uriData,
                            projection,
                            "call_type != ? ",
                            new String[]{"0"},
                            "starttime DESC"
                    );
                } else {
                    loader = new CallHistoryLoader(
                            activity,
                            uriData,
                            projection,
                            null,
                            null,
                            "starttime DESC"
                    );
                }


            }

            // Returns null when the fragment has no activity, so no history loader is created.
            return loader;
        }

        public void onHistoryLoaded(Loader<List<GroupSessionItem>> loader,
                                    List<GroupSessionItem> historySessionItems) {
            // Update the data
            if (callLogAdapter != null) {
                callLogAdapter.clearCallLogs(historySessionItems);
            }
            // A null list and an empty list both count as empty history.
            if (historySessionItems != null && !historySessionItems.isEmpty()) {
                historyEmpty = false;
            } else {
                historyEmpty = true;
            }
            // The "yyy" version type never starts the conference loader, so only the history
            // decides whether the hint shows.
            if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                setEmptyVisible(historyEmpty);
            } else {
                setEmptyVisible(historyEmpty && confEmpty);
            }

            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if (progressLayout != null) {
                        ArrayList<Integer> viewIds = new ArrayList<>(3);
                        progressLayout.showContent(viewIds);
                    }
                }
            }, 500L);

        }

        @Override
        public void onLoaderReset(Loader loader) {
            if (callLogAdapter != null) {
                callLogAdapter.clearCallLogs(null);
            }
        }
    };

    /**
     * Fetches the conference list from the remote conference manager on a background thread and
     * turns it into session items.
     */
    public static class ConfListLoader extends BaseRawLoader {

        private ICoreService coreService;

        public ConfListLoader(Context context, ICoreService coreService) {
            // The loader is given an empty Uri array, and coreService is kept to reach the
            // conference manager.
            super(context, new Uri[0]);
            this.coreService = coreService;
        }

        @Override
        protected void releaseResult(Object obj) {
            // Clears a released result list so the items it held are dropped.
            clearConfs((List<SingleSessionItem>) obj);
        }

        @Override
        public List<SingleSessionItem> loadInBackground() {
            return loadConfs();
        }

        protected void clearConfs(List<SingleSessionItem> singleSessionItems) {
            if (singleSessionItems != null) {
                singleSessionItems.clear();
            }
        }

        // 请求所有电话会议
        public List<SingleSessionItem> loadConfs() {
            List<SingleSessionItem> singleSessionItems = new ArrayList<>();

            try {
                // Replaces the shared static confList with the service's current list, which
                // findConference then searches.
                confList = coreService.getConferenceManager().getConfList();
                for (Conference conf : confList) {
                    // indexOf returns the first equal element, so two equal conferences get the
                    // same index.
                    int index = confList.indexOf(conf);
                    String confId = conf.getConfId();
                    String confTitle = conf.getConfTitle();
                    String startTime = conf.getStartTime();
                    // startTime is parsed as epoch milliseconds, formatted with the shared
                    // thread-local date format, then passed through DateUtils.formatTime; a value
                    // that is not a decimal number makes Long.valueOf throw NumberFormatException.
                    String timeString = DateUtils.dateTimeFormat.get().format(new Date(Long.valueOf(startTime)));
                    String confTime = DateUtils.formatTime(timeString);
                    int confStatus = conf.getStatus();
                    String confSerial = conf.getConfSerial();

                    SingleSessionItem item = SingleSessionItem.createSingleSessionItem(index, confId, confTitle, startTime, confTime, confStatus, confSerial);
                    singleSessionItems.add(item);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // 排序会话项
            Collections.sort(singleSessionItems, new ItemKeyComparator());

            return singleSessionItems;
        }
    }

    /**
     * Turns call-log cursor rows into GroupSessionItem objects for the adapter.
     */
    public static class CallHistoryLoader extends BaseCursorLoader {

        public CallHistoryLoader(final Context context,
                                 final Uri uri,
                                 final String[] projection,
                                 final String selection,
                                 final String[] selectionArgs,
                                 final String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        protected Object readCursor(final Cursor cursor) {
            return readCalls(cursor);
        }

        @Override
        protected void releaseResult(Object obj) {
            // A null result is skipped; otherwise the list is cleared.
            if (obj != null) {
                clearCalls((List<GroupSessionItem>) obj);
            }
        }

        // 读取通话记录数据库表
        protected List<GroupSessionItem> readCalls(final Cursor cursor) {
            GroupSessionItem item;
            List<GroupSessionItem> callItems = new ArrayList<GroupSessionItem>();
            // A null cursor gives an empty list; otherwise every row is read until moveToNext
            // returns false.
            while (cursor != null && cursor.moveToNext()) {
                final long itemId = cursor.getLong(cursor.getColumnIndex("_id"));      // 本地id
                final String msgId = cursor.getString(cursor.getColumnIndex("call_id"));              // 消息id
                final String otherPart = cursor.getString(cursor.getColumnIndex("call_user"));              // 通话人Jid
                final int callType = cursor.getInt(cursor.getColumnIndex("call_type"));               // 通话类型
                final int isVideo = cursor.getInt(cursor.getColumnIndex("data_type"));               // 是否是视频
                final String startTime = cursor.getString(cursor.getColumnIndex("starttime"));         // 通话时间
                // starttime is stored as epoch milliseconds in a string and is formatted the same
                // way as conference start times.
                String timeString = DateUtils.dateTimeFormat.get().format(new Date(Long.valueOf(startTime)));
                final String callTime = DateUtils.formatTime(timeString);
                final String callNum = cursor.getString(cursor.getColumnIndex("call_num"));              // 通话号码

                final String otherPartName = cursor.getString(cursor.getColumnIndex("call_name"));   // 通话人姓名
                // caller_name and avatar_url exist only because of the subqueries in the history
                // projection.
                final String callerName = cursor.getString(cursor.getColumnIndex("caller_name"));          // 联表查询出来的“通话人姓名”

                final String url = cursor.getString(cursor.getColumnIndex("avatar_url"));          // 联表查询出来的“通话人头像地址”

                item = GroupSessionItem.createGroupSessionItem(itemId, msgId, otherPart, otherPartName, callTime, startTime, callType, isVideo, callNum, callerName, url);

                callItems.add(item);
            }
            return callItems;
        }

        protected void clearCalls(List<GroupSessionItem> callItems) {
            if (callItems != null) {
                callItems.clear();
            }
        }

    }

    /**
     * Chooses what a tapped search result does based on its integer type; types other than 1, 2,
     * 4, 7 and 8 are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchItem si = (SearchItem) parent.getItemAtPosition(position);
            if (si != null) {

                int type = si.getType();
                if (type == 2
                        || type == 1
                        || type == 8) {
                    callEntry(si);
                } else if (type == 7) {
                    // The customer-service page opens only when the bare JID contains that address
                    // and the public-account store also holds it; every other type-7 item opens a
                    // chat.
                    if (StringUtils.parseBareAddress(si.getJid()).contains("customerservice@jepublic")
                            && PublicAccountDao.getInstance(getActivity()).hasJid("customerservice@jepublic")) {
                        Intent intent = new Intent(getActivity(), CustomerServiceVcardActivity.class);
                        intent.putExtra("jid", si.getJid());
                        String url = ConfigUtils.getConfigValue(getActivity(), "client.customerService.vcard.url");
                        // A missing config value is sent as an empty string rather than null.
                        intent.putExtra("url", TextUtils.isEmpty(url) ? "" : url);
                        startActivity(intent);
                    } else {
                        ChatHelper.startChatActivity(getActivity(), ChatActivity.class, si.getJid(), si.getHighlight(), 4);
                    }
                } else if (type == 4) {
                    // Type 4 opens the same chat screen, passing 2 instead of 4 as the last
                    // argument.
                    ChatHelper.startChatActivity(getActivity(), ChatActivity.class, si.getJid(), si.getHighlight(), 2);
                }

            }
        }
    };

    /**
     * Fetches the remote interfaces from MainActivity's core service and registers this fragment's
     * listeners on them.
     */
    @Override
    protected void bindServices() {
        try {
            // Assumes the host is a MainActivity; any other host throws ClassCastException here.
            coreService = ((MainActivity) getActivity()).getCoreService();

            sipPhoneManager = coreService.getSipPhoneManager();
            phoneListener = new PhoneSipListener(this);
            sipPhoneManager.addPhoneListener(phoneListener);

            phoneManager = coreService.getSipPhoneManager();
            conferenceManager = coreService.getConferenceManager();
            xmppConnection = coreService.getXmppConnection();

            if (!getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                conferenceManager.addConferenceListener(conferenceListener);
                conferenceManager.addConferenceOverListener(conferenceOverListener);
            }

            // A RemoteException at any earlier step skips every later assignment and registration,
            // leaving those fields null, which the null checks in onDestroy allow for.
            xmppConnection.addConnectionListener(connectionListener);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * KEYCODE_CALL dials the typed text; any other key except 83 is sent to numberInput as an
     * ACTION_DOWN event.
     */
    private void handleDialKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            // All dialling work runs on the UI thread, since it reads the input and shows toasts
            // and dialogs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //如果正在通话中,则另外的电话无法拨出
                        if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
                            CustomToast.makeCustomText(getActivity(), getActivity().getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    String destContact = numberInput.getText().toString();
                    // Text containing "*93" is passed unchanged to makeCall, with its dashes kept,
                    // and the input is then cleared.
                    if (destContact.contains("*93")) {
                        try {
                            phoneManager.makeCall(destContact, "", "", "", destContact);
                            CustomToast.makeCustomText(getActivity(), getActivity().getResources().getString(R.string.coming_in_conf), Toast.LENGTH_SHORT).show();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (numberInput != null) {
                            numberInput.setText("");
                        }
                    } else if (VcardHelper.getInstance(getActivity()).hasPager(destContact)) {
                        if (!PhoneUtils.isNetworkConnected(getActivity())) {
                            CommonDialogs.showNetworkDialog(getActivity());
                        } else if (PhoneUtils.removeOwnPrefix(getActivity(), PreferenceStore.getSipAccount(getActivity())).equals(destContact)) {
                            CustomToast.makeCustomText(getActivity(), getActivity().getResources().getString(R.string.not_support_call_myself), Toast.LENGTH_SHORT).show();
                        } else {
                            // Dashes are stripped before dialling: "010-1234" becomes "0101234".
                            destContact = destContact.replaceAll("-", "");
                            Intent intent = new Intent(getActivity(), InCallActivity.class);
                            intent.setAction("make_call_action");
                            intent.putExtra("makecall", destContact);
                            intent.putExtra("always_add_callprefix", false);
                            intent.putExtra("name", "");
                            intent.putExtra("participant", "");
                            getActivity().startActivity(intent);
                            if (numberInput != null) {
                                numberInput.setText("");
                            }
                        }
                    } else {
                        // Numbers that are not known pagers are dialled through CallActionUtils,
                        // with a name looked up from the stripped number.
                        destContact = destContact.replaceAll("-", "");
                        String name = PhoneUtils.getContactName(getActivity(), destContact);
                        CallActionUtils.startCall(getActivity(), coreService, destContact, "", name, numberInput);
                    }
                }

            });
        } else if (keyCode != 83) {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            numberInput.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Needs coreService from bindServices, since the list model, both adapters and the search
     * handler are built with it.
     */
    @Override
    protected void initViews() {
        // 获取界面布局相关组件
        final View root = getView();

        isCallMode = PreferenceStore.isVoiceGatewayEnabled(getActivity());
        hasCallDialpad = PreferenceStore.isFreeUser(getActivity());


        emptyText = (TextView) findView(root, R.id.call_log_empty);
        emptyLayout = (LinearLayout) findView(root, R.id.call_log_empty_layout);
        swipeRefresh = (JeSwipeRefreshLayout) findView(root, R.id.swipe_refresh);
        swipeRefresh.setSize(1);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            // Pull-to-refresh only reloads conferences, and reloadConfs does nothing for "yyy", so
            // the gesture is turned off there.
            swipeRefresh.setEnabled(false);
        }
        callHistoryList = (RecyclerView) findView(root, R.id.call_history_list);
        // onCreateView already sets a layout manager, so this one only applies when none is
        // present.
        if (null == callHistoryList.getLayoutManager()) {
            callHistoryList.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        }
        callHistoryList.setHasFixedSize(true);
        // Removing the item animator means lists refreshed by the loaders are redrawn without
        // change animations.
        callHistoryList.setItemAnimator(null);

        callLogModel = new ContactListModel(getActivity(), coreService);
        callLogAdapter = new MultipleCallLogsRecylerAdapter<>(this, callLogModel, coreService, isCallMode);
        callHistoryList.setAdapter(callLogAdapter);

        searchResultList = (ListView) findView(root, R.id.search_result_list);
        searchResultList.setOnItemClickListener(itemClickListener);
        // 963 is the query token; the same value is used in startQuery, cancel, removeMessages and
        // the onQueryComplete switch.
        searchAdapter = new SearchResultAdapter(getActivity(), coreService, 963);
        searchResultList.setAdapter(searchAdapter);

        dialpadLayout = (LinearLayout) findView(root, R.id.dialpad_layout);
        // The dial pad starts hidden and is opened only through dialpadIncludeLayout.
        dialpadLayout.setVisibility(View.GONE);
        dialpad = (Dialpad) findView(root, R.id.dialpad);
        closeDialpadButton = (CustomRippleView) findView(root, R.id.close_dialpad);

        numberInput = (DigitsEditText) findView(root, R.id.num_input);
        numberInput.setCursorVisible(true);
        numberInput.setFocusable(true);
        numberInput.setFocusableInTouchMode(true);
        numberInput.requestFocus();
        numberInput.setSelection(0);
        // Typed input is limited to the digits, '*' and '#'.
        numberInput.setKeyListener(DigitsKeyListener.getInstance("1234567890*#"));

        callResultLayout = (FrameLayout) findView(root, R.id.call_result_layout);

        dialpadIncludeLayout = (CustomRippleView) findView(root, R.id.dialpad_include_layout);
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            dialpadIncludeLayout.setVisibility(View.VISIBLE);
        } else {
            // Outside "yyy", the trigger shows only when call mode is on and the user is not a
            // free user; this matches the rule in refreshCallMode.
            dialpadIncludeLayout.setVisibility(hasCallDialpad || !isCallMode ? View.GONE : View.VISIBLE);
        }

        queryHandler = new SearchHandler(getActivity(), getActivity().getContentResolver(), coreService) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Object result) {
                super.onQueryComplete(token, cookie, result);
                // A null result is ignored; for token 963 the cookie is the query text, and
                // pending messages with that token are removed after the adapter updates.
                if (result != null) {
                    switch (token) {
                        case 963:
                            List<SearchItem> entries = (List<SearchItem>) result;
                            searchAdapter.updateResults((String) cookie, entries);
                            removeMessages(token);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * confListLoader is assigned only in onCreateLoader, so this must run after the conference
     * loader has been initialised, which onFirstVisible does first.
     */
    public void reloadConfs() {
        // 获取电话会议记录
        if (!getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            confListLoader.onContentChanged();
        }
    }

    /**
     * Linear scan of the shared static list; returns the first conference whose id matches, or
     * null when none does.
     */
    public Conference findConference(String confId) {
        for (Conference conf : confList) {
            if (conf.getConfId().equals(confId)) {
                return conf;
            }
        }

        return null;
    }

    @Override
    protected void setListeners() {
        dialpad.setOnDialKeyListener(this);
        numberInput.setOnClickListener(this);
        dialpadIncludeLayout.setOnClickListener(this);
        callResultLayout.setOnClickListener(this);

        closeDialpadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trigger is shown again before the slide-down so it can animate back into
                // view.
                dialpadIncludeLayout.setVisibility(View.VISIBLE);
                animateDialpad(false);
            }
        });

        swipeRefresh.setOnRefreshListener(new ActionListener() {
            @Override
            public void onAction() {
                reloadConfs();
            }
        });
        // The edit callbacks run in order: beforeTextChanged stops the pending timer,
        // onTextChanged switches between results and history, and afterTextChanged schedules a new
        // search.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, which hides the results and greys the
                // result area.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    inputEmpty = true;
                    searchResultList.setVisibility(View.GONE);
                    callResultLayout.setBackgroundColor(getResources().getColor(R.color.tipsGray));
                } else {
                    inputEmpty = false;
                    searchResultList.setVisibility(View.VISIBLE);
                    callResultLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    searchResultList.setTextFilterEnabled(true);
                    // The scroll listener is set again on every non-empty change; a touch scroll
                    // while the dial pad is visible slides it away so the results show.
                    searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                if (dialpadLayout.getVisibility() == View.VISIBLE) {
                                    dialpadIncludeLayout.setVisibility(View.VISIBLE);
                                    animateDialpad(false);
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        }
                    });
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (searchTimer != null) {
                    searchTimer.cancel();
                    searchTimer = null;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // 延时搜索
                if (queryHandler != null) {
                    // Cancels any query with token 963 that is still running, so an older result
                    // cannot overwrite a newer one.
                    queryHandler.cancel(963);
                }
                searchTimer = new Timer();
                // Timer tasks run on the timer's own thread, so the search is posted to uiHandler
                // before it touches views.
                searchTimer.schedule(new TimerTask() {
                    // This is the live Editable, so the search reads whatever the field holds when
                    // the timer fires, not the text at scheduling time.
                    private final Editable text = s;

                    @Override
                    public void run() {

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // queryHandler is nulled in onDestroy, so a timer that fires late
                                // does nothing.
                                if (queryHandler == null) {
                                    return;
                                }
                                searchFor(text.toString());
                            }

                            private void searchFor(String val) {
                                // Blank text clears the result list instead of querying.
                                if (val.trim().toLowerCase(Locale.ENGLISH).length() == 0) {
                                    searchAdapter.updateResults(null, null);
                                } else {
                                    queryHandler.startQuery(963, text.toString());
                                }
                            }
                        });
                    }
                }, JeApplication.maxCacheSize);
            }
        });
    }


    public PhoneFragment() {
        // Requires empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentListener, otherwise the cast throws ClassCastException.
        host = (FragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_phone, container, false);
        progressLayout = (ProgressLayout) findView(view, R.id.progress_layout);
        // The progress view stays up until a loader callback switches to the content 500 ms after
        // its data arrives.
        progressLayout.showProgress();
        ((RecyclerView) findView(view, R.id.call_history_list)).setLayoutManager(new FullyLinearLayoutManager(container.getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The order matters: bindServices sets coreService for initViews; setListeners needs the views
     * from initViews; the loaders need callLogAdapter; and reloadConfs needs the loader that
     * initLoader creates.
     */
    @Override
    protected void onFirstVisible() {
        audioManager = (AudioManager) getActivity().
                getSystemService(Context.AUDIO_SERVICE);
        if (ringtoneHelper == null) {
            ringtoneHelper = new DialTonePlayer(getActivity(), false);
        }
        ringtoneHelper.initialize();

        // 首先绑定相关的接口服务
        bindServices();

        // 然后初始化相关的组件对象
        initViews();

        // 然后设置相关的监听事件
        setListeners();

        // 初始化加载数据
        if (!getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            // Conference loading is skipped for "yyy"; the ids 63653 and 63654 must match those in
            // destroyLoaders.
            getLoaderManager().initLoader(63653, null, confLoaderCallbacks);
        }
        getLoaderManager().initLoader(63654, null, historyLoaderCallbacks);

        //清空电话未接来电显示小红点
        ((MainActivity) getActivity()).setPhoneTabTip(View.GONE);
        // Viewing the tab clears both the tab badge and the stored missed-call flag.
        PreferenceStore.setShowMissedCall(getActivity(), false);

        // 获取电话会议记录
        reloadConfs();

        initialized = true;
    }

    /**
     * Later visits only clear the missed-call badge and flag; neither loader is restarted here.
     */
    @Override
    protected void onVisibleAgain() {
        //清空电话未接来电显示小红点
        ((MainActivity) getActivity()).setPhoneTabTip(View.GONE);
        PreferenceStore.setShowMissedCall(getActivity(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_input:
                // The cursor is shown only when there is text to edit.
                if (numberInput.length() != 0) {
                    numberInput.setCursorVisible(true);
                }
                break;
            case R.id.dialpad_include_layout:
                // On the first open the dial pad is made INVISIBLE so it gets a layout pass and
                // real heights without being seen; the global-layout listener then reads both
                // heights, shows it, animates, and removes itself so it runs only once.
                if (dialpadVisible) {
                    dialpadVisible = false;
                    // 监听GlobalLayout(控件的位置和大小等)变化进行设置
                    ViewTreeObserver vto = dialpadLayout.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            dialpadLayout.setVisibility(View.VISIBLE);
                            dialpadOffsetY = dialpadLayout.getHeight();
                            includeOffsetY = dialpadIncludeLayout.getHeight();
                            animateDialpad(true);
                            dialpadLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    dialpadLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Later opens reuse the heights measured the first time.
                    dialpadLayout.setVisibility(View.VISIBLE);
                    animateDialpad(true);
                }
                break;
            case R.id.call_result_layout:
                // The trigger is hidden only while the dial pad is shown, so tapping the result
                // area then slides the dial pad away.
                if (dialpadIncludeLayout.getVisibility() != View.VISIBLE) {
                    dialpadIncludeLayout.setVisibility(View.VISIBLE);
                    animateDialpad(false);
                }
                break;
        }
    }

    @Override
    public void onItemChanged(int key, int soundId) {
        // 按键声音
        ringtoneHelper.ringerMode = audioManager.getRingerMode();
        if (soundId != 501 && PreferenceStore.shouldPlayKeyboardSound(getActivity())) {
            ringtoneHelper.playDialTone(soundId);
        }
        // 按键处理
        handleDialKey(key);
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * fragment; besides the delayed runnables, message 101 shows or hides the tab badge from a
     * Boolean in obj and message 102 always shows it.
     */
    public final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 101:
                    ((MainActivity) getActivity()).setPhoneTabTip((Boolean) msg.obj ? View.VISIBLE : View.GONE);
                    break;
                case 102:
                    ((MainActivity) getActivity()).setPhoneTabTip(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Slides the dial pad and its trigger in opposite directions; showing moves the dial pad up
     * into place while the trigger drops out of view.
     */
    private void animateDialpad(final boolean isShow) {
        // With empty input, hiding brings back the history list on white, and showing hides the
        // history and the hint on grey; with text present, the history stays hidden because the
        // search results use that space.
        if (numberInput.length() == 0) {
            if (!isShow) {
                callResultLayout.setBackgroundColor(getResources().getColor(R.color.white));
                swipeRefresh.setVisibility(View.VISIBLE);
            } else {
                callResultLayout.setBackgroundColor(getResources().getColor(R.color.tipsGray));
                emptyText.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
            }
        } else {
            swipeRefresh.setVisibility(View.GONE);
        }

        JeLog.d(TAG, "offYDialpad: " + dialpadOffsetY + "       offYInclude: " + includeOffsetY + "      isShow: " + isShow);

        dialpadIncludeLayout.bringToFront();
        progressLayout.invalidate();

        TranslateAnimation dialpadAnimation = null;
        TranslateAnimation includeAnimation = null;

        // Example: with a dial pad 600 px tall and a trigger 150 px tall, showing moves the dial
        // pad from +600 to 0 over 400 ms and the trigger from 0 to +150 over 300 ms; hiding
        // reverses both moves.
        if (!isShow) {
            dialpadAnimation = new TranslateAnimation(0, 0, 0, dialpadOffsetY);
            includeAnimation = new TranslateAnimation(0, 0, includeOffsetY, 0);
        } else {
            dialpadAnimation = new TranslateAnimation(0, 0, dialpadOffsetY, 0);
            includeAnimation = new TranslateAnimation(0, 0, 0, includeOffsetY);

        }

        dialpadAnimation.setDuration(400L);
        // 控制动画停留在最后一帧
        dialpadAnimation.setFillAfter(true);

        includeAnimation.setDuration(300L);
        includeAnimation.setFillAfter(true);

        dialpadIncludeLayout.startAnimation(includeAnimation);
        dialpadLayout.startAnimation(dialpadAnimation);

        // The listeners are attached after startAnimation, which still works because an animation
        // only begins on the next frame.
        includeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After showing, the dial pad is brought to the front and the trigger it covered
                // is made invisible.
                if (isShow) {
                    dialpadLayout.bringToFront();
                    dialpadIncludeLayout.setVisibility(View.INVISIBLE);
                    progressLayout.invalidate();
                }
                dialpadIncludeLayout.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        dialpadAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After hiding, the dial pad is set to GONE and the empty hint is checked again,
                // now including whether the input is empty.
                if (!isShow) {
                    dialpadLayout.setVisibility(View.GONE);
                    if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                        setEmptyVisible(historyEmpty && inputEmpty);
                    } else {
                        setEmptyVisible(historyEmpty && confEmpty && inputEmpty);
                    }
                }
                dialpadLayout.clearAnimation();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放铃声资源
        if (ringtoneHelper != null) {
            ringtoneHelper.release();
        }

        // 取消监听事件
        if (dialpad != null) {
            dialpad.setOnDialKeyListener(null);
        }

        // Stops any pending search timer so it cannot post after teardown.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        // 回收搜索事件
        if (queryHandler != null) {
            // queryHandler is nulled so that any runnable already posted returns early.
            queryHandler.cancel(963);
            queryHandler = null;
        }
        searchAdapter = null;

        // 释放电话会议相关监听事件
        if (conferenceManager != null && !(getResources().getString(R.string.version_type).equalsIgnoreCase("yyy"))) {
            try {
                conferenceManager.removeConferenceListener(conferenceListener);
                conferenceManager.removeConferenceOverListener(conferenceOverListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (xmppConnection != null) {
            try {
                xmppConnection.removeConnectionListener(connectionListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (conferenceManager != null) {
            try {
                conferenceManager.removeConferenceListener(conferenceListener);
                conferenceManager.removeConferenceOverListener(conferenceOverListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Removes the phone listener from the same sipPhoneManager instance it was added to.
        if (sipPhoneManager != null) {
            try {
                sipPhoneManager.removePhoneListener(phoneListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // 清空数据加载器
        destroyLoaders();
    }

    /**
     * 清空数据Loader
     */
    private void destroyLoaders() {
        // Destroy the conf list loader
        getLoaderManager().destroyLoader(63653);
        // Destroy the calls loader
        getLoaderManager().destroyLoader(63654);
    }

    /**
     * The hint is changed only when the history list or the hint itself is visible; before
     * initViews both fields are null, so the call does nothing.
     */
    public void setEmptyVisible(boolean visible) {
        if (emptyText != null && callHistoryList != null && (callHistoryList.getVisibility() == View.VISIBLE || emptyText.getVisibility() == View.VISIBLE)) {
            emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemSelected(int key) {
        // Clears the whole number, not just one character; KEYCODE_0 appends "+" and KEYCODE_STAR
        // appends ",".
        if (key == KeyEvent.KEYCODE_DEL) {
            numberInput.setText("");
        } else if (key == KeyEvent.KEYCODE_0) {
            numberInput.getText().append("+");
            if (numberInput.length() != 0) {
                numberInput.setCursorVisible(true);
            }
        } else if (key == KeyEvent.KEYCODE_STAR) {
            numberInput.getText().append(",");
            if (numberInput.length() != 0) {
                numberInput.setCursorVisible(true);
            }
        }
        return;
    }

    /**
     * Returns true after sliding away a visible dial pad, and returns false otherwise.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (null != dialpadLayout && dialpadLayout.getVisibility() == View.VISIBLE) {
            dialpadIncludeLayout.setVisibility(View.VISIBLE);
            animateDialpad(false);
            handled = true;
        }
        return handled;

    }

    /**
     * Re-reads both preferences and always hides the dial pad; the trigger uses the same
     * visibility rule as initViews.
     */
    public void refreshCallMode() {
        try {
            isCallMode = PreferenceStore.isVoiceGatewayEnabled(getActivity());
            hasCallDialpad = PreferenceStore.isFreeUser(getActivity());
            if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                dialpadLayout.setVisibility(View.GONE);
                dialpadIncludeLayout.setVisibility(View.VISIBLE);
            } else if (!hasCallDialpad && isCallMode) {
                dialpadLayout.setVisibility(View.GONE);
                dialpadIncludeLayout.setVisibility(View.VISIBLE);
            } else {
                dialpadLayout.setVisibility(View.GONE);
                dialpadIncludeLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
