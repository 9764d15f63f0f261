/*
 * Wraps a native SIP stack behind JNI: instance methods pass accounts, calls and settings to
 * native functions, while static on* methods relay call and registration events to one static
 * NativePhoneListener, and the timer and audio hooks relay to the static object given to
 * setCallbackObject. Setup runs initSip, then addSipAccount, which picks an SBC through
 * setSipSBCauto, adds the account, stores its handle in ACC_INDEX and can start registration;
 * changeSipSBC later moves the account to the next SBC. Posted work runs on the main looper in
 * posting order, and sbcIndex is the state shared by setSipSBCauto, addSipAccount and
 * changeSipSBC.
 */
package com.renlelia.qixin.pjsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.MyHandler;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

import org.pjsip.pjsua.a;

public class NativeSipPhone {
	static final String TAG = NativeSipPhone.class.getSimpleName();
	
	public static final int HOLD_REASON_BYUSER = 0;
	public static final int HOLD_REASON_GSMTALKING = 1;
	public static final int HOLD_REASON_AUDIOBUSY = 2;
	public static final int HOLD_REASON_UNKNOWN = 10;

	public static final int HANGUP_REASON_BYUSER = 0;
	public static final int HANGUP_REASON_GSMTALKING = 1;
	public static final int HANGUP_REASON_UNSUPPORTED_NET = 2;
	public static final int HANGUP_REASON_VOIPTALKING = 3;
	public static final int HANGUP_REASON_AUDIOBUSY = 4;
	public static final int HANGUP_REASON_UNKNOWN = 10;
	
	/**
	 * Static, so one listener serves every instance: the last setPhoneListener call wins, and
	 * while it is null each event is only logged and then dropped.
	 */
	static NativePhoneListener mNativePhoneListener;
	/**
	 * Static and null until setCallbackObject is called; while null the timer wrappers and
	 * on_validate_audio_clock_rate return -1 and the audio hooks do nothing.
	 */
	private static a mCallback;
	Context mService;
	/**
	 * Bound to the main looper; posting native work here serializes it on one thread in the order
	 * it was posted.
	 */
	private Handler mMainHandler;
	Handler mMyHandler;

    private Date lastRegisterTime = null;
    private int registerCount = 0;
    /**
     * Position in the ';'-separated SBC list: 0 means start from the first entry, and after a
     * successful pick it is the picked entry's index plus one (1 or 2). changeSipSBC uses it to
     * choose the matching server domain.
     */
    int sbcIndex = 0;
	
	public interface NativePhoneListener {
		public void onRegStateChanged(int accIndex, int code);
		public void onIncomingCall(int cid);
		public void onIncomingCallWithExt(int cid, String ext);
		public void onCallOut(int cid);
		public void onCalleeRinging(int cid);
		public void onCalleeRejected(int cid);
		public void onCallerRequestTerminated(int cid);
		public void onCallerRequestTimeout(int cid);
		public void onCalleeTemporarilyUnavailable(int cid);
		public void onCallConnected(int cid);
		public void onCallConnectedWithExt(int cid, String ext);
		public void onHolding(int cid);
		public void onCallEnd(int cid);
		public void onCallDisconnElse(int cid);
		public void onAnswerFail(int cid);
		public void onHangup(int cid);
		public void onHangupFail(int cid, int code);
		public void onHangupFail2(int cid);
		public void onPlayFileDone(int cid);
		public void onRemoteVideo(int cid);
	}
	
	public NativeSipPhone(Context service) {
		mService = service;
		mMainHandler = new Handler(Looper.getMainLooper());
		mMyHandler = MyHandler.getMyHandlerInstance();
	}
	
	public void setPhoneListener(NativePhoneListener listener) {
		mNativePhoneListener = listener;
	}
	
	public static void setCallbackObject(a obj) {
		mCallback = obj;
	}
	
	/**
	 * Unlike the other event relays, this one writes no log line.
	 */
	public static void onRegStateChanged(int accIndex, int code) {
		if (mNativePhoneListener != null)
			mNativePhoneListener.onRegStateChanged(accIndex, code);
	}
	
	public static void onIncomingCall(int cid) {
		JeLog.d(TAG, "onIncomingCall " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onIncomingCall(cid);
	}
	
	public static void onIncomingCallWithExt(int cid, String ext) {
		JeLog.d(TAG, "onIncomingCallWithExt " + cid + " ext " + ext);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onIncomingCallWithExt(cid, ext);
	}

	public static void onCallout(int cid) {
		JeLog.d(TAG, "onCallout " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallOut(cid);
	}
	
	public static void onCalleeRinging(int cid) {
		JeLog.d(TAG, "onCalleeRinging " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCalleeRinging(cid);
	}

	public static void onCalleeRejected(int cid) {
		JeLog.d(TAG, "onCalleeRejected " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCalleeRejected(cid);
	}
	
	public static void onCallerRequestTerminated(int cid) {
		JeLog.d(TAG, "onCallerRequestTerminated " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallerRequestTerminated(cid);
	}
	
	public static void onCallerRequestTimeout(int cid) {
		JeLog.d(TAG, "onCallerRequestTimeout " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallerRequestTimeout(cid);
	}
	
	public static void onCalleeTemporarilyUnavailable(int cid) {
		JeLog.d(TAG, "onCalleeTemporarilyUnavailable " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCalleeTemporarilyUnavailable(cid);
	}
	
	public static void onCallConnected(int cid) {
		JeLog.d(TAG, "onCallConnected " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallConnected(cid);
	}
	
	/**
	 * Package-private, unlike the other event relays, but it forwards the same way.
	 */
	static void onCallConnectedWithExt(int cid, String ext) {
		JeLog.d(TAG, "onCallConnectedWithExt, cid: " + cid + ", ext: " + ext);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallConnectedWithExt(cid, ext);
	}

	public static void onHolding(int cid) {
		JeLog.d(TAG, "onHolding " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onHolding(cid);
	}
	
	public static void onCallEnd(int cid) {
		JeLog.d(TAG, "onCallEnd " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallEnd(cid);
	}
	
	public static void onCallDisconnElse(int cid) {
		JeLog.d(TAG, "onCallDisconnElse " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onCallDisconnElse(cid);
	}

	public static void onAnswerFail(int cid) {
		JeLog.d(TAG, "onAnswerFail " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onAnswerFail(cid);
	}
	
	public static void onHangup(int cid) {
		JeLog.d(TAG, "onHangup " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onHangup(cid);
	}
	
	public static void onHangupFail(int cid, int code) {
		JeLog.d(TAG, "onHangupFail " + cid + " code " + code);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onHangupFail(cid, code);
	}
	
	/**
	 * Unlike the static relays, this instance method posts to the main thread, so the listener is
	 * checked and called there, after any work posted earlier.
	 */
	public void onHangupFail2(final int cid) {
		JeLog.d(TAG, "onHangupFail2 " + cid);
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mNativePhoneListener != null)
					mNativePhoneListener.onHangupFail2(cid);
			}
		});
	}
		
	public static void onPlayFileDone(int cid) {
		JeLog.d(TAG, "onPlayFileDone " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onPlayFileDone(cid);
	}
	
	public static void onRemoteVideo(int cid) {
		JeLog.d(TAG, "onRemoteVideo " + cid);
		if (mNativePhoneListener != null)
			mNativePhoneListener.onRemoteVideo(cid);
	}
	
	/**
	 * Returns whatever the callback object returns for the timer request, or -1 when no callback
	 * object has been set.
	 */
	public static int timer_schedule_wrapper(int timerId, int timerType,
			int delayInMs) {
		if (mCallback != null)
			return mCallback.a(timerId, timerType, delayInMs);
		else
			return -1;
	}

	/**
	 * Same pattern as timer_schedule_wrapper: the callback's result, or -1 without a callback
	 * object.
	 */
	public static int timer_cancel_wrapper(int timerId, int timerType) {
		if (mCallback != null)
			return mCallback.a(timerId, timerType);
		else
			return -1;
	}

	/**
	 * Returns -1 when no callback object is set; otherwise the callback decides the result for the
	 * given clock rate.
	 */
	public static int on_validate_audio_clock_rate(int clockRate) {
		if (mCallback != null)
			return mCallback.a(clockRate);
		else
			return -1;
	}

	/**
	 * Only forwards when a callback object is set; otherwise the request is silently ignored.
	 */
	public static void on_setup_audio(boolean is_vt) {
		if (mCallback != null)
			mCallback.a(is_vt);
	}

	public static void on_teardown_audio() {
		if (mCallback != null)
			mCallback.a();
	}
	
	public static void on_set_micro_source(){
		if (mCallback != null)
			mCallback.b();
	}

	private native boolean JNI_IsInited();

	public boolean isInited() {
		return JNI_IsInited();
	}

	public void initSip(final String sbcServer) {
		JeLog.d(TAG, "initSip called");
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				// Outbound proxies are cleared and ICE with RTCP is enabled before JNI_Init, so
				// this configuration is in place when the stack starts.
				removeAllOutboundProxy();
				enableICE(true, true);

				// An empty SBC string is passed here; the SBC is set later by setSipSBCauto
				// through JNI_SetSBC. On failure a short toast is shown and nothing else changes.
				if (!JNI_Init(mService, "")) {
					Toast.makeText(
									mService,
									"免费电话初始化失败，请联系小宝\r\nFailed to Init Voip\r\nContact Online-service please",
									Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void addSipAccount(final boolean isReg) {
		JeLog.d(TAG, "addSipAccount called, active:" + isReg);
		// This check runs on the caller thread before posting, so calling this right after
		// initSip, before its posted init has run, returns early and adds no account.
		if (!JNI_IsInited()) {
			JeLog.d(TAG, "addSipAccount - sip is not Inited");
			return;
		}
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {

				// A nonzero result (-1 when no entry is usable, -2 when no SBC list is stored)
				// skips the whole step, so no account is added and ACC_INDEX keeps its old value.
				int reti = setSipSBCauto();
				if (reti == 0) {
					String domain;
					String[] sips = PreferenceStore.getSipServers(mService);
					if (sips == null) {
						JeLog.d(TAG, "SipDomain is null");
						domain = "sipdomain.example";
					} else{
						// Always the first stored server, whichever SBC entry setSipSBCauto
						// picked.
						domain = sips[0];
					}
					
					String sipAccount = PreferenceStore.getSipAccount(mService);
					String sipAuthAccount = PreferenceStore.getAuthAccount(mService);
					
					String passwd = "";
					// A non-empty stored SIP password wins; otherwise the password comes from
					// ConfigUtils.
					if (!TextUtils.isEmpty(PreferenceStore.getSipPassword(mService))) {
						passwd = PreferenceStore.getSipPassword(mService);
					} else {
						passwd = ConfigUtils.getPassword(mService);
					}

					// The password is masked in the log.
					JeLog.d(TAG, "addAccount, domain: " + domain + ", " + "port: "+ ", sipAccount: " + sipAccount + "sipAuthAccount: " + sipAuthAccount + ", pwd: ******");
					
					// Written on the main thread; ACC_INDEX is volatile so other threads that call
					// makeCall or setRegistration see the new handle.
					ACC_INDEX = JNI_addAcc(domain, sipAccount,
							sipAuthAccount, passwd);

					// Without isReg the account is added but not registered; setRegistration(true)
					// can start registration later.
					if (isReg) {
						JNI_SetRegistration(ACC_INDEX, true);
					}
					
					// Forced to 1 whatever index setSipSBCauto left. With two SBC entries, a later
					// changeSipSBC then picks sips[1] as the domain, if that entry exists.
					sbcIndex = 1;
				}				
			}
		});

	}
	
	public void changeSipSBC() {
		JeLog.d(TAG, "changeSipSBC called");
		
		// An account must exist first (addSipAccount, addAcc or regAcc); with ACC_INDEX still -1
		// nothing is posted.
		if (ACC_INDEX < 0) {
			JeLog.d(TAG,
					"ACC_INDEX error. do you add account before?");
			return;
		}
		
		if (!JNI_IsInited()) {
			JeLog.d(TAG, "changeSipSBC - sip is not Inited");
			return;
		}
		
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {

				// Each call advances sbcIndex, so repeated calls rotate through the SBC entries,
				// wrapping back to the first.
				int reti = setSipSBCauto();
				if (reti == 0) {
					String domain;
					String[] sips = PreferenceStore.getSipServers(mService);
					if (sips == null) {
						JeLog.d(TAG, "SipDomain is null");
						domain = "sipdomain.example";
					} else if (sips.length <= sbcIndex - 1) {
						domain = sips[0];
					}else{
						domain = sips[sbcIndex - 1];
					}
					
					JeLog.d(TAG, "change sipDomain to " + domain);		
					// Modifies the existing account in place rather than adding a new one, so
					// ACC_INDEX stays valid.
					JNI_ModifyAcc(ACC_INDEX, domain);
				}				
			}
		});

	}
	
	/**
	 * Returns 0 when an SBC was set, -1 when no entry is usable and -2 when no SBC list is stored.
	 * Trace with two usable entries: first call sets entry 0 (sbcIndex 1), second sets entry 1
	 * (sbcIndex 2), third wraps to entry 0 again.
	 */
	public int setSipSBCauto() {
		JeLog.d(TAG, "setSipSBCauto called");
		
		int reti = 0;

		if (TextUtils.isEmpty(PreferenceStore.getSbcServer(mService))) {
			JeLog.d(TAG, "SbcServer is null");
			reti = -2;

		} else {
			// String.split drops trailing empty strings, so "a;" yields one entry, while ";b"
			// yields an empty first entry that the isEmpty check skips.
			String[] parts = PreferenceStore.getSbcServer(mService).split(";");
			
			// Wraps the rotation once every entry has been tried.
			if (sbcIndex >= parts.length)
				sbcIndex = 0;

			Boolean isUseTLS = true;
			Boolean isUseTCP = false;

			if (isUseTLS) {
				if (sbcIndex == 0) {
					// Incremented before the check, so a skipped first entry still advances the
					// index and the block below can try the second entry in the same call.
					sbcIndex++;
					// The port comes from a preference keyed by the host text plus "TLS"; a stored
					// "0" marks that entry as unusable.
					String port = PreferenceStore.getString(mService, parts[0] + "TLS");
					if (!parts[0].isEmpty()
							&& !port.equalsIgnoreCase("0")) {
						JNI_SetSBC(3, "sip:" + parts[0] + ":" + port);
						return reti;
					}
				}

				// a second SBC entry exists only if the list has one
				if (sbcIndex == 1 && parts.length > 1) {
					sbcIndex++;
					String port = PreferenceStore.getString(mService, parts[1] + "TLS");
					if (!parts[1].isEmpty()
							&& !port.equalsIgnoreCase("0")) {
						JNI_SetSBC(3, "sip:" + parts[1] + ":" + port);
						return reti;
					}
				}
			}

			if (isUseTCP) {
				if (sbcIndex == 0) {
					sbcIndex++;
					String port = PreferenceStore.getString(mService, parts[0] + "TCP");
					if (!parts[0].isEmpty()
							&& !port.equalsIgnoreCase("0")) {
						JNI_SetSBC(2, "sip:" + parts[0] + ":" + port);
						return reti;
					}
				}

				if (sbcIndex == 1) {
					sbcIndex++;
					String port = PreferenceStore.getString(mService, parts[1] + "TCP");
					if (!parts[1].isEmpty()
							&& !port.equalsIgnoreCase("0")) {
						JNI_SetSBC(2, "sip:" + parts[1] + ":" + port);
						return reti;
					}
				}
			}
			
			// Reset so the next call starts again from the first entry.
			sbcIndex = 0;
			JeLog.d(TAG, "no SBC available");
			
			reti = -1;
		}

		return reti;

	}

	/**
	 * Only logs; registration goes through addSipAccount or setRegistration.
	 */
	public void register() {
		JeLog.d(TAG, "register() do Nothing now");
	}

	public void register(String ringFile) {
		JeLog.d(TAG, "register(String ringFile) do Nothing now");
	}

	public Date getLastRegisterTime() {
		return lastRegisterTime;
	}

	void reg2Server(final String server) {
		JeLog.d(TAG, "reg2Server, do Nothing now");
	}
	  
	/**
	 * 
	 * @param inSbcServer
	 * @param outIP
	 *            used when inSbcServer cannot be reached
	 * @return "sip:serverIP" or "sip:outServerIP"
	 */
	String detectServerAndRegister(String inSbcServer, String outIP) {

		JeLog.d(TAG, "detectServerAndRegister begin... inSbcServer " + inSbcServer
				+ " outIP " + outIP);

		String port;
		// "host:5070" gives port 5070; a string without ':' such as "host" falls back to 5061.
		if (inSbcServer.split(":").length > 1) {
			port = inSbcServer.split(":")[1];
		} else {
			port = "5061";
		}

		String sbcServer = "";

		try {
			// Blocks the calling thread for the DNS lookup plus up to 500 ms for the TCP connect;
			// the socket is closed straight after a successful connect.
			InetAddress addr = InetAddress.getByName(inSbcServer.split(":")[0]);
			InetSocketAddress sockaddr = new InetSocketAddress(addr,
					Integer.valueOf(port));
			Socket sock = new Socket();
			long BeforeTime = System.currentTimeMillis();

			sock.connect(sockaddr, 500);

			long afterTime = System.currentTimeMillis();
			sock.close();

			JeLog.d(TAG, "detectServerAndRegister end..., "
					+ inSbcServer.split(":")[0]
					+ ":"
					+ port
					+ " successfully, time exhaust:"
					+ String.valueOf(afterTime - BeforeTime)
					+ "ms");

			// The returned value keeps the port as given, e.g. "host:5070" becomes
			// "sip:host:5070".
			inSbcServer = "sip:" + inSbcServer;
			sbcServer = inSbcServer;

		} catch (Exception e) {
			// Any failure lands here, including an unresolvable host, a non-numeric port, a
			// refused connection or the 500 ms timeout, and the result becomes outIP with a "sip:"
			// prefix.
			e.printStackTrace();
			JeLog.d(TAG, "detectServerAndRegister end..., " + inSbcServer.split(":")[0] + ":" + port + " tiemout, ex: " + e.getLocalizedMessage());

			sbcServer = "sip:" + outIP;
				
		}

		return sbcServer;
	}

	public void destroy() {
		// Posted, so native work queued earlier on the main thread runs before the stack is torn
		// down.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				JNI_Destroy();
			}
		});

	}

	public void restart(String sbcServer) {
		JeLog.d(TAG, "restart , do Nothing now");
	}
	
	/**
	 * Handle of the current native account, -1 until one is added; volatile because it is written
	 * and read on different threads.
	 */
	volatile int ACC_INDEX = -1;

	public void addAcc(String regServer, String mobile, String user, String passwd) {
		// Runs synchronously on the caller thread and overwrites ACC_INDEX with whatever the
		// native call returns.
		ACC_INDEX =  JNI_addAcc(regServer, mobile, user, passwd);
	}
	
	public void regAcc(String regServer, String mobile, String user, String passwd) {
		// Same as addAcc but through the native register call; ACC_INDEX takes its result.
		ACC_INDEX = JNI_RegAcc(regServer, mobile, user, passwd);

	}
	public void unregAcc() {
			// Uses the current ACC_INDEX without checking it, passing -1 if no account was added.
			JNI_UnregAcc(ACC_INDEX);
	}
	
	public void modifyAcc(int acc_index, String server) {
		JNI_ModifyAcc(acc_index, server);
	}
	
	public void setRegistration(final boolean register) {
		// Checked at call time, but the posted task reads ACC_INDEX again when it runs, so it uses
		// the handle current at that moment.
		if (ACC_INDEX < 0) {
			JeLog.d(TAG, "setRegistration error( ACC_INDEX < 0)" );
			return;
		}
		
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				JNI_SetRegistration(ACC_INDEX, register);
			}
		});
		
	}
	

	public int makeCall(String number) {
			// Passes ACC_INDEX as it stands, -1 if no account exists yet; the native result is
			// returned unchanged.
			return JNI_MakeCall(ACC_INDEX, number);
	}
	
	public boolean answerCall(int cid) {
		return JNI_AnswerCall(cid);
	}
	
	public boolean rejectCall(int cid, int code) {
		return JNI_RejectCall(cid, code);
	}
	
	public void rejectCall2(final int cid, final int code) {
		// The "2" variants post to the main thread and discard the native result, while the plain
		// variants call on the caller thread and return it.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "rejectCall2 called " + code);
				JNI_RejectCall(cid, code);
			}
		});
	}
	
	public boolean holdCall(int cid) {
		return JNI_HoldCall(cid);
	}
	
	public void holdCall2(final int cid) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				JNI_HoldCall(cid);
			}
		});
	}
	
	public void holdCallWithReason(final int cid, final int reason) {
		// Has only a posted form, so its native result cannot be observed here.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				JNI_HoldCallWithReason(cid, reason);
			}
		});
	}

	public boolean unholdCall(int cid) {
		return JNI_UnholdCall(cid);
	}
	
	public void unholdCall2(final int cid) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				JNI_UnholdCall(cid);
			}
		});		
	}

	public boolean hangupCall(int cid) {
		return JNI_HangupCall(cid);
	}
	
	public void hangupCall2(final int cid) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				JNI_HangupCall(cid);
			}
		});
		
	}

	public boolean blindXfer(int cid, String number) {
		return JNI_BlindXfer(cid, number);
	}
	
	public boolean consultXfer(int fromCid, int toCid) {
		return JNI_ConsultXfer(fromCid, toCid);
	}
	
	public boolean sendDtmf(int cid, String num) {
		return JNI_SendDtmf(cid, num);
	}
	
	public boolean playFile(int cid, String f) {
		return JNI_PlayFile(cid, f);
	}

	
	public String getLocalTel(int cid) {
		return JNI_GetLocalTel(cid);
	}

	public String getRemoteTel(int cid) {
		return JNI_GetRemoteTel(cid);
	}

	public int getAccStatusCode() {
		// Status of the current account only; other native accounts are not queried.
		return JNI_GetAccStatusCode(ACC_INDEX);
	}

	public int getLastCallStatusCode() {
		return JNI_GetLastCallStatusCode(ACC_INDEX);
	}

	public int getCallState(int cid) {
		return JNI_GetCallState(cid);
	}

	public int getCallRole(int cid) {
		return JNI_GetCallRole(cid);
	}

	public int getAccCount() {
		return JNI_GetAccCount();
	}

	public int getInCallCount() {
		return JNI_GetInCallCount();
	}

	public int confAdjustTxLevel(int port, float level) {
		return JNI_ConfAdjustTxLevel(port, level);
	}

	public int confAdjustRxLevel(int port, float level) {
		return JNI_ConfAdjustRxLevel(port, level);
	}
	
	/**
	 * Synchronous on the caller thread; initSip calls it from its posted task before JNI_Init.
	 */
	public void enableICE(boolean bEnable, boolean bEnableRTCP) {
		JeLog.d(TAG, "enableICE, bEnable " + bEnable + " bEnableRTCP "+ bEnableRTCP );
		JNI_EnableICE(bEnable, bEnableRTCP);
	}
	
	public void addOutboundProxy(String sip_url) {
		JeLog.d(TAG, "addOutboundProxy is called " + "uri " + sip_url);
		JNI_AddOutboundProxy(sip_url);
	}
	
	public void removeAllOutboundProxy() {
		JeLog.d(TAG, "removeAllOutboundProxy is called");
		JNI_RemoveAllOutboundProxy();
	}

	/**
	 * These native methods are package-visible and final, so the posted tasks and same-package
	 * code can call them directly.
	 */
	final native boolean JNI_Init(Context service, String sbcServer);
	final native void JNI_Destroy();
	final native boolean JNI_ModifyAcc(int acc_index, String server);
	final native int JNI_SetRegistration(int acc_index, boolean bRenew);
	final native int JNI_addAcc(String regServer, String mobile, String user, String passwd);
	final native boolean JNI_HangupCall(int callIndex);
	final native boolean JNI_HoldCall(int callIndex);
	final native boolean JNI_RejectCall(int callIndex, int code);
	final native boolean JNI_HoldCallWithReason(int callIndex, int reason);
	final native boolean JNI_UnholdCall(int callIndex);

	public native static String JNI_GetCallDump(int callIndex);
	public native static void JNI_SetWriteLogFile(boolean bEnable);
	public native static void JNI_SdcardPath(String sdcardPath);
	public native static int JNI_GetVoipNetQuality(int cid);
	
	// native methods
	private native int JNI_GetAccCount();

	private native int JNI_GetInCallCount();

	private native int JNI_RegAcc(String regServer, String mobile, String user, String passwd);

	private native int JNI_UnregAcc(int acc_index);

	private native int JNI_MakeCall(int acc_index, String who);

	private native boolean JNI_AnswerCall(int callIndex);

	private native boolean JNI_BlindXfer(int callIndex, String toTel);
	
	private native boolean JNI_ConsultXfer(int callIndex, int othercid);

	private native boolean JNI_SendDtmf(int callIndex, String digits);

	private native boolean JNI_PlayFile(int callIndex, String filename);

	private native int JNI_GetAccStatusCode(int acc_index);

	private native int JNI_GetLastCallStatusCode(int acc_index);

	private native int JNI_GetCallState(int callIndex);

	private native int JNI_GetCallRole(int callIndex);
	
	private native String JNI_GetLocalTel(int callIndex);

	private native String JNI_GetRemoteTel(int callIndex);

	private native int JNI_ConfAdjustTxLevel(int port, float level);

	
	private native int JNI_ConfAdjustRxLevel(int port, float level);
	/**
	 * Static, so it can be called without an instance; it takes the timer entry value as an int.
	 */
	public native static void JNI_pj_timer_fire(int timerEntryPtr);
	
	private native void JNI_EnableICE(boolean bEnable, boolean bEnableRTCP);
	/**
	 * setSipSBCauto passes 3 as the first argument together with a "sip:host:port" string.
	 */
	private native void JNI_SetSBC(int port, String sbcServer);
	
	private native void JNI_AddOutboundProxy(String sip_url);
	private native void JNI_RemoveAllOutboundProxy();
}
