/*
 * Shows an incoming conference call over the lock screen and lets the user answer or hang up.
 * onCreate reads the call id, conference, SIP account and chairman flag from the launching intent,
 * wakes the screen, disables the keyguard and binds the core service. initViews, which needs
 * coreService set, registers phone and conference listeners and looks up the call. Answering runs
 * ConnectConfTask; hanging up rejects the call and, for the chairman, opens the conference
 * operation screen. onDestroy undoes the wake lock, the keyguard change, the listeners and the
 * binding.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceProperty;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.SipPhoneCall;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;

/**
 * 会议通话
 * 使用services的sipPhoneManager进行管理
 */
public class ConfCallActivity extends JeActivity implements View.OnClickListener, MessageCallback {
    String TAG = ConfCallActivity.class.getSimpleName();
    /** 本地的电话管理器 */
    ISipPhoneManager sipPhoneManager;
    /** core服务 */
    ICoreService coreService;
    private TextView conferenceNameView;
    private TextView tipsView;
    private ImageButton hangupButton;
    /**
     * Looked up by callId in initViews; a null result there makes the activity finish.
     */
    private SipPhoneCall phoneCall;
    /** 手机状态更新及处理类 */
    private ConfCallPhoneListener phoneListener;
    private PowerManager.WakeLock wakeLock;
    private PowerManager pm;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    Dialog dialog;
    IConferenceManager conferenceManager;
    /**
     * Passed to getConfMembers when member status is refreshed.
     */
    private String sipAccount = "";
    /** 是否是主持人 */
    private boolean isChairMan = false;
    /** 通话编号 */
    int callId = -1;
    /** 会议对象 */
    Conference conference;
    /** 用于会议成员状态更新 */
    private ConfCallMemberListener conferenceListener = new ConfCallMemberListener(this);

    /** 获取本core服务的intent **/
    private static final Intent serviceIntent = new Intent();

    static {
        serviceIntent.setComponent(new ComponentName(
                "com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    /** 绑定core服务的connection */
    private final ServiceConnection serviceConnection = new ConfCallServiceConnection(this);

    /** 判断是否绑定过core服务 */
    private boolean serviceBound = false;
    /** 对activity的消息进行处理 */
    ActivityHandler helper = new ActivityHandler(this);

    /**
     * Every message code is treated as a call status.
     */
    @Override
    public void handleMessage(Message msg) {
        updateCallStatus(msg.what);
    }

    /** 按通话状态给出提示并关闭界面 */
    private void updateCallStatus(int statusCode) {
        // Codes 1 to 5 all close the screen with a fade. Codes 1, 3 and 4 first show a toast,
        // while 2 and 5 close silently; other codes are ignored.
        JeLog.d(TAG, "updateCallStatusText, what:" + statusCode);
        switch (statusCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (statusCode == 1) {
                    CustomToast.makeCustomTextRes(ConfCallActivity.this,
                            R.string.answer_failed, 1).show();
                } else if (statusCode == 2) {
                } else if (statusCode == 3) {
                    CustomToast.makeCustomTextRes(this,
                            R.string.conf_ended, 1).show();
                } else if (statusCode == 4) {
                    CustomToast.makeCustomTextRes(this,
                            R.string.unknown_error, 1).show();
                }
                this.finish();
                this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no core service running the user is sent to the welcome screen; the null checks in
        // onDestroy matter on this path, since nothing else was set up.
        if (!JeApplication.isCoreServiceRunning(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            this.finish();
            JeLog.d(TAG, "onCreate");
            return;
        }
        setContentView(R.layout.activity_conf_call);
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        callId = getIntent().getIntExtra("cid", -1);
        conference = getIntent().getParcelableExtra("conference");
        sipAccount = getIntent().getStringExtra("sipAccount");
        isChairMan = getIntent().getBooleanExtra("isChairMan", false);
        // conference is dereferenced here, so the launching intent must carry a "conference"
        // parcel.
        JeLog.d(TAG, "[Conference Log] mCid:" + callId + " mConfSerial " + conference.getConfSerial() + " chairMan " + conference.getChairMan());
        pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);
        // Bright-screen lock that turns the screen on when acquired and, through ON_AFTER_RELEASE,
        // keeps it lit briefly after release; onDestroy releases it.
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE),
                "com.jiehe.jiayu.IncomingCallActivity");
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        keyguardManager = (KeyguardManager) getSystemService(this.KEYGUARD_SERVICE);
        // The keyguard is disabled so the call screen is reachable without unlocking; onDestroy
        // re-enables it.
        keyguardLock = keyguardManager.newKeyguardLock("unLock");
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
        conferenceNameView = (TextView) this.findView(R.id.conf_name);
        tipsView = (TextView) this.findView(R.id.conf_tips);
        hangupButton = (ImageButton) findView(R.id.hangup_call_btn);
        // The alternative-dial tip is hidden when the version_type resource matches "yyy" ignoring
        // case. Otherwise it appears only when the conference has a wire number, filled with that
        // number and the conference id.
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(TextUtils.isEmpty(conference.getConfWireNumber()) ? View.GONE : View.VISIBLE);
            tipsView.setText(String.format(getResources().getString(R.string.other_conf_way),
                    conference.getConfWireNumber(), conference.getConfId()));
        }
        hangupButton.setOnClickListener(this);
        serviceBound = bindService(serviceIntent, serviceConnection, 128);
        JeLog.d(TAG, "onCreate");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setupContent() {
        conferenceNameView.setText(conference.getConfTitle());
        JeLog.d(TAG, "initView");
    }

    /**
     * The answer area logs an analytics event, then connects through ConnectConfTask on a newly
     * created cached thread pool, so each tap gets its own executor.
     */
    @Override
    protected void initData() {
        findView(R.id.answer_call_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(ConfCallActivity.this, "answer_call");
                        new ConnectConfTask(ConfCallActivity.this).executeOnExecutor(Executors.newCachedThreadPool());
                    }

                });
    }

    /**
     * Registers listeners with both the phone manager and the conference manager. The inner try
     * means a failed call lookup is only logged and the listeners stay registered; a lookup that
     * returns null closes the screen.
     */
    @Override
    protected void initViews() {
        try {
            sipPhoneManager = coreService.getSipPhoneManager();
            phoneListener = new ConfCallPhoneListener(this);
            sipPhoneManager.addPhoneListener(phoneListener);
            coreService.getConferenceManager().addConferenceListener(conferenceListener);
            try {
                phoneCall = sipPhoneManager.getPhoneCall(callId);
                if (phoneCall == null) {
                    this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes every key by returning true. Back sends the user to the home screen without
     * finishing this activity, and the volume keys stop ringing and vibration instead of changing
     * the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                sipPhoneManager.stopRingAndVibrate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the show-when-locked flag to the window's layout attributes on every resume.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    /**
     * Each release is guarded because onCreate may return early or the service may never connect,
     * leaving locks, managers and listeners unset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        try {
            if (sipPhoneManager != null) {
                sipPhoneManager.removePhoneListener(phoneListener);
            }
            if (coreService != null && coreService.getConferenceManager() != null) {
                coreService.getConferenceManager().removeConferenceListener(conferenceListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The result of rejectCall picks the success or failure toast. The conference manager's
     * version is then reset to -1 when a manager is set, and ringing stops. A remote failure skips
     * the remaining remote calls, but the screen still closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hangup_call_btn:
                try {
                    if (sipPhoneManager.rejectCall(callId, 0)) {
                        CustomToast.makeCustomText(this, getResources()
                                .getString(R.string.hang_up_sucess), 0).show();
                    } else {
                        CustomToast.makeCustomText(this, getResources()
                                .getString(R.string.hang_up_fail), 0).show();
                    }
                    if (conferenceManager != null) {
                        conferenceManager.setVersion(-1);
                    }
                    sipPhoneManager.stopRingAndVibrate();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The chairman goes on to the operation screen for the same conference and call
                // id; other users just leave.
                if (isChairMan) {
                    Intent _intent = new Intent(ConfCallActivity.this, ConfOperationActivity.class);
                    _intent.putExtra("conference", conference);
                    _intent.putExtra("cid", callId);
                    _intent.putExtra("view_flag", 3);
                    _intent.putExtra("pick_from_where", 4);
                    startActivity(_intent);
                }
                this.finish();
                this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
        }
    }

    /**
     * Merges server-side member state into the manager's member list, matching by phone number.
     * For each listed member, the first server entry with an equal number supplies status (also
     * copied to the member's phone), error code and version. Members without a phone or without a
     * match keep their values, and a null server result leaves everything unchanged.
     */
    public void updateMemberStatus() {
        try {
            ConferenceProperty confMembers = conferenceManager.getConfMembers("0", sipAccount, 0);
            if (confMembers != null) {
                for (ConfMemberInfo listedMember : conferenceManager.getMembersList()) {
                    for (ConfMemberInfo serverMember : confMembers.getListMemberInfo()) {
                        if (listedMember.getPhone() != null && serverMember.getPhone() != null
                                && listedMember.getPhone().getPhoneNum().equals(serverMember.getPhone().getPhoneNum())) {
                            listedMember.setStatus(serverMember.getStatus());
                            listedMember.getPhone().setStatus(serverMember.getStatus());
                            listedMember.setErrorCode(serverMember.getErrorCode());
                            listedMember.setVersion(serverMember.getVersion());
                            break;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
