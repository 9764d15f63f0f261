/*
 * Implements the ISipPhoneManager binder service on top of a native SIP stack. The constructor
 * wires up the native phone and its listener, the XMPP connection listener, the receivers for
 * phone, bluetooth and SCO state, and the registration-timer receiver; destroySelf undoes all of
 * this. Remote clients' call-control requests go straight to NativeSipPhone, while makeCall also
 * records the outgoing call as mCurrentCall and writes call-log rows. Connectivity changes arrive
 * through notifyConnStateChanged, which switches SIP registration and then notifies the remote
 * network listeners. Ringing, vibration and audio routing (speaker, bluetooth SCO, audio focus)
 * are kept in this object's fields, with one tracked call at a time.
 */
package com.renlelia.qixin.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.NetworkStateListener;
import com.renlelia.qixin.pjsip.NativeSipPhone;
import com.renlelia.qixin.protocol.SipConfigIQ;
import com.renlelia.qixin.providers.CallLogDao;
import com.renlelia.qixin.providers.CallLogManager;
import com.renlelia.qixin.providers.CallLogProvider;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.aidl.ICallLogsListener;
import com.renlelia.qixin.service.aidl.IConferenceCallListener;
import com.renlelia.qixin.service.aidl.INetworkChangedListener;
import com.renlelia.qixin.service.aidl.ISipPhoneListener;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.pjsip.pjsua.TimerWrapper;

public class SipPhoneManager extends ISipPhoneManager.Stub {

    static final String TAG = SipPhoneManager.class.getSimpleName();

    // pjsip registration timer
    final static private String TIMER_ACTION = "com.renlelia.qixin.REG_TIMER";
    /**
     * Data scheme added to the timer intent filter, so mTimerReceiver only receives TIMER_ACTION
     * intents whose data URI uses this scheme.
     */
    final static private String EXTRA_TIMER_SCHEME = "timer";
    private Timer registerSipTimer;
    TimerReceiver mTimerReceiver;
    AlarmManager alarmManager;
    /**
     * Written and read only through setCallerInfo and getCallerInfo in this class.
     */
    public CallerInfo mCallerInfo = null;

    /* keep cpu running when we need */
    private PowerManager mPowerManager = null;
    /**
     * Partial wake lock created in the constructor, which keeps the CPU running but not the
     * screen.
     */
    PowerManager.WakeLock mIncomingCallWakeLock = null;

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any state other than IDLE (ringing or off-hook) counts as a GSM call, so isInCall
            // reports true even when no SIP call is tracked.
            mIsGSMCall = state != TelephonyManager.CALL_STATE_IDLE;
        }
    };

    /**
     * The same listener instance is passed to both requestAudioFocus and abandonAudioFocus,
     * because the system matches the two calls by listener.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /*
     * keep track listener of each activities
     */
    @SuppressLint("UseSparseArrays")
    RemoteCallbackList<ISipPhoneListener> mPhoneListeners = new RemoteCallbackList<ISipPhoneListener>();
    /**
     * RemoteCallbackList drops a client's entry automatically when that client's process dies.
     */
    RemoteCallbackList<IConferenceCallListener> mConferenceCallListeners = new RemoteCallbackList<IConferenceCallListener>();

    private final RemoteCallbackList<ICallLogsListener> mCallLogsRemoteListeners = new RemoteCallbackList<ICallLogsListener>();
    private final RemoteCallbackList<INetworkChangedListener> mNetworkStateChangedListeners = new RemoteCallbackList<INetworkChangedListener>();

    /**
     * The only call this manager tracks. makeCall sets it and setCurrentCall clears it. hangupCall
     * and getPhoneCall refuse any cid that does not match it.
     */
    SipPhoneCall mCurrentCall = null;

    boolean mIsGSMCall = false;
    boolean isBeginConf = false;
    /**
     * Set once in activeSipAccount. Until it is true, notifyConnStateChanged leaves registration
     * alone and only notifies listeners.
     */
    boolean mIsSipAccountAdded = false;
    boolean mLastMObileNetworkSupoortVoIP = false;
    /**
     * mLastWifiConnected and mLastMobileNetConnected hold the previous connectivity, so
     * notifyConnStateChanged can drop repeated notifications.
     */
    boolean mLastWifiConnected = false;
    boolean mLastMobileNetConnected = false;
    
    int mStatusCode = 401;
    boolean mSpeakerMode = false;
    boolean mBtHeadSetConnected = false;
    boolean mHasAudioFocus = false;
    boolean mIsReJoinConf = false;
    int mConsecutiveErrors = 0;

    /*
     * ui related
     */
    private final static int VIBRATE_LENGTH = 1000;
    private final static int PAUSE_LENGTH = 1000;

    private static final int HOLDSTATE_NORMAL = 0;
    private static final int HOLDSTATE_WAITTOHOLD = 1;
    private static final int HOLDSTATE_HOLDING = 2;
    private static final int HOLDSTATE_HOLD = 3;
    private static final int HOLDSTATE_WAITTOUNHOLD = 4;
    /**
     * Set to HOLDSTATE_NORMAL in the constructor.
     */
    int mHoldState;

    /*
     * misc
     */
    final AudioManager mAudioManager;
    NativeSipPhone mNativeSipPhone;
    Context mService;
    XMPPConnection mConnection;
    MediaPlayer mRingTonePlayer;

    Vibrator mVibrator;
    private VibratorThread mVibratorThread;

    private NativePhoneListener mNativePhoneListener;
    private NetworkStateListener mConnectivityChangeListener;
    private ConnectionListenerAdapter mConListener;
    private GsmBtReceiver mReceiver;

    /**
     * The order matters. The native phone is created and given its listener first, and initSip
     * runs last, so native callbacks can reach this object once the stack starts. Receivers and
     * the connection listener registered here are removed in destroySelf.
     */
    public SipPhoneManager(Context service, XMPPConnection connection) {
        mService = service;
        mConnection = connection;

        mNativeSipPhone = new NativeSipPhone(mService);
        mNativePhoneListener = new NativePhoneListener(this);
        mNativeSipPhone.setPhoneListener(mNativePhoneListener);

        mHoldState = HOLDSTATE_NORMAL;
        mAudioManager = (AudioManager) mService
                .getSystemService(Context.AUDIO_SERVICE);

        mPowerManager = (PowerManager) mService
                .getSystemService(Context.POWER_SERVICE);
        mIncomingCallWakeLock = mPowerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "com.renlelia.qixin.ui.IncomingCallPre");

        // The log-file switch and the log directory are passed to the native layer before initSip
        // runs.
        NativeSipPhone.JNI_SetWriteLogFile(PreferenceStore.isWriteSipLog(service));
        NativeSipPhone.JNI_SdcardPath(StoragePaths.xyjtDir);

        mReceiver = new GsmBtReceiver(this);
        mConnectivityChangeListener = new MyConnectivityChangeListener(this);

        // Add connection listener to our current connection
        mConListener = new ConnectionListenerAdapter(this);
        // destroySelf removes this same adapter instance, so the reference must be kept.
        mConnection.addConnectionListener(mConListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // GsmBtReceiver receives phone-state, bluetooth headset connection and SCO audio state
        // broadcasts.
        mService.registerReceiver(mReceiver, intentFilter);

        /* register alarm listener */
        TimerWrapper.a(mService);
        JeLog.d(TAG, "start register timer receiver");

        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        mTimerReceiver = new TimerReceiver(this);
        intentFilter = new IntentFilter(TIMER_ACTION);
        intentFilter.addDataScheme(EXTRA_TIMER_SCHEME);
        mService.registerReceiver(mTimerReceiver, intentFilter);

        mNativeSipPhone.initSip("");
    }

    /**
     * Start listening to connectivity and phone state, and add the sip
     * account if it is pending.
     */
    @Override
    public void init(String v9Password) {
        ((CoreService) mService)
                .addServiceStateListener(mConnectivityChangeListener);
        TelephonyManager telManager = (TelephonyManager) mService
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state and data-connection-state events both go to one listener, but only
        // onCallStateChanged is overridden.
        telManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE
                        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        // The flag is cleared right after use, so this path activates the account at most once per
        // time the flag is set.
        if (JeApplication.isReleaseBuild) {
            // connect native
            activeSipAccount();
            JeApplication.isReleaseBuild = false;
        }
    }

    /**
     * Active native account, registering it only when a network is available.
     */
    public void activeSipAccount() {
        if (mIsSipAccountAdded) {
            JeLog.d(TAG, "mIsSipAccountAdded is ture, can NOT add acccount now");
        } else {
            // Only these four network type names register immediately. Any other name adds the
            // account with registration off, and it is switched on later by
            // notifyConnStateChanged.
            if (NetworkUtils.getNetworkTypeName(mService).equals("WIFI")
                    || NetworkUtils.getNetworkTypeName(mService).equals("MOBILE_3G")
                    || NetworkUtils.getNetworkTypeName(mService).equals("MOBILE_4G")
                    || NetworkUtils.getNetworkTypeName(mService).equals("NETWORK_AVAILABLE")) {
                mNativeSipPhone.addSipAccount(true);
            } else {
                mNativeSipPhone.addSipAccount(false);
            }
            // Set whichever registration flag was used, so later calls do nothing and network
            // changes take over registration.
            mIsSipAccountAdded = true;
        }
    }

    /**
     * Tears down in roughly the reverse order of init and the constructor: phone-state and
     * connectivity listeners, connection listener, receivers, native account, native stack, and
     * finally the ring-tone player.
     */
    public void destroySelf() {
        TelephonyManager telManager = (TelephonyManager) mService
                .getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        ((CoreService) mService)
                .removeServiceStateListener(mConnectivityChangeListener);
        mConnection.removeConnectionListener(mConListener);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is logged and teardown continues.
        try {
            mService.unregisterReceiver(mReceiver);
            mService.unregisterReceiver(mTimerReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Unregisters only when the native stack is initialised and holds exactly one account, the
        // same condition setRegistration uses.
        if (mNativeSipPhone.isInited() && mNativeSipPhone.getAccCount() == 1) {
            mNativeSipPhone.unregAcc();
            JeLog.i(TAG, "unregAcc");
        }
        mNativeSipPhone.destroy();
        TimerWrapper.a();
        if (mRingTonePlayer != null) {
            mRingTonePlayer.release();
            mRingTonePlayer = null;
        }
        JeLog.d(TAG, "destroySelf");
    }

    /**
     * Check if there is outgoing or incoming call in progress
     * 
     * @return true if use in call
     */
    public synchronized boolean isInCall() {
        // A tracked SIP call always counts. Without one, the result falls back to the GSM state
        // kept by mPhoneStateListener.
        return (mCurrentCall == null) ? mIsGSMCall : true;
    }

    /**
     * @return the current active call.
     */
    @Override
    public synchronized SipPhoneCall getCurrentCall() {
        return mCurrentCall;
    }

    @Override
    public void setCurrentCall() {
        // Clears the tracked call. Afterwards hangupCall and getPhoneCall refuse every cid until
        // makeCall sets a new one.
        mCurrentCall = null;
    }

    /**
     * @return true if there is a current call of type 0 or 1
     */
    @Override
    public boolean isCalling() {
        // Returns true only for a tracked call of type 0 or 1. makeCall creates type 0 calls, so
        // an outgoing call started here counts.
        if (getCurrentCall() != null
                && getCurrentCall().getCallType() == 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            return true;
        }
        if (getCurrentCall() != null
                && getCurrentCall().getCallType() == 1) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isInited() {
        return mNativeSipPhone.isInited();
    }

    @Override
    public int getRegStateCode() {
        int iRet = mNativeSipPhone.getAccStatusCode();
        JeLog.d(TAG, "getRegStateCode: " + iRet);
        return iRet;
    }

    @Override
    public void setRegistration(boolean forceLogin) {
        // Registration is enabled only when the stack is initialised and exactly one account
        // exists; in any other case nothing happens.
        if (mNativeSipPhone.isInited() && mNativeSipPhone.getAccCount() == 1) {
            mNativeSipPhone.setRegistration(true);
        }
    }

    @Override
    public void restartPJSIP() {
        JeLog.d(TAG, "restartPJSIP , do Nothing now");
    }

    @Override
    public void turnOnSoftphoneIn3G() {
    }

    @Override
    public void turnOffSoftphoneIn3G() {
    }

    @Override
    public boolean makeCall(String dialnum, String name, String avator,
            String userJid, String callerId) {    	
        // A cid of -1 from the native layer means the call could not be placed.
        int cid = mNativeSipPhone.makeCall(dialnum);
        JeLog.d(TAG, "native makeCall return, cid:" + cid + ", dialNum:"
                + dialnum + "      callJid: " + userJid);
        // A dial string containing "*93" returns false even when the native call got a valid cid.
        // In that case no current call, audio focus request or call log is created.
        if (cid == -1 || dialnum.contains("*93")) {
            return false;
        }
        /* Put an audio focus request for the outgoing call */
        int requestAudioOk = mAudioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // A denied focus request is only logged. The call goes ahead and mHasAudioFocus becomes
        // true either way.
        if (requestAudioOk != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            JeLog.d(TAG, "requestAudioFocus fail..");
        }
        mHasAudioFocus = true;

        // Type 0 marks the call as outgoing. The local and remote numbers are read back from the
        // native layer by cid.
        mCurrentCall = new SipPhoneCall(cid, 0);
        mCurrentCall.setFrStr(mNativeSipPhone.getLocalTel(cid));
        mCurrentCall.setToStr(mNativeSipPhone.getRemoteTel(cid));

        // Type 1 marks an outgoing log. callNum is callerId with the user's own prefix removed,
        // while prefixNum keeps the full dial string. callDate is the current epoch time in
        // milliseconds, as a string.
        SipCallLog log = new SipCallLog();
        log.setType(1);
        log.setCallName(name);
        log.setCallNum(PhoneUtils.removeOwnPrefix(mService, callerId));
        log.setPrefixNum(dialnum);
        log.setCallAvatarId(avator);
        log.setCallJid(userJid);
        log.setCallDate(String.valueOf(new Date().getTime()));
        log.setNumType(VcardHelper.getInstance(mService).getPhoneType(mService, log.getCallNum()));

        // The provider row is saved first because its id links the CallLogManager record. The
        // record id is then stored on the call.
        long logId = CallLogProvider.getInstance(mService).saveCallLog(log);
        long recordId = CallLogManager.getInstance(mService).insertCallRecord(log, logId);

        if (mCurrentCall != null) {
            mCurrentCall.setCallLogId(recordId);
        }
        return true;
    }

    @Override
    public boolean answerCall(int cid) {
        JeLog.d(TAG, "answerCall cid:" + cid);
        return mNativeSipPhone.answerCall(cid);
    }

    @Override
    public boolean rejectCall(int cid, int code) {
        JeLog.d(TAG, "rejectCall cid:" + cid + " code " + code);
        return mNativeSipPhone.rejectCall(cid, code);
    }

    @Override
    public boolean hangupCall(int cid) {
        JeLog.d(TAG, "hangupCall cid:" + cid);
        // Only the tracked call can be hung up. A cid that does not match returns false without
        // reaching the native layer.
        if (mCurrentCall != null && mCurrentCall.getCid() == cid){
            return mNativeSipPhone.hangupCall(cid);
        }else {
            JeLog.d(TAG, "hangupCall fail. current call is not active");
            return false;
        }
    }

    @Override
    public boolean holdCall(int cid) {
        JeLog.d(TAG, "holdCall cid:" + cid);
        return mNativeSipPhone.holdCall(cid);
    }

    @Override
    public boolean unHoldCall(int cid) {
        JeLog.d(TAG, "retrieveCall cid:" + cid);
        return mNativeSipPhone.unholdCall(cid);
    }

    @Override
    public boolean blindXfer(int cid, String dest) {
        return mNativeSipPhone.blindXfer(cid, dest);
    }

    @Override
    public boolean consultXfer(int fromCid, int toCid) {
        return mNativeSipPhone.consultXfer(fromCid, toCid);
    }

    @Override
    public boolean sendDtmf(int cid, String key) {
        JeLog.d(TAG, "cid:" + cid + " dtmf:" + key);
        return mNativeSipPhone.sendDtmf(cid, key);
    }

    /**
     * play the WAV file
     * 
     * @param file
     *            full-path WAV file
     * 
     * @return return true if OK
     */
    @Override
    public boolean playFile(int cid, String file) {
        return mNativeSipPhone.playFile(cid, file);
    }

    /**
     * get call logs from database
     * 
     * @param type
     *            indicate the call log type
     * @return call logs list
     */
    @Override
    public List<SipCallLog> getCallLogs(int type) {
        // Maps the requested tab type to a stored log type: 301 to 301, 302 to 3, 303 to 1 (the
        // type makeCall writes), and 304 to 4. Any other value returns the empty list.
        List<SipCallLog> logs = new ArrayList<SipCallLog>();
        if (type == 301) {
            logs = CallLogProvider.getInstance(mService).getCallLogs(
                    301, 30, 0);
        } else if (type == 302) {
            logs = CallLogProvider.getInstance(mService).getCallLogs(
                    3, 30, 0);
        } else if (type == 303) {
            logs = CallLogProvider.getInstance(mService).getCallLogs(
                    1, 30, 0);
        } else if (type == 304) {
            logs = CallLogProvider.getInstance(mService).getCallLogs(
                    4, 30, 0);
        }
        return logs;
    }

    @Override
    public void addPhoneListener(ISipPhoneListener listener) {
        // Null listeners are ignored here. The call-log, network and conference register methods
        // have no such check.
        if (listener != null) {
            mPhoneListeners.register(listener);
        }
    }

    @Override
    public void removePhoneListener(ISipPhoneListener listener) {
        if (listener != null) {
            mPhoneListeners.unregister(listener);
        }
    }

    @Override
    public void removeCallLogsListener(ICallLogsListener listener) {
        mCallLogsRemoteListeners.unregister(listener);
    }

    @Override
    public void addCallLogsListener(ICallLogsListener listener) {
        mCallLogsRemoteListeners.register(listener);
    }

    void fireNetworkChangedListeners() {
        // beginBroadcast takes a snapshot of the registered clients and must be paired with
        // finishBroadcast. A RemoteException from one client is logged and the loop moves on to
        // the rest.
        final int listenerCount = mNetworkStateChangedListeners.beginBroadcast();
        for (int index = 0; index < listenerCount; index++) {
            INetworkChangedListener l = mNetworkStateChangedListeners
                    .getBroadcastItem(index);
            if (l != null) {
                try {
                    l.onNetworkStateChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without this call, the next beginBroadcast throws IllegalStateException because a
        // broadcast would still be in progress.
        mNetworkStateChangedListeners.finishBroadcast();
    }

    @Override
    public void removeNetworkChangedListener(INetworkChangedListener listener) {
        mNetworkStateChangedListeners.unregister(listener);
    }

    @Override
    public void addNetworkChangedListener(INetworkChangedListener listener) {
        mNetworkStateChangedListeners.register(listener);
    }

    @Override
    public void removeConferenceCallListener(IConferenceCallListener listener) {
        mConferenceCallListeners.unregister(listener);
    }

    @Override
    public void addConferenceCallListener(IConferenceCallListener listener) {
        mConferenceCallListeners.register(listener);
    }

    @Override
    public SipPhoneCall getPhoneCall(int cid) {
        if (mCurrentCall != null && mCurrentCall.getCid() == cid) {
            JeLog.d(TAG, "getPhoneCall cid:" + cid + ", return it");
            return mCurrentCall;
        } else {
            JeLog.d(TAG, "getPhoneCall cid:" + cid + ", return null");
            return null;
        }
    }

    @Override
    public void deleteCallLog(String callDate) {
        // Removes entries with the given date string from all three stores: call records, provider
        // logs and DAO logs.
        CallLogManager.getInstance(mService).deleteCallRecordByDate(callDate);
        CallLogProvider.getInstance(mService).deleteCallLogByDate(callDate);
        CallLogDao.getInstance(mService).deleteCallLogByStartTime(callDate);
    }

    @Override
    public void deleteAllCallLog(String token) {
        // Clears the call records and provider logs only. The CallLogDao store is not touched.
        CallLogManager.getInstance(mService).deleteAllCallRecords();
        CallLogProvider.getInstance(mService).deleteAllCallLogs();
    }

    /**
     * tell service to refresh current privacy sip configuration
     */
    @Override
    public void getPrivacySipConfig() {
        JeLog.d(TAG, "Login process, getPrivacySipConfig called");
        // Sends a GET IQ to "cti." followed by the server's service name, and blocks the calling
        // thread for up to 20000 ms (20 s) waiting for the reply.
        SipConfigIQ mSipRequest = new SipConfigIQ();
        mSipRequest.setType(IQ.Type.GET);
        mSipRequest.setFrom(mConnection.getUser());
        mSipRequest.setTo("cti." + mConnection.getServiceName());

        IQ reply = ChatHelper.sendIqSyncWithTimeout(mConnection, mSipRequest, IQ.Type.GET, 20000L);
        // A missing reply or a non-RESULT reply leaves every stored preference unchanged.
        if (reply != null && reply.getType().equals(IQ.Type.RESULT)) {
            SipConfigIQ mSipReply = (SipConfigIQ) reply;

            // Each local variable is filled from the reply getter on its own line and then saved
            // under the preference it is passed to below. Keep the getter and the saver paired
            // when changing either side.
            String prefix = mSipReply.getRegistrar();
            String sipServer = mSipReply.getUser();
            String userSettings = mSipReply.getTransport();
            String sipAccount = mSipReply.getVoiceServer();
            String authAccount = mSipReply.getVideoServer();
            String sipPassword = mSipReply.getConferenceServer();

            ChatHelper.applyConfigString(mService, userSettings);
            PreferenceStore.saveCallPrefix(mService, prefix);
            PreferenceStore.saveSipServer(mService, sipServer);
            PreferenceStore.saveSipAccount(mService, sipAccount);
            PreferenceStore.saveSipPassword(mService, sipPassword);
            PreferenceStore.saveAuthAccount(mService, authAccount);
            PreferenceStore.setConferenceEnabled(mService, mSipReply.getEnabled());
        }
    }

    @Override
    public void setConfAdjustTxLevel(float f) {
        mNativeSipPhone.confAdjustTxLevel(0, f);
    }

    @Override
    public void setConfAdjustRxLevel(float f) {
        mNativeSipPhone.confAdjustRxLevel(0, f);
    }

    /**
     * Set speaker mode
     * 
     * @param speakerMode
     *            TRUE to enable speaker mode
     */
    @Override
    public void setSpeakerMode(boolean speakerMode) {
        mSpeakerMode = speakerMode;
        JeLog.d(TAG, "audio setSpeakerMode: " + speakerMode);
        // When enabling, if bluetooth SCO is on, only SCO is stopped and the speakerphone is not
        // switched on in this call. When disabling, the speaker is turned off and SCO is started.
        // SCO exceptions are logged, not thrown.
        if (speakerMode) {
            if (mAudioManager.isBluetoothScoOn()) {
                try {
                    mAudioManager.stopBluetoothSco();
                } catch (Exception e) {
                    JeLog.d(TAG, "stopBluetoothSco exception");
                }
            } else {
                mAudioManager.setSpeakerphoneOn(true);
            }
        } else {
            mAudioManager.setSpeakerphoneOn(false);
            try {
                mAudioManager.startBluetoothSco();
            } catch (Exception e) {
                JeLog.d(TAG, "startBluetoothSco exception");
            }
        }
    }

    public void notifyConnStateChanged(boolean wifiNetConnected,
            boolean mobileNetConnected, boolean wifiNetStateForceChage,
            boolean mobieNetStateForceChage) {
        JeLog.d(TAG, "notifyConnStateChanged: " + NetworkUtils.getNetworkTypeName(mService));
        // Before the account is added, listeners are told of the change but registration is left
        // alone.
        if (!mIsSipAccountAdded) {
            JeLog.d(TAG, "sip Account has NOT added. do Nothing");
            fireNetworkChangedListeners();
            return;
        }
        // Duplicates are dropped unless forced. For example, WiFi connected now and last time
        // returns early, and so does WiFi down both times with an unchanged mobile state. Both
        // early returns also skip the listener notification.
        if (wifiNetConnected && mLastWifiConnected && !wifiNetStateForceChage) {
            return;
        }
        if (!wifiNetConnected && !mLastWifiConnected
                && mobileNetConnected==mLastMobileNetConnected && !mobieNetStateForceChage) {
            return;
        }
        mLastWifiConnected = wifiNetConnected;
        mLastMobileNetConnected = mobileNetConnected;
        // If some link is up but PhoneUtils reports no usable network, registration is left
        // unchanged while a call is tracked. If both links are down, registration is switched off
        // even during a call.
        if (wifiNetConnected || mobileNetConnected) {
            boolean isNetAvaliable = PhoneUtils.isNetworkConnected(mService);
            if (isNetAvaliable) {
                mNativeSipPhone.setRegistration(true);
            } else if (mCurrentCall == null) {
                mNativeSipPhone.setRegistration(false);
            }
        } else {
            mNativeSipPhone.setRegistration(false);
        }

        fireNetworkChangedListeners();
    }

    /**
     * When the android call state becomes idle, release bluetooth sco, audio
     * focus and speaker mode.
     */
    final void broadcastAndroidCallState(String state, String incomingNumber) {
        // Only the IDLE state (compared ignoring case) has an effect; every other state is
        // ignored. It undoes what makeCall and setSpeakerMode changed: SCO, audio focus and
        // speaker mode.
        if (state.equalsIgnoreCase("IDLE")) {
            JeLog.d(TAG, "Callstate:IDLE.  audio stopBluetoothSco && abandonAudioFocus ");
            try{
                mAudioManager.stopBluetoothSco();
            }catch(Exception e){
                JeLog.d(TAG, "stopBluetoothSco exception");
            }
            mAudioManager.abandonAudioFocus(afChangeListener);
            mHasAudioFocus = false;
            
            mAudioManager.setSpeakerphoneOn(false);
            mSpeakerMode = false;
        }
    }

    @Override
    public void startRingAndVibrate() {
        JeLog.d(TAG, "startRingAndVibrate called...");
        // Locks the same monitor as stopRingAndVibrate and the synchronized getters, so starting
        // and stopping the ring cannot interleave. In silent mode neither happens. For example, in
        // normal mode with ring volume 0 and the ringer vibrate setting on, the phone only
        // vibrates.
        synchronized (this) {
            mVibrator = (Vibrator) mService
                    .getSystemService(Context.VIBRATOR_SERVICE);
            AudioManager audio = (AudioManager) mService
                    .getSystemService(Context.AUDIO_SERVICE);

            int ringerMode = audio.getRingerMode();

            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                JeLog.d(TAG, "ring and vibrate because profile is Silent");
                return;
            }
            if (audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON
                    || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                startVibrator();
            }

            if (ringerMode != AudioManager.RINGER_MODE_VIBRATE
                    && audio.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                starRingTone(true, "ring.mp3");
            } else {
                JeLog.d(TAG, "ring because profile is Vibrate or volume is zero");
            }
        }
    }

    @Override
    public void stopRingAndVibrate() {
        synchronized (this) {
            JeLog.d(TAG, "stopRingAndVibrate called...");
            stopVibrator();
            stopRingTone();
        }
    }

    /*
     * start the ring tone
     */
    void starRingTone(boolean loop, String ringtone) {
        // Sets audio mode to normal before ringing. An existing player is reset and reused rather
        // than created again.
        AudioManager audio = (AudioManager) mService
                .getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_NORMAL);
        if (mRingTonePlayer == null) {
            mRingTonePlayer = new MediaPlayer();
        } else {
            mRingTonePlayer.reset();
        }

        try {
            AssetFileDescriptor fileDescriptor = mService.getAssets().openFd(
                    ringtone);

            mRingTonePlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // Closing the descriptor right after setDataSource is allowed, because MediaPlayer no
            // longer needs the caller's descriptor once that call returns.
            fileDescriptor.close();
            AudioManager audioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
            // Volume is checked again. At 0, the player keeps its data source but is never
            // prepared or started.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mRingTonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mRingTonePlayer.setLooping(loop);
                mRingTonePlayer.prepare();
                mRingTonePlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * stop the ring tone
     */
    void stopRingTone() {
        // stop is called whether or not the tone is playing. The player is kept for reuse and
        // released only in destroySelf.
        try {
            if ((mRingTonePlayer != null) && mRingTonePlayer.isPlaying()) {
                JeLog.d(TAG, "mRingTonePlayer is stop, and mRingTonePlayer is isPlaying");

                mRingTonePlayer.stop();
            } else if (mRingTonePlayer != null) {
                JeLog.d(TAG, "mRingTonePlayer is stop, and mRingTonePlayer is not null");
                mRingTonePlayer.stop();
            }
        } catch (java.lang.IllegalStateException e) {
            mRingTonePlayer.stop();
            e.printStackTrace();
        }
    }

    /*
     * start vibrate
     */
    void startVibrator() {
        /* start vibrate */
        if (mVibratorThread == null) {
            mVibratorThread = new VibratorThread(this);
            mVibratorThread.start();
            JeLog.d(TAG, "starting vibrator...");
        }
    }

    /*
     * stop vibrate
     */
    void stopVibrator() {
        // Interrupts the thread and waits up to 250 ms for it to end. The reference is cleared
        // even if the thread has not ended, so the next startVibrator creates a new thread.
        if (mVibratorThread != null) {
            mVibratorThread.interrupt();
            try {
                mVibratorThread.join(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mVibratorThread = null;
            JeLog.d(TAG, "stop vibrator...");
        }
    }

    /**
     * throws if called on the main thread.
     */
    void checkIfMainThread() {
        // Throws a RuntimeException when the current thread's looper is the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("must be called in main thread");
        }
    }

    @Override
    public void setBeginConf(boolean f) {
        // isBeginConf is only stored here; no method in this class reads it.
        isBeginConf = f;
    }

    @Override
    public void setReJionConf(boolean f) {
        mIsReJoinConf = f;
    }

    /**
     * A single 100 ms pulse from the application context's vibrator, separate from the looping
     * VibratorThread.
     */
    final void vibrate() {
        final Vibrator vibrator = (Vibrator) mService.getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public void setCallerInfo(CallerInfo info) {
        mCallerInfo = info;
    }

    @Override
    public CallerInfo getCallerInfo() {
        return mCallerInfo;
    }
}
