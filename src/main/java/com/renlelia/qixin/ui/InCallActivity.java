/*
 * Runs the in-call screen for SIP calls that are being placed, answered or reopened, using the
 * core service bound through a fixed component intent. After binding, loadCallerInfo fills the
 * caller fields from the service's saved CallerInfo or from the launching intent, and initViews
 * registers the phone, status and removal listeners, then answers or dials. Call state codes reach
 * updateCallStatus through the handler, which recolours the screen, runs the call timer and, on
 * terminal codes, logs the duration and finishes the activity. Wake locks, the keyguard and the
 * proximity sensor are taken in onCreate and onResume and released in onPause and onDestroy, and
 * callerInfo is handed back to the service in onStop.
 */
package com.renlelia.qixin.ui;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.CallLogManager;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.CallerInfo;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.ui.fragment.TripleIntListener;
import com.renlelia.qixin.ui.widget.BooleanToggleListener;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.DialerCallBar;
import com.renlelia.qixin.ui.widget.DigitsEditText;
import com.renlelia.qixin.ui.widget.DtmfCallDialpad;
import com.renlelia.qixin.ui.widget.JeChronometer;
import com.renlelia.qixin.ui.widget.OffsetChangeListener;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.DialTonePlayer;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 呼叫中页面（call in call界面） 这个页面应该需要同时支持发起、接听以及重新打开的情形
 */
public class InCallActivity extends JeActivity implements SensorEventListener, View.OnClickListener,
		TripleIntListener, BooleanToggleListener, OffsetChangeListener {
	/**
	 * Static intent aimed at the core service component; the static block below sets its component
	 * before any instance binds with it.
	 */
	private static final Intent coreServiceIntent = new Intent();
	/**
	 * Set only from the "calllog_id" extra on the answer path; updateCallDuration receives it when
	 * the call ends.
	 */
	String callLogId;
	private DialerCallBar callBar;
	private DialTonePlayer dtmfTonePlayer;
	private DtmfCallDialpad dialpad;
	private PowerManager powerManager;
	private SensorManager sensorManager;// 距离传感器管理
	private Sensor proximitySensor;// 距离传感器
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;// 锁屏变量
	/**
	 * Shared call state: taken from the service when resuming, otherwise built locally at the end
	 * of loadCallerInfo, saved back to the service in onStop, and nulled on failed calls and
	 * terminal codes.
	 */
	CallerInfo callerInfo;
	ICoreService coreService;
	ISipPhoneManager sipPhoneManager;
	IContactManager contactManager;
	private InCallPhoneListener phoneListener;
	/**
	 * Set to true by hangupCall and back to false by vibrateOnce.
	 */
	boolean hangingUp;
	/**
	 * True when the service already held a CallerInfo, so initViews registers listeners but
	 * neither answers nor dials again.
	 */
	private boolean isResumeCall;// 重新打开当前通话

	private JeChronometer callTimer;// 通话计时
	/**
	 * Zero until code 2 is handled; a zero here makes the logged duration 0.
	 */
	private long startTime;// 呼叫开始接通时间
	private long endTime;// 呼叫挂断时间
	private Animation enterAnimation;
	private Animation exitAnimation;
	TextView qosStatus;
	private TextView qosDetail, calleeNum, calleeName, department, position, callingText;
	private DigitsEditText numInput;
	private ImageButton dialpadButton;
	private LinearLayout callByGsmLayout, showDialpadLayout, muteLayout, loudLayout;
	private RelativeLayout qosLayout;
	LinearLayout dialPadLayout;
	private LinearLayout backToMainLayout;
	private LinearLayout callBtnLayout;

	private String calleeDisplayName;
	private ImageView calleeAvatar;

	private String callSubject, participantJid;
	String logTag = InCallActivity.class.getSimpleName();
	/**
	 * callNumber is what is shown, while prefixedNumber is what makeCall dials (trimmed);
	 * needPrefixNum is the parsed or normalized number that becomes prefixedNumber unless the
	 * always_not_callprefix extra is set.
	 */
	private String callNumber = "";// intent中传递过来的通话号码（可能为名称、纯数字，甚至邮箱）
	private String prefixedNumber = "";
	private String needPrefixNum = "";
	private PowerManager.WakeLock screenWakeLock = null;// 全屏变量
	private PowerManager.WakeLock partialWakeLock = null;// 普屏变量
	private PowerManager.WakeLock proximityWakeLock = null;// 锁屏变量
	/**
	 * Written by onSensorChanged; onPause keeps the proximity wake lock while this is true.
	 */
	private boolean isNear = false;// 是否靠近传感器
	private AudioManager audioManager = null;
	private UserStatusListener userStatusListener = new UserStatusListener(this);
	private UserRemovedListener msgRemoveListener = new UserRemovedListener(this);
	/**
	 * -1 means no SIP call id is known; sendDtmfKey sends no DTMF in that case.
	 */
	int callId = -1;
	private final ServiceConnection coreServiceConnection = new InCallServiceConnection(this);
	private boolean isBound = false;
	DashNumberParser prefixHelper = new DashNumberParser(this);

	/**
	 * Created on the thread that builds the activity, so every state code, including those posted
	 * by hangupCall and setupCallEnvironment, runs updateCallStatus on that thread's looper.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			updateCallStatus(message.what);
		}
	};

	/**
	 * 通话状态变化时界面自动更新状态
	 * 
	 * @param what
	 *            what:所有状态变化信号
	 */
	private void updateCallStatus(int what) {
		// Codes 3 to 6 first show a reason toast and then fall into the terminal branch of the
		// switch below.
		JeLog.d(logTag, "updateCallStatusText, what:" + what);
		// 根据不同状态提示出不同的错误原因
		if (what == 3) {
			CustomToast.makeCustomTextRes(this, R.string.dial_cancel, Toast.LENGTH_LONG).show();
		} else if (what == 4) {
			CustomToast.makeCustomTextRes(this, R.string.dial_timeout, Toast.LENGTH_LONG).show();
		} else if (what == 5) {
			CustomToast.makeCustomTextRes(this, R.string.call_cannot_reached, Toast.LENGTH_LONG).show();
		} else if (what == 6) {
			CustomToast.makeCustomTextRes(this, R.string.call_refused, Toast.LENGTH_LONG).show();
		}

		switch (what) {
		// Codes 0 and 1 only show the QoS area and turn the labels white; code 1 also reveals the
		// dialpad toggle.
		case 0:
			qosLayout.setVisibility(View.VISIBLE);
			qosStatus.setTextColor(Color.WHITE);
			qosDetail.setTextColor(Color.WHITE);
			calleeNum.setTextColor(Color.WHITE);
			department.setTextColor(Color.WHITE);
			position.setTextColor(Color.WHITE);
			break;
		case 1:
			qosLayout.setVisibility(View.VISIBLE);
			qosStatus.setTextColor(Color.WHITE);
			qosDetail.setTextColor(Color.WHITE);
			calleeNum.setTextColor(Color.WHITE);
			department.setTextColor(Color.WHITE);
			position.setTextColor(Color.WHITE);

			showDialpadLayout.setVisibility(View.VISIBLE);

			break;
		// Code 2 means the call is connected: the timer is shown and started, the labels turn dark
		// grey and the mute, speaker, dialpad and GSM buttons appear.
		case 2:
			callTimer.setVisibility(View.VISIBLE);
			qosLayout.setVisibility(View.VISIBLE);
			backToMainLayout.setVisibility(View.VISIBLE);
			startTime = new Date().getTime();
			callingText.setVisibility(View.INVISIBLE);
			callTimer.setVisibility(View.VISIBLE);
			qosStatus.setTextColor(Color.DKGRAY);
			qosDetail.setTextColor(Color.DKGRAY);
			calleeNum.setTextColor(Color.DKGRAY);
			department.setTextColor(Color.DKGRAY);
			position.setTextColor(Color.DKGRAY);
			// The offset handed to setMsElapsed is now minus the saved call time. Example:
			// connected at time T and reopened at T plus 90000 ms gives 90000; a fresh call with a
			// call time of 0 gives 0.
			callTimer.setBase(SystemClock.elapsedRealtime());
			if (callerInfo != null) {
				callTimer.setMsElapsed(callerInfo.getCallTime() == 0 ? 0 : startTime - callerInfo.getCallTime());
			} else {
				callTimer.setMsElapsed(0);
			}
			// The first connection records its start time in callerInfo, so a later reopen can
			// work out the offset above.
			if (callerInfo != null && callerInfo.getCallTime() == 0) {
				callerInfo.setCallTime(startTime);
			}
			// Each tick shows the elapsed time since the chronometer base in whole seconds.
			// Example: 75000 ms becomes 75 s, which formatElapsedTime shows as "01:15".
			callTimer.setOnChronometerTickListener(new JeChronometer.OnChronometerTickListener() {
				public void onChronometerTick(Chronometer cArg) {
					long t = SystemClock.elapsedRealtime() - cArg.getBase();
					callTimer.setText(DateUtils.formatElapsedTime(t / 1000));
				}
			});

			callTimer.start();
			Log.d(logTag, "mStartTime " + startTime + " getCallTime " + callerInfo.getCallTime() + " " + SystemClock.elapsedRealtime());
			muteLayout.setVisibility(View.VISIBLE);
			loudLayout.setVisibility(View.VISIBLE);
			showDialpadLayout.setVisibility(View.VISIBLE);
			callByGsmLayout.setVisibility(View.VISIBLE);

			break;
		// Terminal codes; 8 and any other value not listed fall to default and change nothing.
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
			// 0.清空界面
			qosLayout.setVisibility(View.INVISIBLE);
			// 1.停止计时
			callTimer.setOnChronometerTickListener(null);
			// Duration example: startTime 1000000 and endTime 1045000 store "45000".
			endTime = new Date().getTime();
			callTimer.stop();
			callTimer.setVisibility(View.GONE);

			// The duration is endTime minus the connect time set under code 2, in milliseconds,
			// stored as a string. A call that never connected is stored as 0.
			CallLogManager.getInstance(InCallActivity.this).updateCallDuration(callLogId, String.valueOf(startTime == 0 ? 0 : endTime - startTime));
			// 2.停止响铃震动
			try {
				if (sipPhoneManager != null) {
					// Clearing callerInfo first means the onStop that follows finish hands null to
					// the service rather than the ended call's state.
					callerInfo = null;
					sipPhoneManager.stopRingAndVibrate();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			finish();
			JeLog.d(logTag, "hangup, finish activity");
			break;
		default:
			break;
		}
	}
	static {
        // Runs once per class load, so coreServiceIntent already carries its component when
        // onCreate binds.
        final ComponentName coreServiceComponent = new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService");
        coreServiceIntent.setComponent(coreServiceComponent);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JeLog.d(logTag, "onCreate 1");

		// With no core service running, the screen sends the user to WelcomeActivity and finishes
		// without inflating the layout, so none of the setup below happens.
		if (!JeApplication.isCoreServiceRunning(this)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {

			setContentView(R.layout.activity_incall);

			callBar = (DialerCallBar) findView(R.id.dialer_call_bar);
			
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Log.d(logTag, "audio first setSpeakerphoneOn:" + false);
			// Each call starts with the speaker off; loadCallerInfo turns it back on when a
			// resumed call had it on.
			audioManager.setSpeakerphoneOn(false);
			callBar.updateSpeakerIcon(false);
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The proximity lock lets the sensor turn the screen off near the face, the partial
			// lock keeps the CPU running, and the bright-screen lock is used only in onDestroy to
			// wake the display briefly.
			proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.renlelia.qixin.ui.InCallActivityPro");
			partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.renlelia.qixin.ui.InCallActivityNopro");
			screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.renlelia.qixin.ui.InCallActivityScr");

			// Both locks are reference counted, so every acquire needs its own release; onResume
			// acquires the proximity lock again only when it is not already held.
			partialWakeLock.setReferenceCounted(true);
			partialWakeLock.acquire();
			proximityWakeLock.setReferenceCounted(true);
			proximityWakeLock.acquire();
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			// 获取键盘锁的管理
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// The keyguard stays disabled for the life of the screen and is re-enabled in
			// onDestroy.
			keyguardLock = keyguardManager.newKeyguardLock("unLock");
			if (keyguardLock != null)
				keyguardLock.disableKeyguard();

			// BIND_ADJUST_WITH_ACTIVITY ties the service's priority to this activity's visibility;
			// isBound decides whether onDestroy unbinds.
			isBound = bindService(coreServiceIntent, coreServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
		}

		JeLog.d(logTag, "onCreate 2");
	}

	/**
	 * Dereferences sipPhoneManager and contactManager directly, so both must be set before this
	 * runs; any RemoteException stops the remaining steps and is only printed.
	 */
	@Override
	protected void initViews() {
		JeLog.d(logTag, "will initOnService");
		try {
			// 监听通话
			phoneListener = new InCallPhoneListener(this);
			sipPhoneManager.addPhoneListener(phoneListener);
			// 监听离线
			contactManager.addUserStatusChanged(userStatusListener);
			// 监听删除
			contactManager.addMsgRemoveUserListener(msgRemoveListener);

			if (isResumeCall) {
				JeLog.d(logTag, "isResumeCall");
				return;
			} else {
				if (getIntent().getAction() != null && getIntent().getAction().equals("answer_call_action")) {
					callingText.setText(this.getResources().getString(R.string.call_connecting));
					// If the service refuses to answer, the hang-up is posted 200 ms later with
					// callerInfo cleared, so it ends through code 11 like any other hang-up.
					if (!sipPhoneManager.answerCall(callId)) {
						// 不能接电话了，延迟200ms作关闭处理
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								callerInfo = null;
								hangupCall();
							}
						}, 200);
					}
				} else if (getIntent().getAction() != null && getIntent().getAction().equals("make_call_action")) {

					// When dialing fails, the dialog names the JID found by work cell, or the raw
					// callNumber if none is found, and a toast follows if RECORD_AUDIO has not
					// been granted.
					if (!sipPhoneManager.makeCall(prefixedNumber.trim(), calleeDisplayName, callSubject, participantJid, callNumber)) {
						callerInfo = null;
						// 电话无法拨打
						String remoteJid = VcardHelper.getInstance(InCallActivity.this).getJidByWorkCell(InCallActivity.this, participantJid);
						CommonDialogs.showConfirmDialog(InCallActivity.this, getResources().getString(R.string.call_not_connected),
								TextUtils.isEmpty(remoteJid) ? callNumber : remoteJid);
						if ((checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid())) != PackageManager.PERMISSION_GRANTED) {
							Toast.makeText(this, R.string.check_the_record_permission, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// A missing or unknown intent action is handled like a failed dial.
					callerInfo = null;
					// 电话无法拨打
					String remoteJid = VcardHelper.getInstance(InCallActivity.this).getJidByWorkCell(InCallActivity.this, participantJid);
					CommonDialogs.showConfirmDialog(InCallActivity.this, getResources().getString(R.string.call_not_connected),
							TextUtils.isEmpty(remoteJid) ? callNumber : remoteJid);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		JeLog.d(logTag, "finished initOnService");
	}

	@Override
	protected void setupContent() {
		// Animations and views are looked up here; the tone player is created once but initialized
		// on every call.
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_alpha);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_alpha);

		if (dtmfTonePlayer == null) {
			dtmfTonePlayer = new DialTonePlayer(this, false);
		}
		dtmfTonePlayer.initialize();

		callTimer = (JeChronometer) findView(R.id.call_time_text);
		calleeNum = (TextView) findView(R.id.callee_num);
		calleeName = (TextView) findView(R.id.callee_name);
		callingText = (TextView) findView(R.id.calling);
		calleeAvatar = (ImageView) findView(R.id.callee_avatar);
		qosStatus = (TextView) findView(R.id.call_status_qos);
		qosDetail = (TextView) findView(R.id.call_status_qos_text);
		qosLayout = (RelativeLayout) findView(R.id.call_status_qos_layout);
		department = (TextView) findView(R.id.department);
		position = (TextView) findView(R.id.position);
		dialPadLayout = (LinearLayout) findView(R.id.dialPad_layout);
		backToMainLayout = (LinearLayout) findView(R.id.back_to_main);
		dialpad = (DtmfCallDialpad) findView(R.id.dialPad);
		numInput = (DigitsEditText) findView(R.id.num_input2);
		muteLayout = (LinearLayout) findView(R.id.mute_layout);
		loudLayout = (LinearLayout) findView(R.id.loud_layout);
		dialpadButton = (ImageButton) findView(R.id.dialpad_btn);
		showDialpadLayout = (LinearLayout) findView(R.id.show_dialpad);
		callBtnLayout = (LinearLayout) findView(R.id.call_btn_layout);
		callByGsmLayout = (LinearLayout) findView(R.id.call_by_gsm);
		// On the answer path the status text starts as "calling" in a transparent colour;
		// initViews later replaces it with the connecting text.
		if (getIntent() != null && getIntent().getAction() != null
				&& getIntent().getAction().equals("answer_call_action")) {
			callingText.setText(getResources().getString(R.string.calling));
			callingText.setTextColor(getResources().getColor(R.color.white_transparent_all));
		}
		JeLog.d(logTag, "initView");
	}

	@Override
	protected void initData() {
		// Routes dialpad keys, call-bar toggles and button clicks back to this activity's listener
		// methods.
		dialpad.setOnDialKeyListener(this);
		callBar.setOnDialActionListener(this);
		dialpadButton.setOnClickListener(this);
		showDialpadLayout.setOnClickListener(this);
		backToMainLayout.setOnClickListener(this);
		callByGsmLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	/**
	 * The service's saved CallerInfo wins over the intent; otherwise the answer or make-call
	 * extras fill the fields. JID, display name, avatar and the shown number are then filled in
	 * from the VcardHelper lookups.
	 */
	final void loadCallerInfo() {
		// 设置界面信息
		try {
			callerInfo = sipPhoneManager.getCallerInfo();
			if (callerInfo != null) {
				isResumeCall = true;
				callNumber = callerInfo.getCallName();// 通话号码
				calleeDisplayName = callerInfo.getCallName();// 联系人显示名
				participantJid = callerInfo.getCallJid();// 联系人JID地址
				callId = callerInfo.getCid();// sip通话标识ID
				prefixedNumber = callNumber;
				// Speaker and mute are restored through the same toggle handlers the call bar
				// uses, which also push the settings to the service.
				callBar.updateSpeakerIcon(callerInfo.isSpeakerOn());
				onEndToggled(callerInfo.isSpeakerOn());
				onStartToggled(callerInfo.isMute());

				// Resuming posts code 2 through setupCallEnvironment, so the timer reappears at
				// once without waiting for a new state signal.
				setupCallEnvironment(callId);

				Log.d(logTag, "mCallerInfo is not null " + callId);
			} else if (getIntent().getAction() != null && getIntent().getAction().equals("answer_call_action")) {
				callNumber = getIntent().getStringExtra("answercall");
				calleeDisplayName = getIntent().getStringExtra("name");
				participantJid = getIntent().getStringExtra("participant");
				callLogId = getIntent().getStringExtra("calllog_id");
				callId = getIntent().getIntExtra("mcid", -1);
				prefixedNumber = callNumber;
			} else if (getIntent().getAction() != null && getIntent().getAction().equals("make_call_action")) {
				callNumber = getIntent().getStringExtra("makecall");
				// When prefixHelper parses the number, its prefix is both shown and dialed;
				// otherwise the raw number is shown and the normalized form is dialed.
				if (prefixHelper.parse(callNumber)) {
					callNumber = prefixHelper.prefix;
					needPrefixNum = prefixHelper.prefix;
				} else {
					JeLog.d(logTag, "DisplayNum: " + callNumber);
					needPrefixNum = PhoneUtils.normalizePhoneNumber(callNumber);
				}
				JeLog.d(logTag, "NeedPrefixNum: " + needPrefixNum);
				// With always_not_callprefix, the displayNum extra is shown and the makecall extra
				// is dialed unchanged; the other two branches assign the same values.
				if (getIntent().getBooleanExtra("always_not_callprefix", false)) {
					// 拨号时不添加区号，直接使用make_call的号码
					callNumber = getIntent().getStringExtra("displayNum");
					participantJid = getIntent().getStringExtra("participant");
					calleeDisplayName = getIntent().getStringExtra("name");
					prefixedNumber = getIntent().getStringExtra("makecall");
				} else if (getIntent().getBooleanExtra("always_add_callprefix", false)) {
					participantJid = getIntent().getStringExtra("participant");
					calleeDisplayName = getIntent().getStringExtra("name");
					prefixedNumber = needPrefixNum;
				} else {
					participantJid = getIntent().getStringExtra("participant");
					calleeDisplayName = getIntent().getStringExtra("name");
					prefixedNumber = needPrefixNum;
				}
			}

			JeLog.d(logTag, "AddPrefixNum: " + prefixedNumber);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a JID from the service or intent, one is looked up by callNumber.
		if (TextUtils.isEmpty(participantJid)) {
			participantJid = VcardHelper.getInstance(InCallActivity.this).getJidByNumber(InCallActivity.this, callNumber);
		}
		// A non-empty JID that is not all digits gives the nickname by JID; the else branch runs
		// only when the JID is empty, because isDigitsOnly of an empty string is true. A non-empty
		// all-digit JID gets no name lookup.
		if (TextUtils.isEmpty(calleeDisplayName)) {
			if (!TextUtils.isEmpty(participantJid) && !TextUtils.isDigitsOnly(participantJid)) {
				calleeDisplayName = VcardHelper.getInstance(InCallActivity.this).getNickName(participantJid);
			} else if (TextUtils.isEmpty(participantJid) || !TextUtils.isDigitsOnly(participantJid)) {// 没有JID时通过电话查一下
				calleeDisplayName = VcardHelper.getInstance(InCallActivity.this).getNickNameByNumber(callNumber, this);
			}
		}

		// 去掉自己的区号在显示
		String removeMyPrefixNum = PhoneUtils.removeOwnPrefix(InCallActivity.this, callNumber);
		// With still no name, the name stays empty when the JID contains the number stripped of
		// the user's own area code; otherwise that stripped number is used as the name.
		if (TextUtils.isEmpty(calleeDisplayName)) {
			if(participantJid.contains(removeMyPrefixNum)){
				calleeDisplayName = "";
			}else{
				calleeDisplayName = removeMyPrefixNum;  // 当显示名为空时才显示电话号码
			}
		}
		String avatarDrawableUrl = null;
		// The number line is blanked when VcardHelper reports a pager for the stripped number.
		if (VcardHelper.getInstance(this).hasPager(removeMyPrefixNum)) {
			calleeNum.setText("");
		} else {
		calleeNum.setText(removeMyPrefixNum);
		}
		calleeName.setText(calleeDisplayName);
		avatarDrawableUrl = VcardHelper.getInstance(InCallActivity.this).getAvatarUrl(participantJid);
		// The drawable built from JID and name is passed to Glide together with the avatar URL for
		// a circular image.
		Drawable drawable = AvatarUtils.getAvatarDrawable(this, participantJid, calleeDisplayName);
		GlideImageLoader.loadCircleImage(this, calleeAvatar, drawable, avatarDrawableUrl);
		// A locally built CallerInfo takes its number from the number label, so it is empty when
		// the pager branch blanked that label.
		if (callerInfo == null) {// 防止取不到值
			callerInfo = new CallerInfo();
			callerInfo.setCallJid(participantJid);
			callerInfo.setCallName(calleeDisplayName);
			callerInfo.setCallNum(calleeNum.getText().toString());
			callerInfo.setCid(callId);
		}
	}

	/**
	 * Always returns true, so every key is consumed here. Back closes the screen while the service
	 * still has a current call and opens the home screen otherwise; the volume keys adjust the
	 * voice-call stream; the headset hook hangs up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// 不予许返回键退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (coreService.getSipPhoneManager().getCurrentCall() != null) {
					finish();
				} else {
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					home.addCategory(Intent.CATEGORY_HOME);
					startActivity(home);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			JeLog.d(logTag, "audio KEYCODE_HEADSETHOOK");
			hangupCall();
		}
		return true;
	}

	/**
	 * Re-syncs the speaker icon with the audio manager, reacquires the proximity lock if onPause
	 * released it, and starts listening to the proximity sensor.
	 */
	@Override
	public void onResume() {
		super.onResume();

		/** 锁屏时也显示 */
		getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		
		if (callBar != null && audioManager != null) {
			boolean speakerisOn = audioManager.isSpeakerphoneOn();
			callBar.updateSpeakerIcon(speakerisOn);
		}

		if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
			proximityWakeLock.acquire();
			Log.d(logTag, "acquire Wakelock with proximity &  PARTIAL_WAKE_LOCK is " + partialWakeLock.isHeld());
		}

		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);// onResume中注册距离传感器监听
		JeLog.d(logTag, "onResume");
	}

	@Override
	public void onPause() {
		// The proximity lock is released only when nothing is near, so a screen already turned off
		// against the face stays off while paused.
		super.onPause();
		JeLog.d(logTag, "onPause");
		sensorManager.unregisterListener(this);// onPause中取消注册距离传感器监听
		if (!isNear && proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityWakeLock.release();
			Log.d(logTag, "release Wakelock with proximity &  PARTIAL_WAKE_LOCK is " + partialWakeLock.isHeld());
		}
	}

	/**
	 * 当InCallActivity界面退出时，需要保存必要的信息
	 */
	@Override
	protected void onStop() {
		// Passes the current callerInfo, including the speaker and mute flags, to the service so
		// that loadCallerInfo can restore it when the screen is reopened.
		super.onStop();
		Log.d(logTag, "onStop");
		try {
			if (sipPhoneManager != null) {
				Log.d(logTag, "onStop, mCallerInfo:" + callerInfo);
				sipPhoneManager.setCallerInfo(callerInfo);// 保存一些设置好的信息，比如免提
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当退出时调用，可以在此清除一些资源
	 */
	@Override
	public void onDestroy() {
		// Each lock is released only if held, to match the reference counting. The bright lock is
		// then acquired and released at once to wake the screen, and finally listeners are removed
		// and the service unbound.
		super.onDestroy();

		Log.d(logTag, "onDestroy");

		if (partialWakeLock != null && partialWakeLock.isHeld()) {
			partialWakeLock.release();
		}
		if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
			proximityWakeLock.release();
		}
		Log.d(logTag, "acquire powerLock again...and release it soon");
		if (screenWakeLock != null) {
			screenWakeLock.acquire();// 点亮屏幕
			screenWakeLock.release(); // 然后释放
		}

		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();

		try {
			if (sipPhoneManager != null) {
				sipPhoneManager.removePhoneListener(phoneListener);
			}
			phoneListener = null;
			if (contactManager != null) {
				contactManager.removeUserStatusChanged(userStatusListener);
				contactManager.removeMsgRemoveUserListener(msgRemoveListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (isBound) {
			unbindService(coreServiceConnection);
			isBound = false;
		}
	}

	// 拨号键盘事件实现
	@Override
	public void onUpdate(int toneType, int duration, int code) {
		// Nothing is sent without a phone manager or when toneType is -1. The duration argument is
		// used as a key code so KeyEvent.getNumber yields the DTMF character, and toneType is
		// passed as sendDtmf's first argument.
		fwrap: {
			if (sipPhoneManager == null || toneType == -1) {
				break fwrap;
			}
			try {
				KeyEvent kEvent = new KeyEvent(KeyEvent.ACTION_DOWN, duration);
				char s = kEvent.getNumber();
				sipPhoneManager.sendDtmf(toneType, String.valueOf((char) s));

				if (PreferenceStore.shouldPlayKeyboardSound(this)) {
					dtmfTonePlayer.playDialTone(code);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOffsetChanged(int offsetAxis, int offsetX) {

		Log.d(logTag, "keyboard pressed with sound: " + PreferenceStore.shouldPlayKeyboardSound(this));
		// offsetX is the tone code, with 501 playing no tone, and offsetAxis is the key code that
		// sendDtmfKey sends.
		if (offsetX != 501 && PreferenceStore.shouldPlayKeyboardSound(this)) {
			dtmfTonePlayer.playDialTone(offsetX);
		}

		sendDtmfKey(offsetAxis);

	}

	/**
	 * The key is echoed into numInput first; DTMF goes out only once callId is known. Example:
	 * KEYCODE_5 gives getNumber '5', which is sent as "5".
	 */
	private void sendDtmfKey(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		numInput.onKeyDown(keyCode, event);
		if (sipPhoneManager != null && callId != -1) {
			try {
				KeyEvent kEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
				char s = kEvent.getNumber();
				sipPhoneManager.sendDtmf(callId, String.valueOf((char) s));

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStartToggled(boolean value) {
		// Muting sets the adjusted RX level to 0.0 and unmuting sets it to 1.0; the flag is also
		// kept in callerInfo for onStop.
		try {
			if (callerInfo != null)
				callerInfo.setIsMute(value);
			sipPhoneManager.setConfAdjustRxLevel(value ? 0.0F : 1.0F);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEndToggled(boolean value) {
		// The speaker flag is kept in callerInfo and applied through the service.
		try {
			if (callerInfo != null)
				callerInfo.setIsSpeakerOn(value);
			sipPhoneManager.setSpeakerMode(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	void hangupCall() {
		// 事件处理状态
		hangingUp = true;
		JeLog.d(logTag, "UI hangupCall " + callId);
		try {
			// Success and failure both post code 11, so the screen finishes either way; only a
			// RemoteException leaves it open.
			if (sipPhoneManager.hangupCall(callId)) {
				Message message = handler.obtainMessage();
				message.what = 11;
				handler.sendMessage(message);
			} else {
				// 直接退出当前页面
				JeLog.d(logTag, "UI hangupCall fail, but activity is finish");
				Message message = handler.obtainMessage();
				message.what = 11;
				handler.sendMessage(message);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	void showDialpadAnimated() {
		// The caller sets the layout visible right after starting the animation; this listener
		// does nothing.
		dialPadLayout.startAnimation(enterAnimation);
		enterAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	void hideDialpadAnimated() {
		// The typed digits are cleared, and the layout is hidden only after the fade-out ends so
		// the animation stays visible.
		numInput.setText("");
		dialPadLayout.startAnimation(exitAnimation);
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dialPadLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to_main:
			finish();
			break;

		case R.id.show_dialpad:
			// Toggles between the caller view and the DTMF keypad; the timer is shown again only
			// if it is running, so a call that has not connected keeps it hidden.
			if (dialPadLayout.getVisibility() == View.VISIBLE) {
				hideDialpadAnimated();

				calleeName.setVisibility(View.VISIBLE);
				numInput.setVisibility(View.GONE);
				callBtnLayout.setVisibility(View.VISIBLE);
				if (callTimer.running) {
					callTimer.setVisibility(View.VISIBLE);
				}
				numInput.setVisibility(View.GONE);
				callByGsmLayout.setVisibility(View.VISIBLE);
				showDialpadLayout.setBackgroundResource(R.drawable.btn_keyboard_n);
			} else {
				showDialpadAnimated();
				dialPadLayout.setVisibility(View.VISIBLE);

				calleeName.setVisibility(View.GONE);
				numInput.setVisibility(View.VISIBLE);
				callBtnLayout.setVisibility(View.GONE);
				callTimer.setVisibility(View.GONE);
				numInput.setVisibility(View.VISIBLE);
				callByGsmLayout.setVisibility(View.GONE);
				showDialpadLayout.setBackgroundResource(R.drawable.btn_keyboard_s);
			}
			break;

		case R.id.dialpad_btn:// 挂断
			JeLog.d(logTag, "click button hangupCall");
			hangupCall();
			break;

		case R.id.call_by_gsm:// 直接走原生拨号
			// Dials the contact's work cell through the native dialer, then hangs up the SIP call.
			PhoneUtils.makeCall(InCallActivity.this,VcardHelper.getInstance(InCallActivity.this).getWorkCell(participantJid));
			hangupCall();
			break;
		default:
			break;
		}
	}

	/**
	 * 震动一次
	 */
	final void vibrateOnce() {
		// A single 100 ms vibration, after which hangingUp is reset.
		Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);
		// milliseconds
		// 事件处理状态
		hangingUp = false;
	}

	/** 传感器精度发生改变时调用 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 传感器的值发生变化时调用
	 * 
	 * @param event
	 *            当前感应到的值
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Near means the reading is below the sensor's maximum range. Example: with a maximum of
		// 5.0, a reading of 0.0 is near and 5.0 is far.
		float[] values = event.values;
		// 判断接收的值是否小于最大值
		isNear = values[0] < event.sensor.getMaximumRange();
		Log.d(logTag, "Proximity:" + isNear);

	}

	final void setupCallEnvironment(int callId) {
		// 13秒后执行定时任务
		if (prefixHelper.hasSeparator) {
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
				}
			}, 13000);
		}
		// 设置呼叫时或者挂断后wifi休眠策略
		ContentResolver cr = getContentResolver();
		// Below API 17 the Wi-Fi sleep policy is written to System settings as never; from API 17
		// on, the Global value is only read and logged.
		if (Build.VERSION.SDK_INT < 17) {
			// 读取用户原先的配置
			int oldPolicy = Settings.System.getInt(cr, Settings.System.WIFI_SLEEP_POLICY, 0);
			// 然后设置为始终保持
			Settings.System.putInt(cr, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
			if (PreferenceStore.getWifiProtocol(InCallActivity.this) == Settings.System.WIFI_SLEEP_POLICY_DEFAULT) {
				if (Settings.System.WIFI_SLEEP_POLICY_NEVER != oldPolicy) {
					Settings.System.putInt(cr, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
				}
			}
		} else {
			// 读取用户原先的配置
			int oldPolicy = Settings.Global.getInt(cr, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
			if (Settings.Global.WIFI_SLEEP_POLICY_NEVER != oldPolicy) {
				JeLog.d(logTag, "WIFI_SLEEP_POLICY is not WIFI_SLEEP_POLICY_NEVER : " + oldPolicy);
			}
		}
		// 初始化通话状态
		Message message = handler.obtainMessage();
		message.what = 2;
		handler.sendMessage(message);
	}
}
