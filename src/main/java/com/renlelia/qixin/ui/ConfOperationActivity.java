/*
 * Runs the conference screen, which swaps the confirm, control and history fragments in and out of
 * three frames. It binds to a separate core service and, in initViews, gets the conference, SIP
 * phone, XMPP and contact managers from it, loads the member list and builds the fragments;
 * initViews needs coreService already set, and the show methods need the fragments it creates. The
 * member list holds real members plus placeholder entries whose jid is "add_btn" or "del_btn", and
 * the ordering methods keep the chairman first and the placeholders last. Listeners and background
 * work post numbered messages to the handler, which shows toasts, answers the call, starts the
 * chronometer or closes the screen. onDestroy removes the listeners, unbinds and unregisters the
 * headset receiver unless isDestroyedFlag is set.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Participator;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.conference.ConfConfirmFragment;
import com.renlelia.qixin.ui.conference.ConfControlFragment;
import com.renlelia.qixin.ui.conference.ConfHistoryFragment;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.qixin.ui.dialog.IndexListener;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.widget.MenuItemCallback;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ResidentNotification;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 会议界面，包括确定，历史，和进行中
 *
 */
@SuppressLint("NewApi")
public class ConfOperationActivity extends JeActivity implements OnClickListener, IndexListener {
    final static String TAG = ConfOperationActivity.class.getSimpleName();
    /**
     * Static, so it outlives this instance: backToMain stores the conference id here, and
     * initViews uses it to find the conference in the manager's list when the intent carries none.
     */
    private static String savedConfId = "";

    /**
     * All three fragments are built in initViews and given the memberList instance that exists at
     * that moment.
     */
    ConfConfirmFragment confirmFragment;
    ConfControlFragment controlFragment;
    ConfHistoryFragment historyFragment;

    Resources resources;

    /**
     * Dereferenced without a null check in initViews, showConfirmView, exitConference and
     * setSpeakerAdjustRxLevel, so it must be assigned before any of them runs.
     */
    ICoreService coreService;
    private IXmppConnection xmppConnection;
    private IContactManager contactManager;
    IConferenceManager conferenceManager;
    ISipPhoneManager sipPhoneManager;
    private AudioManager audioManager;

    /**
     * Created in initViews, then unregistered in onPause, in backToMain, on Back outside a
     * conference and in onDestroy.
     */
    private ProximityWakeLockController confHandler;
    private RelativeLayout actionBarLayout;

    FrameLayout confirmFrame;
    FrameLayout historyFrame;
    FrameLayout controlFrame;
    TextView titleText;

    /**
     * listener
     */
    private ConnectionStateListener xmppListener = new ConnectionStateListener(this);// xmpp断线监听器
    private ConfEventListener conferenceListener = new ConfEventListener(this);
    private ConfOverListener conferenceOverListener = new ConfOverListener(this);
    private ConfOperationCallListener conferenceCallListener = new ConfOperationCallListener(this);


    /**
     * Read from the "view_flag" extra, or -1 when absent; startConference and showControlView set
     * it to 4, which initViews treats as control mode, and only modes 0 and 6 read the
     * "isFromConfList" extra.
     */
    int viewMode = -1;
    /**
     * SIP call id handed to answerCall (message 301) and hangupCall (message 206), and sent to
     * MainActivity by backToMain; -1 means none is known.
     */
    int cid = -1;
    /**
     * Passed to confMemberHangUp when the user leaves after the broken-connection dialog.
     */
    int memberCid = -1;
    /**
     * Conference serial, from the "conf_serial" extra or conference.getConfSerial(); initViews
     * passes it to getConfMembers, and it is reset to "" when the conference ends.
     */
    String confId = "";
    public long lastUpdateTime = 0;

    /**
     * Conference id (not the serial), from "conf_id" or conference.getConfId(); backToMain copies
     * it to savedConfId and to the "confID" extra.
     */
    String confIdValue = "";
    /**
     * Bare jid of the chairman: the conference's chairman in control mode, otherwise the user's
     * own bare address.
     */
    String chairMan = "";
    /**
     * A copy-on-write list lets loops iterate over a snapshot while entries are added or removed.
     * initViews replaces it with the list the conference manager returns, so the concrete type is
     * only certain until then.
     */
    List<ConfMemberInfo> memberList = new CopyOnWriteArrayList<>();

    /**
     * When true, onDestroy skips all teardown once and sets it back to false.
     */
    private boolean isDestroyedFlag = false;
    /**
     * Scratch flags set by the placeholder searches in setupContent, reorderMembers and
     * showControlView; on an empty list the loops don't run and the flags keep their previous
     * value.
     */
    private boolean hasAddButton = false;
    private boolean hasDelButton = false;

    /**
     * Registered for ACTION_HEADSET_PLUG in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver headsetReceiver;


   /**
    * coreService creation
    */
   private static final Intent coreServiceIntent = new Intent();

   static {
       // An explicit component, so the same intent can be reused by the binds in both onCreate and
       // onResume.
       coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
   }

   /**
    * Entering control mode calls setCountFlag on it. Both exit paths clear its flags, cancel
    * notification 21467 and null the field, so whichever runs first does that cleanup once.
    */
   ResidentNotification wakeLock = new ResidentNotification();

   private final ServiceConnection serviceConnection = new ConfServiceConnection(this);
   /**
    * Holds the bindService result; onResume retries the bind while it is false, and onDestroy
    * unbinds only when it is true.
    */
   private boolean isBound = false;

	/*
     * Handler
	 */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was built without a Looper, so it uses the thread that created the
            // activity; these cases do UI work for listeners and tasks.
            switch (msg.what) {
                // Refreshes the control fragment with updateState(false); this case is not guarded
                // against a null controlFragment.
                case 200:
                    controlFragment.updateState(false);
                    break;
                // Switches the Smack keep-alive to delayMillis; onDestroy sets it back to
                // timeoutMillis.
                case 201:
                    SmackConfiguration.setKeepAliveInterval(AppConstants.delayMillis);
                    break;
                case 202:
                    syncCallMembers();
                    break;
                case 203:
                    if (this != null) {
                        if (msg.obj != null) {
                            Toast.makeText(ConfOperationActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 204:
                    if (this != null) {
                        if (msg.obj != null) {
                            Toast.makeText(ConfOperationActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 206:
                    // The dialog only appears during a conference: "go on" just dismisses it, and
                    // "exit" leaves the call.
                    if (isInConference) {
                        connectionBrokeDialog = CommonDialogs.showCustomDialog(ConfOperationActivity.this, null, resources.getString(R.string.conf_connection_broke), resources.getString(R.string.go_on),
                                resources.getString(R.string.exit),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (connectionBrokeDialog != null && connectionBrokeDialog.isShowing()) {
                                            connectionBrokeDialog.dismiss();
                                        }
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (connectionBrokeDialog != null && connectionBrokeDialog.isShowing()) {
                                            connectionBrokeDialog.dismiss();
                                        }
                                        // Hangs up this member on the conference side and then the
                                        // local SIP call. A RemoteException on the first call
                                        // skips the second, but exitConference still runs and
                                        // resets local state.
                                        try {
                                            conferenceManager.confMemberHangUp(memberCid);
                                            sipPhoneManager.hangupCall(cid);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        exitConference();
                                    }
                                });
                        connectionBrokeDialog.show();
                    }
                    break;
                // Answers the pending SIP call when a call id is known, then refreshes the control
                // view whether or not it answered.
                case 301:
                    JeLog.d(TAG, "[Conference Log] NOTIFY_CONF_CALL mIsInConference " + ConfOperationActivity.this.isInConference);
                    if (!ConfOperationActivity.this.isInConference) {
                    }
                    if (cid != -1) {
                        try {
                            if (sipPhoneManager != null) {
                                sipPhoneManager.answerCall(cid);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JeLog.d(TAG, "[Conference Log] error!  cid is -1");
                    }
                    controlFragment.updateState(false);
                    break;
                case 302:
                    // Last step of onEndConfSuccess. The dialog is dismissed before the screen
                    // closes, and msg.obj is the wire number, shown as a toast only when it is not
                    // empty.
                    if (doingDialog != null && doingDialog.isVisible()) {
                        doingDialog.dismiss();
                    }
                    String conferenceOverWireNum = (String) msg.obj;
                    if (!TextUtils.isEmpty(conferenceOverWireNum)) {
                        Toast.makeText(ConfOperationActivity.this, conferenceOverWireNum, Toast.LENGTH_SHORT).show();
                    }

                    // These statics are shared with ConferenceManager and ConfControlFragment;
                    // resetting them keeps mute, loudspeaker and the start time from carrying into
                    // the next conference.
                    ConferenceManager.isBackFromConf = false;
                    ConfControlFragment.isMuted = false;
                    ConfControlFragment.isLoudspeaker = false;
                    ConfControlFragment.confStartTime = 0L;
                    // Clears the service-side current call, rejoin and begin flags, the serial and
                    // the version, as exitConference does.
                    try {
                        if (sipPhoneManager != null) {
                            sipPhoneManager.setCurrentCall();
                            sipPhoneManager.setReJionConf(false);
                            sipPhoneManager.setBeginConf(false);
                        }
                        if (conferenceManager != null) {
                            conferenceManager.setConfSN("");
                            conferenceManager.setVersion(-1);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    ConfOperationActivity.this.finish();
                    Log.d(TAG, "confoperation is finish!");
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

                    // The null check together with nulling the field stops a second cleanup if
                    // exitConference already cleared the notification.
                    if (wakeLock != null) {
                        wakeLock.clearFlags();
                        NotificationHelper.cancelNotificationById(21467, ConfOperationActivity.this);
                        wakeLock = null;
                    }

                    break;
                case 305:
                    if (controlFragment != null) {
                        controlFragment.startChronometer();
                    }
                    break;
                case 306:
                    // Queued by initViews when the server returns no member data: status 1 shows
                    // the canceled-appointment text, any other status the ended text, and the
                    // screen closes; it relies on conference being non-null, which that branch
                    // ensures.
                    Toast.makeText(ConfOperationActivity.this, (conference.getStatus() == 1 ? ConfOperationActivity.this.getResources().getString(R.string.conf_appoint_canceled) : ConfOperationActivity.this.getResources().getString(R.string.conf_ended)), Toast.LENGTH_SHORT).show();
                    ConfOperationActivity.this.finish();
                    break;
            }
        }
    };
    Conference conference;
    Dialog connectionBrokeDialog;

    public boolean isInConference = false;
    public boolean speakerphoneOn = true;
    public boolean isBackToMain = false;
    public boolean isFromConfList = false;


    DoingDialog doingDialog;
    Dialog exitDialog;
    ConferenceProperty conferenceProperty;
    private ConfOperationBeginTask startConfTask;
    private FinishConfTask finishConfTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[Conference Log] onCreate ");
        // Without a running core service the screen redirects to WelcomeActivity and returns
        // before it binds or registers anything.
        if (!JeApplication.isCoreServiceRunning(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            this.finish();
            return;
        }
        setContentView(R.layout.activity_conf_operation);

        resources = getResources();

        Intent intent = getIntent();
        // These extras decide which branch initViews takes; a missing "conference" extra leaves
        // conference null until the savedConfId lookup.
        viewMode = intent.getIntExtra("view_flag", -1);
        conference = intent.getParcelableExtra("conference");
        confId = intent.getStringExtra("conf_serial");
        confIdValue = intent.getStringExtra("conf_id");
        JeLog.d(TAG, "[Conference Log] onCreate mViewMode " + viewMode + " mConfSN " + confId + " mConfId " + confIdValue);

        // BIND_ADJUST_WITH_ACTIVITY ties the service's importance to this activity's visibility.
        // Without BIND_AUTO_CREATE the bind only connects to a service that is already running,
        // which is why the check above comes first.
        isBound = bindService(coreServiceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        headsetReceiver = new HeadsetPlugReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries a bind that failed in onCreate; after a successful bind nothing is redone here.
        if (!isBound) {
            JeLog.d(TAG, "onResume, will reset Listener");
            isBound = bindService(coreServiceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        }
        JeLog.d(TAG, "onResume, will set SpeakerphoneOn " + speakerphoneOn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JeLog.d(TAG, "onDestroy");

        // Undoes the shorter keep-alive interval that initViews or message 201 set.
        SmackConfiguration.setKeepAliveInterval(AppConstants.timeoutMillis);

        if ((exitDialog != null) && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (isDestroyedFlag) {
            isDestroyedFlag = false;
        } else {
            if (confHandler != null)
                confHandler.unregister();

            // cancel(true) interrupts the start and finish tasks if they are still running.
            if (startConfTask != null && !startConfTask.isCancelled()) {
                startConfTask.cancel(true);
            }

            if (finishConfTask != null && !finishConfTask.isCancelled()) {
                finishConfTask.cancel(true);
            }

            // Everything below runs in one try, so a RemoteException from an earlier remove skips
            // clearMembersList and the later listener removals.
            try {
                if (conferenceManager != null) {
                    conferenceManager.clearModifyNameList();
                    conferenceManager.removeConferenceListener(conferenceListener);
                    conferenceManager.removeConferenceOverListener(conferenceOverListener);
                }

                // Must run before the fields below are nulled, because clearMembersList does
                // nothing unless contactManager, conferenceManager and memberList are all
                // non-null.
                clearMembersList();

                if(xmppConnection != null) {
                    xmppConnection.removeConnectionListener(xmppListener);
                }
                if(sipPhoneManager != null) {
                    sipPhoneManager.removeConferenceCallListener(conferenceCallListener);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            memberList = null;
            conferenceManager = null;
            contactManager = null;

            // Unbinds only if a bind succeeded, then marks the activity unbound either way.
            if(isBound)
                unbindService(serviceConnection);

            isBound = false;

            try {
                // An IllegalArgumentException from unregistering a receiver that is not registered
                // is caught here.
                unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        if(confHandler != null)
            confHandler.unregister();
    }

    @Override
    protected void setupContent() {

        actionBarLayout = findView(R.id.conf_actionbar);
        confirmFrame = findView(R.id.conf_confirm_frame);
        historyFrame = findView(R.id.conf_history_frame);
        controlFrame = findView(R.id.conf_control_frame);

        // Makes sure one "add_btn" placeholder exists and appends it at the end if it is missing;
        // the block below does the same for "del_btn".
        for (ConfMemberInfo memberInfo : memberList) {
            if (memberInfo.getJid().equals("add_btn")) {
                hasAddButton = true;
                break;
            } else {
                hasAddButton = false;
            }
        }
        if (hasAddButton == false) {
            ConfMemberInfo addMemberInfo = new ConfMemberInfo();
            addMemberInfo.setJid("add_btn");
            memberList.add(addMemberInfo);
        }

        for (ConfMemberInfo memberInfo : memberList) {
            if (memberInfo.getJid().equals("del_btn")) {
                hasDelButton = true;
                break;
            } else {
                hasDelButton = false;
            }
        }
        if (hasDelButton == false) {
            ConfMemberInfo delMemberInfo = new ConfMemberInfo();
            delMemberInfo.setJid("del_btn");
            memberList.add(delMemberInfo);
        }

        // 标题栏
        titleText = findView(R.id.titleText);
        // Titles the screen with the nickname of the first entry. After moveChairManToTop that is
        // the chairman when present; if only placeholders exist it is looked up for "add_btn".
        titleText.setText(VcardHelper.getInstance(this).getNickName(memberList.get(0).getJid()) + getResources().getString(R.string.conf_default_title_name));
        findView(R.id.tab_back).setOnClickListener(this);
        findView(R.id.tab_more).setOnClickListener(this);
        findView(R.id.tab_more).setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadData() {

        // Installs the toolbar as the support action bar, which hideActionBar later hides.
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        enforceCustomViewMatchActionbar(findViewById(R.id.conf_actionbar));
    }

    @Override
    protected void initData() {

    }
    /**
     * getters and setters
     */
    public IConferenceManager getConferenceManager() {
        return conferenceManager;
    }

    public ISipPhoneManager getSipPhoneManager() {
        return sipPhoneManager;
    }

    public IXmppConnection getXmppConnection() {
        return xmppConnection;
    }

    public ProximityWakeLockController getConfHandler() {
        return confHandler;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Returns the field itself, so callers that change the list change this activity's member
     * state.
     */
    public List<ConfMemberInfo> getMemberList() {
        return memberList;
    }

    public int getCid() {
        return cid;
    }

    public int getMemberCid() {
        return memberCid;
    }

    public ConferenceProperty getConferenceProperty() {
        return conferenceProperty;
    }

    /**
     * other methods
     *
     */
    public void hideActionBar(){
        if(actionBarLayout != null){
            // Hides the custom bar layout, then the support action bar set in loadData.
            actionBarLayout.setVisibility(View.GONE);
        }
        getSupportActionBar().hide();
    }

    // 显示会议确认界面
    public void showConfirmView() {

        // For the "yyy" version type, users without the conference preference get a tip dialog and
        // the confirm view is not shown.
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            if(!PreferenceStore.isConferenceEnabled(this)){
                CommonDialogs.showTipDialog(
                        (Context) this, getResources().getString(R.string.conference_no_privilege_tips), (OnClickListener) null).show();
                return;
            }
        }

        // Order matters: the chairman moves to the top first, then the fragment is shown, jids are
        // qualified, setupContent adds placeholders and sets the title, and last the begin button
        // is refreshed.
        moveChairManToTop();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        confirmFrame.setVisibility(View.VISIBLE);
        historyFrame.setVisibility(View.GONE);
        controlFrame.setVisibility(View.GONE);
        transaction.replace(R.id.conf_confirm_frame, confirmFragment);
        // commitAllowingStateLoss commits even if the activity state has already been saved, and
        // accepts that the transaction may be lost.
        transaction.commitAllowingStateLoss();
        // Every entry other than the placeholders whose jid lacks the service name gets "@" plus
        // the service name appended; for example, "user" with service "svc" becomes "user@svc".
        try {
            String userJid = coreService.getXmppConnection().getServiceName();
            for (ConfMemberInfo memberInfo : memberList) {
                if (!memberInfo.getJid().contains(userJid) && !memberInfo.getJid().equals("add_btn")
                        && !memberInfo.getJid().equals("del_btn")) {
                    memberInfo.setJid(memberInfo.getJid() + "@" + userJid);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Runs after the jids are qualified, so the title lookup uses the full jid of the first
        // entry.
        this.setupContent();
        confirmFragment.refreshBeginButton();
    }

    // 会议进行中,保存数据退回跳转
    public void backToMain() {
        // Logs the previous savedConfId before it is overwritten below.
        JeLog.d(TAG, "BackToMian confId: " + ConfOperationActivity.savedConfId + "       cid: " + cid);
        savedConfId = confIdValue;
        // A true value makes clearMembersList, run from onDestroy, also clear the conference
        // manager's member list.
        isBackToMain = true;
        Intent backIntent = new Intent(this, MainActivity.class);
        // MainActivity gets "in_call", the SIP call id and the conference id, so it can return to
        // this conference.
        backIntent.putExtra("in_call", true);
        backIntent.putExtra("cid", cid);
        backIntent.putExtra("confID", confIdValue);
        startActivity(backIntent);

        if (confHandler != null) {
            confHandler.unregister();
        }
        ConfOperationActivity.this.finish();
    }

    public void exitConference() {
        // Service-side state is reset first; a RemoteException only skips the remaining calls and
        // local cleanup still runs.
        try {
            if (sipPhoneManager != null) {
                sipPhoneManager.setCurrentCall();
                sipPhoneManager.setReJionConf(false);
                sipPhoneManager.setBeginConf(false);
            }
            if (conferenceManager != null) {
                conferenceManager.setConfSN("");
                conferenceManager.setVersion(-1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        ConferenceManager.isBackFromConf = false;
        ConfControlFragment.isMuted = false;
        ConfControlFragment.isLoudspeaker = false;
        ConfControlFragment.confStartTime = 0L;
        try {
            // Only a participant whose bare jid differs from the chairman sees the "exit" toast.
            if (!chairMan.equals(
                    StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser()))) {
                Toast.makeText(ConfOperationActivity.this, getResources().getString(R.string.conf_exit), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (wakeLock != null) {
            wakeLock.clearFlags();
            NotificationHelper.cancelNotificationById(21467, this);
            wakeLock = null;
        }
        // Turns the speakerphone off and clears the serial before the screen closes with a fade.
        audioManager.setSpeakerphoneOn(false);
        confId = "";
        ConfOperationActivity.this.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * init method
     */
    @Override
    protected void initViews() {
        JeLog.d(TAG, "Conf initOnService started");
        try {
            // Gets all four managers from coreService. A RemoteException anywhere in this block
            // skips the rest, leaving the fragments null.
            contactManager = coreService.getContactManager();
            conferenceManager = coreService.getConferenceManager();
            sipPhoneManager = coreService.getSipPhoneManager();
            xmppConnection = coreService.getXmppConnection();

            // A new proximity controller is made each time initViews runs.
            confHandler = new ProximityWakeLockController(this);

            // Listeners are added here and removed in onDestroy with the same instances.
            xmppConnection.addConnectionListener(xmppListener);
            sipPhoneManager.addConferenceCallListener(conferenceCallListener);
            conferenceManager.addConferenceListener(conferenceListener);
            conferenceManager.addConferenceOverListener(conferenceOverListener);
            // With no conference in the intent, picks the manager's conference whose id equals
            // savedConfId; an empty savedConfId matches none and conference stays null.
            if (conference == null) {
                List<Conference> confList = conferenceManager.getConfList();
                for (Conference theConf : confList) {
                    if (!TextUtils.isEmpty(savedConfId) && theConf.getConfId().equals(savedConfId)) {
                        conference = theConf;
                        break;
                    }
                }
            }
            if (viewMode == 0 || viewMode == 6) {
                isFromConfList = getIntent().getBooleanExtra("isFromConfList", false);
            }
            // Control mode, or opened from the conference list. This branch dereferences
            // conference, so it needs one from the intent or the lookup above.
            if (viewMode == 4 || isFromConfList) {
                // 初始化时，获取chairman的逻辑。
                // 在点按钮之前
                SmackConfiguration.setKeepAliveInterval(AppConstants.delayMillis);
                if (wakeLock != null) {
                    wakeLock.setCountFlag();
                    // The call notification is shown for every status except 1.
                    if (conference.getStatus() != 1) {
                        NotificationHelper.showCallNotification(this, wakeLock);
                    }
                }
                // A chairman value that already contains the service name is used as is; otherwise
                // it is treated as a work pager value and mapped to a jid through VcardHelper.
                chairMan = conference.getChairMan().contains(coreService.getXmppConnection().getServiceName()) ? conference
                        .getChairMan() : VcardHelper.getInstance(this).getJidByWorkPager(this, conference.getChairMan());
                confId = conference.getConfSerial();
                confIdValue = conference.getConfId();
                cid = getIntent().getIntExtra("cid", -1);
            } else {
                // 确认时，用自己做chairman
                chairMan = StringUtils.parseBareAddress(xmppConnection.getXmppUser());
            }
            // For conferences opened from the list with status 0 or 1, members are fetched from
            // the server using the serial and the conference type.
            if (conference != null && isFromConfList && (conference.getStatus() == 0 || conference.getStatus() == 1)) {
                conferenceProperty = conferenceManager.getConfMembers(confId, "", conference.getType());
                // A null result queues message 306, which toasts and closes the screen, and falls
                // back to the manager's list so the fragments still get one.
                if (conferenceProperty == null) {
                    handler.sendEmptyMessage(306);
                    memberList = conferenceManager.getMembersList();
                } else {
                    memberList = conferenceProperty.getListMemberInfo();
                    conference.setConfWireNumber(conferenceProperty.getConfWireNum());
                    // The server list becomes memberList, and its entries are also appended to the
                    // manager's own member list.
                    conferenceManager.getMembersList().addAll(memberList);
                }
                conferenceManager.setReJoinConfSN(conference.getConfSerial());
            } else {
                memberList = conferenceManager.getMembersList();
            }

            confirmFragment = ConfConfirmFragment.newInstance(coreService, memberList, chairMan);
            controlFragment = ConfControlFragment.newInstance(coreService, memberList, chairMan, viewMode, conference);
            historyFragment = ConfHistoryFragment.newInstance(coreService, memberList, conference, chairMan, isFromConfList);

            JeLog.d(TAG, "conf added Call Listener already! mChairMan " + chairMan + " mConfId " + confIdValue);

            JeLog.d(TAG, "initOnService finish! " + memberList.size());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
     * 音量监听
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // During a conference, volume keys adjust the voice-call stream and show the volume UI,
        // Back goes to the main screen, and every other key is consumed.
        if (isInConference) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                backToMain();
                return true;
            }
            // 会议中其他按键一律消费
            return true;
        } else {
            // Outside a conference, Back unregisters the proximity controller and finishes; other
            // keys get the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (confHandler != null) {
                    confHandler.unregister();
                }
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        if (intent == null) {
            JeLog.d(TAG, "data is null");
            return;
        }
        intent.getIntExtra("resultCode", -1);
        // The "pick_from_where" extra chooses the action; -1 and unknown values do nothing.
        int from = intent.getIntExtra("pick_from_where", -1);

        switch (from) {
            case 2:
                // Before the conference starts, only the begin button is refreshed.
                if (!isInConference) {
                    confirmFragment.refreshBeginButton();
                } else {
                    try {
                        // Merges by jid: manager entries whose jid is not already in memberList
                        // are appended. For example, local jids [a, add_btn, del_btn] and manager
                        // jids [a, b] give [a, add_btn, del_btn, b].
                        List<String> memberIdList = new ArrayList<>();
                        for (ConfMemberInfo memberInfo : memberList) {
                            memberIdList.add(memberInfo.getJid());
                        }
                        for (ConfMemberInfo confMemberInfo : conferenceManager.getMembersList()) {
                            JeLog.d(TAG, "confmemberlist contain info: " + memberList.contains(confMemberInfo) + "      memberIdList contain jid: " + memberIdList.contains(confMemberInfo.getJid()));
                            if (!memberIdList.contains(confMemberInfo.getJid())) {
                                memberList.add(confMemberInfo);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    controlFragment.updateState(true);
                }
                break;
            case 4:
                // Outside a conference, this instance finishes and a new one is started in mode 4
                // with the conference and call id from the new intent; during a conference the
                // intent is ignored.
                if (!isInConference) {
                    isBackToMain = false;
                    ConfOperationActivity.this.finish();
                    Conference conference = intent.getParcelableExtra("conference");
                    int cid = intent.getIntExtra("cid", -1);

                    Intent backToConf = new Intent(ConfOperationActivity.this, ConfOperationActivity.class);
                    backToConf.putExtra("conference", conference);
                    backToConf.putExtra("cid", cid);
                    backToConf.putExtra("view_flag", 4);
                    startActivity(backToConf);
                }
                break;
        }
    }

    public void syncCallMembers() {
        try {
            // Fetches the live member list with an empty serial and type 0. Local members are
            // matched to server members by phone number; on a match the server's role, status and
            // member id are copied onto the local PhoneNum.
            ConferenceProperty conferenceProperty = conferenceManager.getConfMembers("", "", 0);
            if (conferenceProperty != null) {
                for (ConfMemberInfo memberInfoFromControlFragment : memberList) {
                    if (memberInfoFromControlFragment.getJid().equals("add_btn")) {
                        continue;
                    }
                    if (memberInfoFromControlFragment.getJid().equals("del_btn")) {
                        continue;
                    }
                    // getPhone() returns the entry's own PhoneNum, so the setters below change the
                    // member in memberList.
                    PhoneNum phoneNumMember = memberInfoFromControlFragment.getPhone();
                    boolean foundOnServer = false;
                    for (ConfMemberInfo memberInfo : conferenceProperty.getListMemberInfo()) {
                        if (memberInfoFromControlFragment.getPhone().getPhoneNum().equals(memberInfo.getPhone().getPhoneNum())) {
                            foundOnServer = true;
                            if (memberInfoFromControlFragment.getPhone().getPhoneNum().equals(memberInfo.getPhone().getPhoneNum())) {
                                phoneNumMember.setRole(memberInfo.getRole());
                                phoneNumMember.setStatus(memberInfo.getStatus());
                                phoneNumMember.setMemberId(memberInfo.getMemberId());
                                break;
                            }
                        }
                    }
                    // 未在服务端会议成员列表找到,添加到会议中
                    if (foundOnServer == false) {
                        Participator member = new Participator(memberInfoFromControlFragment.getSip(), PhoneUtils.normalizePhoneNumber(memberInfoFromControlFragment.getPhone().getPhoneNum()),
                                memberInfoFromControlFragment.getName(), memberInfoFromControlFragment.getMail(), "");
                        if (!conferenceManager.addCallMember(member)) {
                            Toast.makeText(this, conferenceManager.getResultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                controlFragment.updateState(false);
            } else if (conference != null) {
                if (!conferenceManager.finishConference((conference.getConfSerial()))) {
                    JeLog.d(TAG, "[Conference Log] finish conference fail");
                    isInConference = false;
                    // Every real member is unchecked and its role, status and member id set to -1,
                    // placeholders are skipped, then the call is cleared and the screen closes.
                    for (ConfMemberInfo memberInfoFromControlFragment : memberList) {
                        if (memberInfoFromControlFragment.getJid().equals("add_btn")) {
                            continue;
                        }
                        if (memberInfoFromControlFragment.getJid().equals("del_btn")) {
                            continue;
                        }
                        PhoneNum phoneNumMember = memberInfoFromControlFragment.getPhone();
                        memberInfoFromControlFragment.setChecked(false);
                        phoneNumMember.setRole(-1);
                        phoneNumMember.setStatus(-1);
                        phoneNumMember.setMemberId(-1);
                    }
                    controlFragment.updateState(false);
                    Toast.makeText(this, R.string.get_conference_info_failed, Toast.LENGTH_SHORT).show();

                    try {
                        sipPhoneManager.setCurrentCall();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    controlFragment.updateState(false);
                    this.finish();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void clearMembersList() {
        try {
            // The pick list is cleared only when the managers and memberList are all non-null; the
            // manager's member list is cleared only when isBackToMain is set.
            if (contactManager != null && conferenceManager != null && memberList != null) {
                contactManager.getPickList().clearPickList();
                if (isBackToMain) {
                    conferenceManager.clearMembersList();
                }
            }
            // Reset after every call that throws no RemoteException, so the flag affects one
            // teardown only.
            isBackToMain = false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束会议完毕,设定标志为非会议中,通知关闭界面
     * @param wireNum
     */
    public void onEndConfSuccess(String wireNum) {
        JeLog.d(TAG, "[Conference Log] endConfSucc     isInConf: " + isInConference + "    viewMode: " + viewMode);
        // The check and reset happen under the activity's monitor. If neither isInConference is
        // set nor viewMode is 4 the call returns early; a repeat call still goes on when viewMode
        // is 4, since viewMode is not changed here.
        synchronized (ConfOperationActivity.this) {
            if (isInConference || viewMode == 4) {
                isInConference = false;
            } else {
                JeLog.d(TAG, "[Conference Log] conference finished already.. " + viewMode);
                return;
            }
        }
        JeLog.d(TAG, "[Conference Log] endConfSucc after synchronized mViewMode " + viewMode);
        audioManager.setSpeakerphoneOn(false);
        confId = "";

        // Closing the screen and resetting static and service state are left to message 302 on the
        // handler's thread, with the wire number as its payload.
        Message msg = handler.obtainMessage();
        msg.what = 302;
        msg.obj = wireNum;
        handler.sendMessage(msg);
        JeLog.d(TAG, "[Conference Log] endConfSucc finish");
    }

    /**
     * 把群主移到第一位
     */
    public void moveChairManToTop() {
        ConfMemberInfo chairManInfo = null;
        ConfMemberInfo addTemp = null;
        // The chairman goes to index 0 and the "add_btn" entry to the end; "del_btn" is left in
        // place. For example, [b, add_btn, del_btn, chair] becomes [chair, b, del_btn, add_btn];
        // with duplicate matches the last one found is moved.
        for (ConfMemberInfo memberInfo : memberList) {
            if (!memberInfo.getJid().equals("add_btn")) {
                if (memberInfo.getJid().equals(chairMan)) {
                    chairManInfo = memberInfo;
                }
            } else {
                addTemp = memberInfo;
            }
        }
        if (chairManInfo != null) {
            memberList.remove(chairManInfo);
            memberList.add(0, chairManInfo);
        }
        if (addTemp != null) {
            memberList.remove(addTemp);
            memberList.add(addTemp);
        }
    }

    /**
     * 重新排列调整的顺序
     */
    public void reorderMembers() {
        ConfMemberInfo chairManInfo = null;
        ConfMemberInfo addTemp = null;
        ConfMemberInfo delTemp = null;
        // Puts the chairman first, then "add_btn", then "del_btn" last. For example, [add_btn,
        // chair, b, del_btn] becomes [chair, b, add_btn, del_btn].
        for (ConfMemberInfo memberInfo : memberList) {
            if (memberInfo.getJid().equals("add_btn")) {
                addTemp = memberInfo;
            } else if (memberInfo.getJid().equals("del_btn")) {
                delTemp = memberInfo;
            } else {
                if (memberInfo.getJid().equals(chairMan)) {
                    chairManInfo = memberInfo;
                }
            }
        }
        if (chairManInfo != null) {
            memberList.remove(chairManInfo);
            memberList.add(0, chairManInfo);
        }
        if (addTemp != null) {
            // After removal the list is searched again, and the placeholder is appended only if no
            // other copy remains, so a duplicate shrinks by one instead of moving.
            memberList.remove(addTemp);
            for (ConfMemberInfo memberInfo : memberList) {
                if (memberInfo.getJid().equals("add_btn")) {
                    hasAddButton = true;
                    break;
                } else {
                    hasAddButton = false;
                }
            }
            if (hasAddButton == false)
                memberList.add(addTemp);
        }
        if (delTemp != null) {
            memberList.remove(delTemp);
            for (ConfMemberInfo memberInfo : memberList) {
                if (memberInfo.getJid().equals("del_btn")) {
                    hasDelButton = true;
                    break;
                } else {
                    hasDelButton = false;
                }
            }
            if (hasDelButton == false)
                memberList.add(delTemp);
        }
    }

    // 设置听筒扬声器开关
    public void setSpeakerAdjustRxLevel(boolean enable) {
        try {
            // Passes 0.0f to the conference rx level when enabled and 1.0f when disabled.
            if (enable) {
                coreService.getSipPhoneManager().setConfAdjustRxLevel(0.0f);
            } else {
                coreService.getSipPhoneManager().setConfAdjustRxLevel(1.0f);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openPickMember(boolean isOpenFreqContact) {

        try {
            // Rebuilds the service's pick list from the current real members, each added as a
            // PickContact with false, before the picker opens.
            contactManager.getPickList().clearPickList();
            // 在打开之前, 界面中的成员(除添加和删除按钮外)皆为已选联系人
            for (ConfMemberInfo memberInfo : memberList) {
                if (!memberInfo.getJid().equals("add_btn")) {
                    if (!memberInfo.getJid().equals("del_btn")) {
                        contactManager.getPickList().addPickedContact(new PickContact(memberInfo.getJid(), false));
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The picker is told it was opened from here (2) and whether a conference is running.
        Intent intent = new Intent(ConfOperationActivity.this, PickMemberActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("isInConference", isInConference);
        startActivity(intent);
    }


    public void startConference() {
        // 标志位更新
        isInConference = true;
        viewMode = 4;
        startConfTask = new ConfOperationBeginTask(this);
        startConfTask.execute();
    }

    public void startEndConference() {
        // A new task is created on each call; onDestroy cancels only the latest one.
        finishConfTask = new FinishConfTask(this);
        finishConfTask.execute();
    }



    public void showControlView() {
        // Only "add_btn" is ensured here; "del_btn" is neither added nor removed.
        for (ConfMemberInfo memberInfo : memberList) {
            if (memberInfo.getJid().equals("add_btn")) {
                hasAddButton = true;
                break;
            } else {
                hasAddButton = false;
            }
        }
        if (hasAddButton == false) {
            ConfMemberInfo addMemberInfo = new ConfMemberInfo();
            addMemberInfo.setJid("add_btn");
            memberList.add(addMemberInfo);
        }

        isInConference = true;
        // Set true here and reset to false by exitConference and message 302.
        ConferenceManager.isBackFromConf = true;
        viewMode = 4;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        confirmFrame.setVisibility(View.GONE);
        historyFrame.setVisibility(View.GONE);
        controlFrame.setVisibility(View.VISIBLE);
        // The tag lets the control fragment be found by name in the fragment manager.
        transaction.replace(R.id.conf_control_frame, controlFragment, "confControlFragment");
        transaction.commitAllowingStateLoss();
    }
    /**
     * Overrides only the PersistableBundle overload and does not call super; the one-argument
     * onSaveInstanceState is not overridden here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        //disable save instance state
    }


    /**
     * indexListener
     */
    @Override
    public void onIndexSelected(int index) {

    }

    @Override
    public void onIndexChanged(int attractAttentionIndex) {

    }

    /**
     * onClickListener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes without the exitConference cleanup, which onDestroy does not do either.
            case R.id.tab_back:
                this.finish();
                break;

            case R.id.tab_more:
                SubMenuPopup subMenuPopup = new SubMenuPopup(this);
                // Both items switch the confirm fragment's phone source, 0 for the first label and
                // 1 for the second; a third item appears only for the "yyy" version type.
                subMenuPopup.addItem(null, getResources().getString(R.string.conf_all_change_qixin), new MenuItemCallback() {
                    @Override
                    public void onSelected() {
                        confirmFragment.switchPhoneSource(0);
                    }
                });

                subMenuPopup.addItem(null, getResources().getString(R.string.conf_all_change_gsm), new MenuItemCallback() {
                    @Override
                    public void onSelected() {
                        confirmFragment.switchPhoneSource(1);
                    }
                });
                if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                    subMenuPopup.addItem(null, getResources().getString(R.string.check_minute), new MenuItemCallback() {
                        @Override
                        public void onSelected() {
                            // Each selection runs the task on a newly created cached thread pool.
                            new CallTimeLimitTask(ConfOperationActivity.this).executeOnExecutor(Executors.newCachedThreadPool());
                        }
                    });
                }

                int popupWidth = subMenuPopup.getWidth();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Offsets the popup so its right edge sits 10dp left of the anchor's full-width
                // end; with a 1080px screen, a 400px popup and 10dp of 30px, the x offset is 650.
                subMenuPopup.showAsDropDown(actionBarLayout, dm.widthPixels - popupWidth - DensityUtils.dpToPx(this, 10.0F), 0);
                break;
        }
    }
}
