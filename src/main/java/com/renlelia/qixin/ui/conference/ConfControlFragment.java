/*
 * Runs the in-call conference screen: a grid of participants, a call timer, buttons for hang-up,
 * mute and loudspeaker, and host menus that act on the whole conference or on one participant.
 * onActivityCreated wires it in a fixed order: it restores the core service, pulls the managers
 * from ConfOperationActivity, builds views and the first dialog, then attaches controls, because
 * each step reads fields the step before it set. Choices made in bottom sheets become remote calls
 * on IConferenceManager and ISipPhoneManager, mostly on named background tasks that then change
 * the shared members list. Every hang-up path ends by queueing message 304, which redraws the grid
 * and makes the activity leave the conference.
 */
package com.renlelia.qixin.ui.conference;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Participator;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.ProximityWakeLockController;
import com.renlelia.qixin.ui.adapter.ConfControlMemberAdapter;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeChronometer;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.MenuItemCallback;
import com.renlelia.qixin.ui.widget.MyGridView;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.qixin.ui.widget.TextItem;
import com.renlelia.qixin.ui.widget.ValueHolder;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Implements MessageCallback so the ActivityHandler built from this fragment has a handleMessage
 * target. It must be hosted by ConfOperationActivity, since getActivity() is cast to that type in
 * onActivityCreated and setStatusBarBlack.
 */
public class ConfControlFragment extends JeFragment implements MessageCallback {
    public static final String TAG = ConfControlFragment.class.getSimpleName();
    /**
     * Both managers are taken from the activity in initServices and stay null until then. Each
     * call on them goes through AIDL and can throw RemoteException, which the listeners below only
     * print.
     */
    ISipPhoneManager sipPhoneManager;
    IConferenceManager conferenceManager;
    // 选呼窗口
    ValueHolder qixinCallItem;
    /**
     * These item fields, with qixinCallItem above, are rebuilt every time a bottom sheet is
     * filled. The grid sheet's dismiss handler finds the chosen action by comparing the picked
     * ValueHolder by reference against them, and a null field means that row was left out of the
     * sheet.
     */
    ValueHolder gsmCallItem;
    ValueHolder titleItem;
    ValueHolder cancelItem;
    private Conference conference;
    private TextView tipsText;
    private MyGridView memberGridView;
    private IXmppConnection xmppConnection;
    /**
     * Despite the name, this holds the ProximityWakeLockController from activity.getConfHandler();
     * register() is called once in setupControls and again on each onResume.
     */
    private ProximityWakeLockController confMemberManager;
    protected ICoreService coreService;
    /**
     * Starts as a CopyOnWriteArrayList, but newInstance and onResume replace it with the caller's
     * and the activity's lists. The adapter gets the same reference in initViews and again through
     * setMembers in onResume, so removals here show up in the grid after notifyDataSetChanged.
     */
    List<ConfMemberInfo> members = new CopyOnWriteArrayList<>();
    // 会议挂断  静音 扬声器按钮
    private ImageView handupButton;
    ImageView muteButton;
    ImageView tipsImage;
    ImageView tipsImage2;
    ImageView rejectCallTips;
    /**
     * Static, so it outlives this fragment instance: it is set only while still 0, from the first
     * startChronometer call, and later starts with confType 6 measure their offset from it.
     */
    public static long confStartTime;
    private long startTime;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    ImageView loudButton;
    // 会议成员的状态
    ConfControlMemberAdapter memberAdapter;
    private LinearLayout backToMainLayout;

    private AudioManager audioManager;
    // 是否静音
    public static boolean isMuted = false;
    /**
     * isMuted and isLoudspeaker are static, so a new fragment in the same process sees the last
     * toggles; setupControls reapplies both for confType 6, and the mute and loudspeaker buttons
     * flip them.
     */
    public static boolean isLoudspeaker = false;
    private JeChronometer chronometer;//会议时间
    LinearLayout menuLayout;
    RelativeLayout tipsLayout;
    JeRecyclerBottomSheetDialog bottomSheetDialog;
    /**
     * Grid position of the member whose sheet was opened last. The background tasks read
     * members.get(selectedIndex) when they run, not when the row was picked, so they use whatever
     * index is current at that moment.
     */
    int selectedIndex;
    private int confType;
    /**
     * One list backs both bottom sheets. It is cleared and refilled before each sheet is shown,
     * and the dismiss handlers index into it with the row the user picked.
     */
    List<ValueHolder> menuItems = new ArrayList<>();
    private Resources resources;
    /**
     * Host's bare jid, set by newInstance and compared with my own bare jid and with member jids.
     */
    String hostJid = "";
    String myJid = "";
    /**
     * Set in initViews from the bare XMPP user. If that remote call throws, it keeps its default
     * false, and the menu visibility, onResume placeholder handling and every grid-menu branch
     * follow that value.
     */
    boolean isHost = false;
    ConfOperationActivity activity;
    /**
     * Kept as fields so the dialogs' own click listeners can dismiss them.
     */
    Dialog tipsDialog = null;
    Dialog finishDialog = null;

    // 挂断会议通知的处理

    ActivityHandler handler = new ActivityHandler(this);

    public ConfControlFragment() {
    }

    /**
     * Only code 304 is acted on. Every hang-up path queues it, so the refresh and the exit run
     * after the click callback has returned. updateState(false) redraws the grid without showing
     * the confirm view, then the activity leaves the conference.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 304:
                updateState(false);
                activity.exitConference();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the service only below API 18, the same cut-off newInstance uses to choose between
     * the Bundle binder and a direct field. From API 18 up this call does nothing, and
     * onActivityCreated rebuilds the interface from the binder instead.
     */
    public void setCoreService(ICoreService coreService) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            this.coreService = coreService;
        }
    }

    /**
     * Members, host jid, conference type and conference go into plain fields. Only the core
     * service goes into the arguments, as a binder, because Bundle.putBinder exists from API 18;
     * on older releases the service object is set directly.
     */
    public static ConfControlFragment newInstance(ICoreService coreService, List<ConfMemberInfo> members, String hostJid, int confType, Conference conference) {
        ConfControlFragment fragment = new ConfControlFragment();
        fragment.members = members;
        fragment.hostJid = hostJid;
        fragment.confType = confType;
        fragment.conference = conference;
        Bundle bundle = new Bundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            bundle.putBinder("core_service", coreService.asBinder());
        }else{
            fragment.setCoreService(coreService);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.conf_ctrl_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化服务
        activity = (ConfOperationActivity) getActivity();
    	resources=activity.getResources(); 
        // On API 18 and up the service is rebuilt from the binder that newInstance stored. It has
        // to be in place before initViews, which asks it for the XMPP user and hands it to the
        // adapter.
        if(getArguments() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
            }

        }
        // initServices must come first, because setupControls uses audioManager, sipPhoneManager
        // and confMemberManager straight away. initViews must run before setupControls, which
        // reads memberAdapter, backToMainLayout, tipsText and rejectCallTips that initViews looks
        // up.
        initServices();
        initViews();
        setupControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the activity's current list on each resume, so members picked elsewhere show up.
        // Non-hosts then lose every entry whose jid is add_btn, while the host keeps exactly one
        // such placeholder.
        members = activity.getMemberList();
        if (!isHost) {
            List<ConfMemberInfo> mems = new ArrayList<>();
            for (ConfMemberInfo member : members) {
                if (member.getJid().equals("add_btn")) {
                    mems.add(member);
                }
            }
            if (mems != null && !mems.isEmpty()) {
                members.removeAll(mems);
            }
        } else {
            // For the host, remove drops an entry that equals the new placeholder under
            // ConfMemberInfo.equals. The jid scan then adds the placeholder only if no add_btn
            // entry is left, so repeated resumes do not pile up placeholders.
            ConfMemberInfo adddBtnItem = new ConfMemberInfo();
            adddBtnItem.setJid("add_btn");
            if (adddBtnItem != null) {
                members.remove(adddBtnItem);
                boolean isContainted = false;
                for (ConfMemberInfo info : members) {
                    if (info.getJid().equals("add_btn")) {
                        isContainted = true;
                    }
                }
                if (!isContainted) {
                    members.add(adddBtnItem);
                }

            }

        }
        // The adapter may still hold the old list, so it gets the new reference before it is
        // notified; removeDelButton is applied here just as in setupControls.
        if (memberAdapter != null) {
            memberAdapter.setMembers(members);
            memberAdapter.removeDelButton();
            memberAdapter.notifyDataSetChanged();
        }
        if (confMemberManager != null) {
            confMemberManager.register();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with disableKeyguard in setupControls, so the lock screen is turned back on once
        // the view is gone.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    @Override
    protected void setStatusBarBlack() {
        // On top of the base behaviour, tints the hosting activity's status bar black.
        super.setStatusBarBlack();
        ((ConfOperationActivity) getActivity()).setStatusBarTint(getActivity().getResources().getColor(R.color.black));
    }

    @Override
    protected void initViews() {
        chronometer = (JeChronometer) findViewIn(getView(),R.id.conf_ctrl_chronometer);
        startChronometer();
        // The adapter is built from the members reference as it is now, plus the core service,
        // confType and hostJid; onResume later swaps the list through setMembers.
        memberAdapter = new ConfControlMemberAdapter(ConfControlFragment.this, members, coreService, confType, hostJid);

        backToMainLayout = (LinearLayout) findViewIn(getView(), R.id.back_to_main);
        //最右侧的菜单栏
        menuLayout = (LinearLayout) findViewIn(getView(), R.id.conf_ctrl_menu);
        tipsText = (TextView) findViewIn(getView(), R.id.conf_ctr_tips);

        tipsLayout = (RelativeLayout) findViewIn(getView(), R.id.confcontroltips_layout);
        tipsImage = (ImageView) findViewIn(getView(), R.id.confcontrol_tips);
        tipsImage2 = (ImageView) findViewIn(getView(), R.id.confcontrol_tips2);
        rejectCallTips = (ImageView) findViewIn(getView(), R.id.reject_call_tips);

        try {
            // parseBareAddress drops the resource part of the XMPP user so that it can be compared
            // with hostJid and with member jids. The host flag then decides whether the top-right
            // menu shows.
            String myBareJid = StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser());
            myJid = myBareJid;
            if (myJid.equals(hostJid)) {
                isHost = true;
            } else {
                isHost = false;
            }
            menuLayout.setVisibility(isHost ? View.VISIBLE : View.GONE);
            for (final ConfMemberInfo info : members) {
                if (info.getJid().equals(myBareJid)) {
                    if (!(info.getPhone().getStatus() == 3) && !(info.getPhone().getStatus() == -1) && !(info.getPhone().getStatus() == 2)) {
                        activity.isInConference = true;
                        menuItems.clear();
                        //创建menu
                        if (bottomSheetDialog == null) {
                            memberAdapter.notifyDataSetChanged();
                            bottomSheetDialog = new JeRecyclerBottomSheetDialog(activity);
                        }
                        titleItem = BottomSheetItemFactory.createCheckableItem(R.string.select_the_confway, R.color.sub_title_color, true);
                        qixinCallItem = BottomSheetItemFactory.createTextItem(R.string.qixin_incall, R.color.signature_color);
                        gsmCallItem = BottomSheetItemFactory.createTextItem(R.string.gsm_incall, R.color.signature_color);
                        cancelItem = BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red);

                        menuItems.add(titleItem);
                        menuItems.add(BottomSheetItemFactory.createSeparateItem());
                        menuItems.add(qixinCallItem);
                        menuItems.add(BottomSheetItemFactory.createSeparateItem());
                        menuItems.add(gsmCallItem);
                        menuItems.add(BottomSheetItemFactory.createWideSeparateItem());
                        menuItems.add(cancelItem);

                        // The choice is not acted on inside onIndexChanged. A dismiss listener is
                        // installed and the dialog is dismissed, and the work runs in onDismiss.
                        // indexChosen lets only a dismissal that follows a pick do anything, and
                        // it is reset so a later dismissal does nothing.
                        IndexChangeListener indexListener = new IndexChangeListener() {
                            boolean indexChosen = false;

                            @Override
                            public void onIndexChanged(final int index) {
                                indexChosen = true;
                                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (indexChosen) {
                                            indexChosen = false;
                                            switch (index) {
                                                case 0:
                                                    break;
                                                case 2:
                                                    // Position 2 is checked against its string id before
                                                    // calling. The number is the member's SIP value or,
                                                    // if that is empty, the vCard work pager.
                                                    // setReJionConf(true) goes to the phone manager
                                                    // before editMemberCallNumber, and the local entry
                                                    // takes the new number only when the edit succeeded
                                                    // and the activity is still in the conference.
                                                    if (((TextItem) menuItems.get(index)).getItemId() == R.string.qixin_incall) {
                                                        String pagerNum = info.getSip();
                                                        if (TextUtils.isEmpty(pagerNum)) {
                                                            pagerNum = VcardHelper.getInstance(activity).getWorkPager(info.getJid());
                                                        }
                                                        Participator participator = new Participator(info.getSip(), info.getPhone().getPhoneNum(), info.getName(), info.getMail(), pagerNum);
                                                        try {
                                                            sipPhoneManager.setReJionConf(true);
                                                            if (conferenceManager.editMemberCallNumber(participator) && activity.isInConference) {
                                                                info.getPhone().setPhoneNum(pagerNum);
                                                            }
                                                        } catch (RemoteException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    break;
                                                case 4:
                                                    // Number priority is mobile, then the current phone
                                                    // number, then the vCard work cell. Example: with an
                                                    // empty mobile and phone number 5551234, 5551234 is
                                                    // sent, and only if both are empty is the work cell
                                                    // looked up.
                                                    if (((TextItem) menuItems.get(index)).getItemId() == R.string.gsm_incall) {
                                                        String number;
                                                        if (TextUtils.isEmpty(info.getMobile())) {
                                                            number = info.getPhone().getPhoneNum();
                                                        } else {
                                                            number = info.getMobile();
                                                        }
                                                        if (TextUtils.isEmpty(number)) {
                                                            number = VcardHelper.getInstance(activity).getWorkCell(info.getJid());
                                                        }
                                                        Participator participator = new Participator(info.getSip(), info.getPhone().getPhoneNum(), info.getName(), info.getMail(), number);
                                                        try {
                                                            if (conferenceManager.editMemberCallNumber(participator) && activity.isInConference) {
                                                                info.getPhone().setPhoneNum(number);
                                                            }
                                                        } catch (RemoteException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    break;
                                                case 6:
                                                    break;
                                                default:
                                                    throw new IllegalArgumentException("no such type");
                                            }
                                        }
                                    }
                                });

                                // Only the three action rows dismiss the sheet. Any other index,
                                // including the title and separators, throws
                                // IllegalArgumentException from this callback.
                                switch (index) {
                                    case 2:
                                    case 4:
                                    case 6:
                                        if (bottomSheetDialog.isShowing()) {
                                            bottomSheetDialog.dismiss();
                                        }
                                        break;
                                    default:
                                        throw new IllegalArgumentException("no such type");
                                }
                            }
                        };
                        JeRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new JeRecyclerBottomSheetDialog.BottomSheetAdapter(activity, menuItems, indexListener);
                        bottomSheetDialog.setAdapter(adapter);
                        bottomSheetDialog.show();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Host tip: reads the first member's number, so it assumes the list is not empty. If that
        // number is a mobile number, no join-way sheet was created above, and the screen was not
        // opened from the conference list, a one-button tip dialog is shown.
        if (isHost) {
            if (PhoneUtils.isMobileNumber(members.get(0).getPhone().getPhoneNum())) {
                if (bottomSheetDialog == null && !activity.isFromConfList) {
                    tipsDialog = CommonDialogs.showTipDialog(getActivity(), resources.getString(R.string.conf_call_tips), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipsDialog != null && tipsDialog.isShowing()) {
                                tipsDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }
        // A two-step overlay. The first tap swaps tipsImage for tipsImage2 and writes false
        // through setConfTipsShown, the setting the check above reads. The second tap hides the
        // whole overlay.
        if (ConfigUtils.isConfTipsShown(activity) && isHost) {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsImage.setVisibility(View.VISIBLE);
        }
        tipsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfigUtils.setConfTipsShown(activity, false);
                if (tipsImage.getVisibility() == View.VISIBLE) {
                    tipsImage.setVisibility(View.GONE);
                    tipsImage2.setVisibility(View.VISIBLE);
                } else if (tipsImage2.getVisibility() == View.VISIBLE) {
                    tipsImage2.setVisibility(View.GONE);
                    tipsLayout.setVisibility(View.GONE);
                }
            }
        });
        menuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //创建ＰopupWindow
                SubMenuPopup popup = new SubMenuPopup(activity);
                // A fresh popup is built on every tap. The conf_all_mute entry calls
                // advancedConfCtrl(0), the conf_all_speak entry calls advancedConfCtrl(1), and the
                // third entry ends the conference.
                popup.addItem(null, getResources().getString(R.string.conf_all_mute), new MenuItemCallback() {
                    @Override
                    public void onSelected() {
                        try {
                            conferenceManager.advancedConfCtrl(0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                popup.addItem(null, getResources().getString(R.string.conf_all_speak), new MenuItemCallback() {
                    @Override
                    public void onSelected() {
                        try {
                            conferenceManager.advancedConfCtrl(1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                popup.addItem(null, getResources().getString(R.string.finish_conf), new MenuItemCallback() {
                    @Override
                    public void onSelected() {
                        // Ends the conference in this order: set the back-to-main flag, clear the
                        // phone manager's begin-conference flag, start the end on the activity,
                        // hang up this member's conference leg, then the SIP call, using the
                        // current call's cid if one exists and the activity's cid otherwise.
                        // Message 304 comes last. If a remote call in the second block throws, the
                        // remaining steps are skipped, message 304 included.
                        activity.isBackToMain = true;
                        try {
                            sipPhoneManager.setBeginConf(false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        try {
                            activity.startEndConference();
                            conferenceManager.confMemberHangUp(activity.getMemberCid());
                            sipPhoneManager.hangupCall(sipPhoneManager.getCurrentCall() != null ? sipPhoneManager.getCurrentCall().getCid() : activity.getCid());
                            Message msg = handler.obtainMessage();
                            msg.what = 304;
                            handler.sendMessage(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The horizontal offset is the screen width minus the popup width minus 10 dp.
                // Example: a 1080-pixel screen, a 400-pixel popup and 10 dp converting to 30
                // pixels give 1080 - 400 - 30 = 650. The vertical offset is a fixed 10.
                int popupWidth = popup.getWidth();
                final DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                popup.showAsDropDown(menuLayout,
                        dm.widthPixels - popupWidth - DensityUtils.dpToPx(activity, 10.0F), 10);

            }
        });
    }

    private void setupControls() {
        JeLog.d(TAG, "show conferencing ");
        backToMainLayout.setVisibility(View.VISIBLE);
        // Tapping back-to-main first hides the reject-call hint that showRejectTips shows, then
        // hands over to activity.backToMain.
        backToMainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rejectCallTips.setVisibility(View.GONE);
                activity.backToMain();
            }
        });
        activity.hideActionBar();


        //唤醒手机，当手机锁屏时点击事件不响应这个方法可以激活
        keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // Turns off the lock screen while this view exists so taps reach the controls.
        // onDestroyView turns it back on.
        keyguardLock = keyguardManager.newKeyguardLock("unLock");
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
        // Depends on initViews having made the adapter and on initServices having fetched
        // confMemberManager; either field would be null otherwise.
        memberAdapter.removeDelButton();
        confMemberManager.register();
        /**
         * 初始化控件
         */
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            tipsText.setVisibility(View.GONE);
        }
        // Dial-in hint. For confType 4 with a conference object, that object's wire number and id
        // are used. Otherwise the activity's conference property comes first, falling back to the
        // conference object, which must then be non-null. The text is hidden when the wire number
        // is empty, and other_conf_way gets the wire number first and the id second.
        if (confType == 4 && conference != null) {
            tipsText.setVisibility(TextUtils.isEmpty(conference.getConfWireNumber()) ? View.GONE : View.VISIBLE);
            tipsText.setText(String.format(getResources().getString(R.string.other_conf_way), conference.getConfWireNumber(),conference.getConfId()));
        } else {
            if (activity.getConferenceProperty() != null) {
                tipsText.setVisibility(TextUtils.isEmpty(activity.getConferenceProperty().getConfWireNum()) ? View.GONE : View.VISIBLE);
                tipsText.setText(String.format(getResources().getString(R.string.other_conf_way), activity.getConferenceProperty().getConfWireNum(), activity.getConferenceProperty().getConfId()));
            } else {
                tipsText.setVisibility(TextUtils.isEmpty(conference.getConfWireNumber()) ? View.GONE : View.VISIBLE);
                tipsText.setText(String.format(getResources().getString(R.string.other_conf_way), conference.getConfWireNumber(),conference.getConfId()));
            }

        }

        /**
         * 关闭扬声器
         */
        audioManager.setSpeakerphoneOn(false);
        /**
         * 设置控件
         */
        handupButton = (ImageView) findViewIn(getView(), R.id.conf_handup_btn);
        loudButton = (ImageView) findViewIn(getView(), R.id.conf_loud_btn);
        muteButton = (ImageView) findViewIn(getView(), R.id.conf_mute_btn);
        memberGridView = (MyGridView) findViewIn(getView(), R.id.conf_ctrl_gridview);
        memberGridView.setAdapter(memberAdapter);

        // Only for confType 6 are the static toggles reapplied. The mute flag drives the icon and
        // setSpeakerAdjustRxLevel, and the loudspeaker flag is pushed to the SIP manager before
        // its icon is set.
        if (confType == 6) {
            if (!isMuted) {
                muteButton.setBackgroundResource(R.drawable.icon_callvoice_n);
                activity.setSpeakerAdjustRxLevel(false);
            } else {
                muteButton.setBackgroundResource(R.drawable.icon_callvoice_s);
                activity.setSpeakerAdjustRxLevel(true);
            }
            try {
                sipPhoneManager.setSpeakerMode(isLoudspeaker);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!isLoudspeaker) {
                loudButton.setBackgroundResource(R.drawable.icon_callloudspeaker_n);
            } else {
                loudButton.setBackgroundResource(R.drawable.icon_callloudspeaker_s);
            }
        }
        //挂断自己的电话
        handupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "FinishConfBtn");
                activity.isBackToMain = true;
                try {
                    sipPhoneManager.setBeginConf(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                int myMemberId = -1;
                for (ConfMemberInfo info : members) {
                    if (info.getJid().equals(myJid)) {
                        myMemberId = info.getMemberId();
                        break;
                    }
                }
                final int memberId = myMemberId;
                // The host is asked first through a two-button dialog. Both buttons hang up the
                // own leg and the SIP call and queue message 304, and only the second also calls
                // startEndConference. A non-host hangs up at once with the memberId found by jid
                // and never uses getMemberCid.
                if (hostJid != null && isHost) {
                    finishDialog = CommonDialogs.showCustomDialog(activity, null, activity.getResources().getString(R.string.conf_finish_tips),
                            activity.getResources().getString(R.string.no), activity.getResources().getString(R.string.yes),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finishDialog != null && finishDialog.isShowing()) {
                                        finishDialog.dismiss();
                                    }
                                    try {
                                        conferenceManager.confMemberHangUp(activity.getMemberCid() == -1 ? memberId : activity.getMemberCid());
                                        sipPhoneManager.hangupCall(sipPhoneManager.getCurrentCall() != null ? sipPhoneManager.getCurrentCall().getCid() : activity.getCid());
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = handler.obtainMessage();
                                    msg.what = 304;
                                    handler.sendMessage(msg);
                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        conferenceManager.confMemberHangUp(activity.getMemberCid() == -1 ? memberId : activity.getMemberCid());
                                        sipPhoneManager.hangupCall(sipPhoneManager.getCurrentCall() != null ? sipPhoneManager.getCurrentCall().getCid() : activity.getCid());
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    activity.startEndConference();
                                    Message msg = handler.obtainMessage();
                                    msg.what = 304;
                                    handler.sendMessage(msg);
                                }
                            });
                    finishDialog.show();
                } else {
                    if (finishDialog != null && finishDialog.isShowing()) {
                        finishDialog.dismiss();
                    }
                    try {
                        conferenceManager.confMemberHangUp(memberId);
                        sipPhoneManager.hangupCall(sipPhoneManager.getCurrentCall() != null ? sipPhoneManager.getCurrentCall().getCid() : activity.getCid());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 304;
                    handler.sendMessage(msg);
                }
            }
        });
        //静音开关
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the static flag, then mirrors it: muted shows icon_callvoice_s and calls
                // setSpeakerAdjustRxLevel(true), while unmuted shows the _n icon and passes false.
                isMuted = !isMuted;
                if (!isMuted) {
                    muteButton.setBackgroundResource(R.drawable.icon_callvoice_n);

                    activity.setSpeakerAdjustRxLevel(false);

                } else {
                    muteButton.setBackgroundResource(R.drawable.icon_callvoice_s);

                    activity.setSpeakerAdjustRxLevel(true);
                }
            }
        });
        //扬声器开关  关闭时是听筒模式
        loudButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value goes to the SIP manager first. The icon is set from the flag
                // whether or not that remote call threw.
                isLoudspeaker = !isLoudspeaker;
                try {
                    sipPhoneManager.setSpeakerMode(isLoudspeaker);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (!isLoudspeaker) {
                    loudButton.setBackgroundResource(R.drawable.icon_callloudspeaker_n);
                } else {
                    loudButton.setBackgroundResource(R.drawable.icon_callloudspeaker_s);
                }

            }
        });
        //网格选项　里面的真正内容
        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                long currentTime = System.currentTimeMillis();
                //这里  判断 如果 gridView 里面的 jid== ADD_BTN 则 弹出 parties 联系人集合的一个界面
                //就是选择参加会议的成员们的界面
                if (members.get(position).getJid().equals("add_btn")) {
                    activity.openPickMember(true);
                } else {
                    //这里通过  获取的 GRIDVIEW 的 item  判断是否 是主持人    在主页人界面
                    if (members.get(position).getJid().equals(hostJid)) {
                        // A tap on the host's tile stops here when its status is 3, 2 or -1, or
                        // when its error code lies outside {0, 1, 2, 3, 4, 11}. Example: status 1
                        // with error code 5 returns, while status 1 with error code 11 goes on.
                        if ((members.get(position).getPhone().getStatus() == 3) || (members.get(position).getPhone().getStatus() == 2) || (members.get(position).getPhone().getStatus() == -1) || ((members.get(position).getErrorCode() != 0) && (members.get(position).getErrorCode() != 1) && (members.get(position).getErrorCode() != 2) && (members.get(position).getErrorCode() != 4) && (members.get(position).getErrorCode() != 11) && (members.get(position).getErrorCode() != 3))) {
                            return;
                        }
                    }
                    //如果此时  当前 选择到item 不是自己 并且当前自己 不是主持人
                    if (!isHost && !members.get(position).getJid().equals(myJid)) {
                        return;
                    }
                    //这个 判断成员是都成功的关键
                    else if (!isHost) {
                        if ((members.get(position).getPhone().getStatus() == 3) || (members.get(position).getPhone().getStatus() == 2) || (members.get(position).getPhone().getStatus() == -1) || ((members.get(position).getErrorCode() != 0) && (members.get(position).getErrorCode() != 1) && (members.get(position).getErrorCode() != 2) && (members.get(position).getErrorCode() != 4) && (members.get(position).getErrorCode() != 11) && (members.get(position).getErrorCode() != 3))) {
                            return;
                        }
                    }
                    //在这里  清空  可选  的 列表
                    menuItems.clear();
                    //检查网络
                    try {
                        // With no XMPP connection a toast is shown and no sheet opens. A
                        // RemoteException here is only logged, and the menu is still built.
                        if (!coreService.getXmppConnection().isConnected()) {
                            Toast.makeText(activity, getResources().getString(R.string.network_wrong), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // The title shows the member's name, or the phone number when the name is
                    // empty.
                    titleItem = BottomSheetItemFactory.createCheckableLabelItem(!TextUtils.isEmpty(members.get(position).getName()) ? members.get(position).getName() : members.get(position).getPhone().getPhoneNum(), R.color.sub_title_color, true);

                    if (bottomSheetDialog == null) {
                        bottomSheetDialog = new JeRecyclerBottomSheetDialog(activity);
                    }
                    // Recorded for the dismiss handler and the background tasks, which look the
                    // member up again when they run.
                    selectedIndex = position;
                    // Rows depend on state. For the host, status 3 gives speak or mute (role 0
                    // offers conf_speak, any other role conf_mute), hang-up and remove. Status 2
                    // gives cancel-call and cancel with no second row. An empty SIP value gives
                    // only a phone-call row and remove. Otherwise both call rows appear when the
                    // member is a colleague or has a vCard, and only the phone-call row when
                    // neither holds.
                    if ((members.get(position).getPhone().getStatus() == 3) && isHost) {
                        //可以取消静音操作
                        int title = (members.get(position).getRole() == 0)
                                ? R.string.conf_speak
                                : R.string.conf_mute;
                        qixinCallItem = BottomSheetItemFactory.createTextItem(title, R.color.signature_color);
                        //可以挂断电话
                        gsmCallItem = BottomSheetItemFactory.createTextItem(R.string.call_btn_hangup, R.color.signature_color);
                        //可以移除参与人
                        cancelItem = BottomSheetItemFactory.createTextItem(R.string.remove_conf_member, R.color.tips_red);

                    } else if (members.get(position).getPhone().getStatus() == 2) {
                        //这是取消呼叫
                        qixinCallItem = BottomSheetItemFactory.createTextItem(R.string.cancel_call, R.color.signature_color);
                        gsmCallItem = null;
                        cancelItem = BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red);
                    } else if (TextUtils.isEmpty(members.get(position).getSip())) {
                        //重新呼叫该联系人
                        qixinCallItem = null;
                        gsmCallItem = BottomSheetItemFactory.createTextItem(R.string.menu_call, R.color.signature_color);
                        //将其在召开中的会议中移除
                        cancelItem = BottomSheetItemFactory.createTextItem(R.string.remove_conf_member, R.color.tips_red);
                    } else {
                        boolean isCompanion = false;

                        //判断在一个enpty中　　jid是否是一个公司的  同时判断该用户是否有vcard
                        if (TenementMemberDao.getInstance(activity).isCompanion(myJid, members.get(position).getJid()) || VcardStore.getInstance(activity).hasVcard(members.get(position).getJid())) {
                            isCompanion = true;
                        }
                        if (isCompanion) {
                            //如果有这个用户有vcard  直接可以在应用内呼叫，挂断电话
                            qixinCallItem = BottomSheetItemFactory.createTextItem(R.string.qixin_incall, R.color.signature_color);
                            gsmCallItem = BottomSheetItemFactory.createTextItem(R.string.gsm_incall, R.color.signature_color);
                            //如果是panters
                            cancelItem = BottomSheetItemFactory.createTextItem(isHost ? R.string.remove_conf_member : R.string.cancel, R.color.tips_red);
                        } else {
                            //如果找不到这个用户，只能打gsm的电话
                            qixinCallItem = null;
                            gsmCallItem = BottomSheetItemFactory.createTextItem(R.string.gsm_incall, R.color.signature_color);
                            cancelItem = BottomSheetItemFactory.createTextItem(R.string.remove_conf_member, R.color.tips_red);
                        }

                    }
                    // Stops at the first other entry with the same jid but a different phone
                    // number. If that number is a known pager in the vCard helper, the in-app row
                    // is dropped.
                    for (ConfMemberInfo info : members) {
                        if (info.getJid().equals(members.get(position).getJid()) && !info.getPhone().getPhoneNum().equals(members.get(position).getPhone().getPhoneNum())) {
                            if (VcardHelper.getInstance(activity).hasPager(info.getPhone().getPhoneNum())) {
                                //即便是mobile存在vcard也不能在应用内呼叫
                                JeLog.d(TAG, "showInConferenceView menu ###1");
                                qixinCallItem = null;
                            }
                            break;
                        }
                    }

                    // For a non-host looking at a member without a SIP value, the sheet is cut
                    // down to a phone-call row, relabelled menu_call and kept only if one was
                    // already offered, plus a plain cancel.
                    if (!isHost) {
                        if (TextUtils.isEmpty(members.get(position).getSip())) {
                            JeLog.d(TAG, "showInConferenceView menu ###3");
                            qixinCallItem = null;
                            if (gsmCallItem != null) {
                                //选中的联系人打电话
                                gsmCallItem = BottomSheetItemFactory.createTextItem(R.string.menu_call, R.color.signature_color);
                            }
                            //取消
                            cancelItem = BottomSheetItemFactory.createTextItem(R.string.cancel, R.color.tips_red);
                        }
                    }
                    // A separator goes between the call rows only when both exist. Example: with
                    // no in-app row the sheet is title 0, separator 1, phone 2, wide separator 3,
                    // cancel 4. Because positions shift like this, the handler identifies the pick
                    // by object, not by index.
                    menuItems.add(titleItem);
                    menuItems.add(BottomSheetItemFactory.createSeparateItem());

                    if (qixinCallItem != null) {
                        menuItems.add(qixinCallItem);
                        if (gsmCallItem != null) {
                            menuItems.add(BottomSheetItemFactory.createSeparateItem());
                            menuItems.add(gsmCallItem);
                        }
                    } else if (gsmCallItem != null) {
                        menuItems.add(gsmCallItem);
                    }
                    menuItems.add(BottomSheetItemFactory.createWideSeparateItem());
                    menuItems.add(cancelItem);

                    // Uses the same deferred pattern as the join-way sheet, but the dismiss
                    // listener is set only while the sheet is showing. The picked row is matched
                    // by reference against the three item fields and then by its string id.
                    IndexChangeListener indexListener = new IndexChangeListener() {

                        boolean indexChosen = false;

                        @Override
                        public void onIndexChanged(final int index) {
                            indexChosen = true;
                            if (bottomSheetDialog.isShowing()) {
                                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (indexChosen) {
                                            indexChosen = false;
                                            ValueHolder valueHolder = menuItems.get(index);
                                            int title = ((TextItem) valueHolder).getItemId();
                                            if (valueHolder == qixinCallItem) {
                                                // conf_mute calls disableSpeak and on success sets
                                                // role 0; conf_speak calls enableSpeak and sets role
                                                // 1. The next sheet for that member therefore offers
                                                // the opposite action.
                                                if (title == R.string.conf_mute) {
                                                    ThreadSupport.get(ConfControlFragment.this).execute("confMuteTask", new ResultProvider() {

                                                        @Override
                                                        public Object load() {
                                                            try {
                                                                if (conferenceManager.disableSpeak(members.get(selectedIndex).getMemberId(), members.get(selectedIndex).getName())) {
                                                                    //主持人禁言参与人后  实时改变　参与人的状态
                                                                    members.get(selectedIndex).setRole(0);
                                                                }
                                                            } catch (RemoteException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }
                                                    });

                                                } else if (title == R.string.conf_speak) {
                                                    //如果是任何人可以发言
                                                    ThreadSupport.get(ConfControlFragment.this).execute("confSpeakTask", new ResultProvider() {

                                                        @Override
                                                        public Object load() {
                                                            try {
                                                                //主持人允许与会人员发言
                                                                if (conferenceManager.enableSpeak(members.get(selectedIndex).getMemberId())) {
                                                                    //与会人员拥有发言权
                                                                    members.get(selectedIndex).setRole(1);
                                                                }
                                                            } catch (RemoteException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }
                                                    });
                                                } else if (title == R.string.qixin_incall) {
                                                    //如果是应用内呼叫
                                                    ThreadSupport.get(ConfControlFragment.this).execute("confQixinCallTask", new ResultProvider() {

                                                        @Override
                                                        public Object load() {
                                                            // Same number choice as the join-way sheet: the SIP
                                                            // value, else the vCard work pager.
                                                            // setReJionConf(true) is sent only when the member
                                                            // is me.
                                                            final ConfMemberInfo info = members.get(selectedIndex);
                                                            String pagerNum = info.getSip();
                                                            if (TextUtils.isEmpty(pagerNum)) {
                                                                pagerNum = VcardHelper.getInstance(activity).getWorkPager(info.getJid());
                                                            }
                                                            Participator participator = new Participator(info.getSip(), info.getPhone().getPhoneNum(), info.getName(), info.getMail(), pagerNum);
                                                            try {
                                                                if (info.getJid().equals(myJid)) {
                                                                    sipPhoneManager.setReJionConf(true);
                                                                }
                                                                if (conferenceManager.editMemberCallNumber(participator) && activity.isInConference) {
                                                                    info.getPhone().setPhoneNum(pagerNum);
                                                                }
                                                            } catch (RemoteException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }
                                                    });
                                                } else if (title == R.string.cancel_call) {

                                                    // This task only schedules a second one,
                                                    // confHangupMemberTask, which hangs up the member's
                                                    // conference leg by memberId.
                                                    ThreadSupport.get(ConfControlFragment.this).execute("confCancelCallTask", new ResultProvider() {

                                                        @Override
                                                        public Object load() {
                                                            // 已经发起呼叫，对方未处理，可以取消呼叫
                                                            ThreadSupport.get(ConfControlFragment.this).execute("confHangupMemberTask", new ResultProvider() {
                                                                @Override
                                                                public Object load() {
                                                                    try {

                                                                        conferenceManager.confMemberHangUp(members.get(selectedIndex).getMemberId());
                                                                    } catch (RemoteException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    return null;
                                                                }
                                                            });
                                                            return null;
                                                        }
                                                    });

                                                }
                                            } else if (valueHolder == gsmCallItem) {
                                                // call_btn_hangup hangs up only that member's
                                                // conference leg by memberId; the local list is not
                                                // changed here.
                                                if (title == R.string.call_btn_hangup) {
                                                    ThreadSupport.get(ConfControlFragment.this).execute("confHangupMemberTask", new ResultProvider() {
                                                        @Override
                                                        public Object load() {
                                                            try {

                                                                conferenceManager.confMemberHangUp(members.get(selectedIndex).getMemberId());
                                                            } catch (RemoteException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }
                                                    });

                                                } else if (title == R.string.gsm_incall || title == R.string.menu_call) {

                                                    ThreadSupport.get(ConfControlFragment.this).execute("confGSMCallTask", new ResultProvider() {

                                                        @Override
                                                        public Object load() {
                                                            final ConfMemberInfo info = members.get(selectedIndex);
                                                            JeLog.d(TAG, "mobile: " + info.getMobile() + "        phoneNum: " + info.getPhone().getPhoneNum());
                                                            // The phone number is kept when it is non-empty and
                                                            // digits only, otherwise the vCard work cell is
                                                            // used, and a non-empty mobile overrides both.
                                                            // Example: empty mobile with phone 12345 sends
                                                            // 12345, while phone abc switches to the work cell.
                                                            String defaultGsmNum = info.getPhone().getPhoneNum();
                                                            if (TextUtils.isEmpty(defaultGsmNum) || !ChatHelper.isDigitsOnly(defaultGsmNum)) {
                                                                defaultGsmNum = VcardHelper.getInstance(activity).getWorkCell(info.getJid());
                                                            }
                                                            String number = "";
                                                            if (TextUtils.isEmpty(info.getMobile())) {
                                                                number = defaultGsmNum;
                                                            } else {
                                                                number = info.getMobile();
                                                            }
                                                            Participator participator = new Participator(info.getSip(), info.getPhone().getPhoneNum(), info.getName(), info.getMail(), number);
                                                            try {
                                                                if (conferenceManager.editMemberCallNumber(participator) && activity.isInConference) {
                                                                    // The entry stores the number that was sent.
                                                                    info.getPhone().setPhoneNum(number);
                                                                }
                                                            } catch (RemoteException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return null;
                                                        }
                                                    });

                                                }
                                            } else if (valueHolder == cancelItem) {
                                                if (title == R.string.remove_conf_member) {
                                                    // Members with status -1 are only dropped from the
                                                    // local list and the grid is redrawn; no server call
                                                    // is made. Any other member is removed through
                                                    // delMemberNumber, keyed by the conference serial
                                                    // number as a string.
                                                    if (members.get(selectedIndex).getPhone().getStatus() == -1) {
                                                        //刷新界面 如果联系人的状态是被注销
                                                        members.remove(selectedIndex);
                                                        memberAdapter.notifyDataSetChanged();
                                                    } else {
                                                        //否则  remove  该联系人
                                                        ThreadSupport.get(ConfControlFragment.this).execute("confRemoveMemberTask", new ResultProvider() {

                                                            @Override
                                                            public Object load() {
                                                                // The participator carries the normalized phone
                                                                // number and the HTML-escaped name and mail, with an
                                                                // empty last argument, and is sent in a one-element
                                                                // list.
                                                                Participator participator = new Participator(members.get(selectedIndex).getSip(), PhoneUtils.normalizePhoneNumber(members.get(selectedIndex).getPhone().getPhoneNum())
                                                                        , ChatHelper.escapeHtmlEntities(members.get(selectedIndex).getName())
                                                                        , ChatHelper.escapeHtmlEntities(members.get(selectedIndex).getMail()), "");
                                                                List<Participator> list = new ArrayList<Participator>();
                                                                list.add(participator);
                                                                try {
                                                                    conferenceManager.delMemberNumber(String.valueOf(conferenceManager.getConfSN()), list);
                                                                } catch (RemoteException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                return null;
                                                            }
                                                        });
                                                    }

                                                }
                                            }


                                        }

                                    }
                                });

                                // Dismissing fires the listener installed just above, which runs
                                // the chosen action once.
                                bottomSheetDialog.dismiss();
                            }
                        }
                    };
                    JeRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new JeRecyclerBottomSheetDialog.BottomSheetAdapter(activity, menuItems, indexListener);
                    bottomSheetDialog.setAdapter(adapter);
                    bottomSheetDialog.show();

                }
            }
        });

    }


    /**
     * Shows the reject-call hint; the back-to-main tap hides it again.
     */
    public void showRejectTips() {
        rejectCallTips.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the timer from now. For confType 6 the gap startTime - confStartTime is passed to
     * setMsElapsed, so a later start continues from the first; example: a confStartTime recorded
     * 90000 ms earlier gives 90000. Other types pass 0, and confStartTime is set only while it is
     * still 0.
     */
    public void startChronometer() {
        if (null != chronometer) {
            chronometer.setVisibility(View.VISIBLE);
            startTime = new Date().getTime();
            chronometer.setBase(SystemClock.elapsedRealtime());
            long diff = confType == 6 ? startTime - confStartTime : 0;
            chronometer.setMsElapsed(diff); //for p2p change.

            if (confStartTime == 0) {
                confStartTime = startTime;
            }
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Each tick adds one to the activity's lastUpdateTime counter.
                    activity.lastUpdateTime++;
                }
            });
            chronometer.start();
            Log.d(TAG, "mStartTime " + startTime + " conftime: " + confStartTime + " " + SystemClock.elapsedRealtime());
        }
    }

    /**
     * With isback true the activity shows its confirm view first. Either way the grid is redrawn
     * only when the adapter exists, so before initViews this leaves the grid alone.
     */
    public void updateState(boolean isback) {
        if (isback) {
            //在呼叫控制的界面 挂断最后一个人
            activity.showConfirmView();
        }
        if (memberAdapter != null) {
            //更新  联系人的状态
            memberAdapter.notifyDataSetChanged();
        }

    }

    //应该是　编辑人员的状作为操作
    public void setMemberMode(int status) {
        // Status 1 turns edit mode on in the adapter and any other value turns it off.
        memberAdapter.setEditable(status == 1);
        // Called from the conference listener's thread: the grid is redrawn on the main thread.
        handler.post(new Runnable() {
            public void run() {
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads every manager from the hosting activity, so it must run after activity is assigned in
     * onActivityCreated. Each field takes whatever the activity holds at that moment.
     */
    @Override
    protected void initServices() {
        super.initServices();
        conferenceManager = activity.getConferenceManager();
        sipPhoneManager = activity.getSipPhoneManager();
        xmppConnection = activity.getXmppConnection();
        audioManager = activity.getAudioManager();
        confMemberManager = activity.getConfHandler();
    }
}
