/*
 * Receives SIP registration and call events from NativeSipPhone and applies them to the owning
 * SipPhoneManager. It retries or drops registration, tracks the single current call in
 * mCurrentCall, holds the incoming-call wake lock, starts and stops ringing, writes call-log
 * records, broadcasts Android call states, and forwards each event to the remote listeners. All
 * state lives in the manager's fields, chiefly mCurrentCall, mCallerInfo, mStatusCode and
 * mConsecutiveErrors. The incoming handlers set these fields and the ending handlers clear them.
 * The incoming path stores a call-log id on mCurrentCall, and the connected and ending handlers
 * later use that id to change the record's type and copy it into CallLogProvider.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.R;
import com.renlelia.qixin.pjsip.NativeSipPhone;
import com.renlelia.qixin.pjsip.PJSIP_ROLE;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.CallLogProvider;
import com.renlelia.qixin.providers.CallLogManager;
import com.renlelia.qixin.service.aidl.IConferenceCallListener;
import com.renlelia.qixin.ui.ConfCallActivity;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.IncomingCallActivity;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.NetworkUtils;

import java.util.Date;

/**
 * Keeps no state of its own; each callback reads and writes the package-visible fields of the
 * manager passed to the constructor.
 */
class NativePhoneListener implements NativeSipPhone.NativePhoneListener {
	/**
	 * The owning manager, shared by all callbacks, so registration and call state changes made
	 * here are seen directly by SipPhoneManager.
	 */
	final SipPhoneManager manager;
	
	/**
	 * Only stores the manager; the parameter name is kept as it stands.
	 */
	NativePhoneListener(final SipPhoneManager this$0) {
		this.manager = this$0;
	}
	
	/**
	 * Splits on the code. Code 498 only manages the incoming-call wake lock, and with round_time 0
	 * also sends onCallFinish first. Any other code with round_time 0 may re-register and stores
	 * the code. Any other code with a nonzero round_time runs failure counting, retry and
	 * rescheduling, then broadcasts onRegStateChanged. For example, code 403 with round_time 3600
	 * increments mConsecutiveErrors and then broadcasts, unless it was the sixth failure in a row.
	 */
	@Override
	public void onRegStateChanged(int code, int round_time) {
		// This branch does not return, so after listeners hear onCallFinish the 498 block below
		// still runs and releases a held wake lock.
		if(code == 498 && round_time == 0){
        	Log.d(SipPhoneManager.TAG, "onCallFinish");
        	
	        // Catches any Exception, not just RemoteException, and calls finishBroadcast on that
	        // path as well so the broadcast is not left open.
	        try {
	            int N  = manager.mPhoneListeners.beginBroadcast();
	            for (int i = 0; i < N; i ++) {
	                manager.mPhoneListeners.getBroadcastItem(i).onCallFinish();
	            }
	            manager.mPhoneListeners.finishBroadcast();
	        } catch (Exception e){
	        	manager.mPhoneListeners.finishBroadcast();
	        	e.printStackTrace();
	        }
        }
		
		// 判断有来电
    	if(code == 498){
    		// The isHeld check keeps repeated 498/1 events from stacking acquisitions. The 60 000
    		// ms timeout (1000L*60) bounds the hold even if no 498/0 event follows.
    		if (round_time == 1 && manager.mIncomingCallWakeLock != null && !manager.mIncomingCallWakeLock.isHeld()) {
      		  	manager.mIncomingCallWakeLock.acquire(1000L*60);
    			JeLog.d(SipPhoneManager.TAG, "acquire WakeLock for incoming call");
    		}

    		// Releases only a lock that is currently held, so a 498/0 event with no earlier
    		// acquire does nothing here.
    		if (round_time == 0 && manager.mIncomingCallWakeLock != null && manager.mIncomingCallWakeLock.isHeld()) {
      			manager.mIncomingCallWakeLock.release();
    			JeLog.d(SipPhoneManager.TAG, "release WakeLock for incoming call");
      		}
    	} 

    	else {
    		// Reached for every code except 498.
    		JeLog.d(SipPhoneManager.TAG, "onRegStateChanged, sipCode " + code
    				+ "expiration " + round_time);
    		// With round_time 0, a new registration is requested only when both network checks
    		// pass. Nothing is counted or broadcast in this case.
    		if(round_time == 0) {
    			if(NetworkUtils.isNetworkAvailable(manager.mService)) {
    				if(PhoneUtils.isNetworkConnected(manager.mService)) {
    					manager.mNativeSipPhone.setRegistration(true);

    				}
    			}
    			// Stored so the 499 branch below can tell whether the previous status was 200.
    			manager.mStatusCode = code;
    		} else {
    			// Failure path: any code other than 200 with a nonzero round_time.
    			if(code != 200) {
    				// Reset to zero only by a 200 below, so failures accumulate across events
    				// until a success arrives.
    				manager.mConsecutiveErrors++;
    				// too many consecutive failures: reschedule and stop here
    				if(manager.mConsecutiveErrors >= 6) {
    					// Once the count reaches 6, every further failure lands here, because the
    					// counter is not reset. Example: counter 5 becomes 6, doSchedule runs, and
    					// the method returns without the 499 retry, the changeSipSBC attempt or
    					// the listener broadcast.
    					manager.mTimerReceiver.doSchedule();
    					manager.mStatusCode = code;
    					return;
    				}
    				
    				// Re-registers only when the stored status was 200. A first 499 after success
    				// retries, but it sets mStatusCode to 499, so a second 499 in a row does not
    				// retry. Returns before the broadcast.
    				if(code == 499) {
    					if(NetworkUtils.isNetworkAvailable(manager.mService)
    						&& manager.mStatusCode == 200) {
    						if(PhoneUtils.isNetworkConnected(manager.mService)) {
    							manager.mNativeSipPhone.setRegistration(true);
    						}
    					}
    					manager.mStatusCode = code;
    					return;
    				}

    				// With a call in progress, registration is left untouched. With no call, a
    				// connected network calls changeSipSBC, and any other case turns registration
    				// off.
    				if(manager.mCurrentCall == null) {
    					if(NetworkUtils.isNetworkAvailable(manager.mService)){
    						if(PhoneUtils.isNetworkConnected(manager.mService)) {
    							manager.mNativeSipPhone.changeSipSBC()	;
    						} else {
    							manager.mNativeSipPhone.setRegistration(false);
    						}
    					} else {
    						manager.mNativeSipPhone.setRegistration(false);
    					}	
    				}
    			} else {
	    			// A 200 reschedules the timer and clears the failure count, so the six-failure
	    			// limit starts again from zero.
	    			manager.mTimerReceiver.doSchedule();
	    			// registration succeeded, reschedule
	    			manager.mConsecutiveErrors = 0;
    			}
    			
    			// Reached by a 200 and by failures that did not return early. The finally block
    			// guarantees finishBroadcast even when a listener throws.
    			try {
    	    		int N = manager.mPhoneListeners.beginBroadcast();
    	    		for(int i = 0; i < N; i++) {
    	    			manager.mPhoneListeners.getBroadcastItem(i).onRegStateChanged(code);
    	    		}
    	    	} catch (RemoteException e) {
    	    		e.printStackTrace();
    	    	} finally {
    	    		manager.mPhoneListeners.finishBroadcast();
    	    	}
    			
    			
    			// Written after the broadcast. A 200 stored here is what lets a later 499 trigger
    			// re-registration.
    			manager.mStatusCode = code;
    		}
    	}
	}
	
	/**
	 * Outgoing call started: publishes the Android RINGING state with the native remote number,
	 * then forwards onCallOut. mCurrentCall is not touched here.
	 */
	@Override
	public void onCallOut(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCallOut cid:" + cid);

		try {
			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_RINGING,
					remote_tel);

			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onCallOut(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch (RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * Pure forwarding of the ringing event to every phone listener, with finishBroadcast on both
	 * paths.
	 */
	@Override
	public void onCalleeRinging(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCalleeRinging cid:" + cid);
		
		try {
			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++){
				manager.mPhoneListeners.getBroadcastItem(i).onCalleeRinging(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch (RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * The offline check runs for any cid, even one that is not the current call. The teardown then
	 * runs only for the current call.
	 */
	@Override
	public void onCalleeRejected(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCalleeRejected cid:" + cid);
		if (!PhoneUtils.isNetworkConnected(manager.mService)) {
			manager.mNativeSipPhone.setRegistration(false);
		}
		
		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			return ;
		}
		
		//end call	
		if (manager.mNativeSipPhone.getCallRole(cid) == PJSIP_ROLE.PJSIP_ROLE_UAS.ordinal()) {
			long calllogId = manager.mCurrentCall.getCallLogId();
			// The record is re-read after its type is set to 3, so the copy saved to
			// CallLogProvider carries the new type. The provider's returned index then becomes the
			// record's group id.
			CallLogManager.getInstance(manager.mService).updateCallType(calllogId, 3);
			
			SipCallLog log = CallLogManager.getInstance(manager.mService).getCallRecord(calllogId);
			if (log != null) {
				long index = CallLogProvider.getInstance(manager.mService).saveCallLog(log);
				CallLogManager.getInstance(manager.mService).updateGroupId(calllogId, index);
			}
		}

		try {
			// Cleared before anything that can throw, so the call is released even if a listener
			// raises RemoteException.
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			// The remote number comes from the native phone by cid, so it is still available after
			// mCurrentCall is cleared.
			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE,
					remote_tel);

			manager.stopRingAndVibrate();
			// Restores the receive level to 1.0. The other ending handlers do the same, undoing
			// any conference adjustment.
			manager.setConfAdjustRxLevel(1.0f);

			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onCalleeRejected(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch (RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * Same teardown as onCalleeRejected, but an answering-side record gets type 4 and the
	 * missed-call flag is raised. Listeners also receive the call role.
	 */
	@Override
	public void onCallerRequestTerminated(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCallerRequestTerminated cid:" + cid);

		if (!PhoneUtils.isNetworkConnected(manager.mService)) {
			manager.mNativeSipPhone.setRegistration(false);
		}

		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			return ;
		}

		if (manager.mNativeSipPhone.getCallRole(cid) == PJSIP_ROLE.PJSIP_ROLE_UAS.ordinal()) {
			long callLogId = manager.mCurrentCall.getCallLogId();
			CallLogManager.getInstance(manager.mService).updateCallType(callLogId, 4);
			SipCallLog log = CallLogManager.getInstance(manager.mService).getCallRecord(callLogId);
			if (log != null) {
				long index = CallLogProvider.getInstance(manager.mService).saveCallLog(log);
				CallLogManager.getInstance(manager.mService).updateGroupId(callLogId, index);
			}

			// Set only on the answering side, so an outgoing call that is terminated never raises
			// the missed-call flag.
			PreferenceStore.setShowMissedCall(manager.mService, true);
		}

		try {
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE,
					remote_tel);
			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);

			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				// getCallRole is queried again for each listener after mCurrentCall was cleared;
				// it reads from the native phone by cid.
				manager.mPhoneListeners.getBroadcastItem(i).onCallerRequestTerminated(cid,
						manager.mNativeSipPhone.getCallRole(cid));
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch(RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as onCallerRequestTerminated (type 4, missed-call flag), except the cid mismatch
	 * is logged inside an if/else instead of returning early. Listeners get only the cid.
	 */
	@Override
	public  void onCallerRequestTimeout(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCallerRequestTimeout cid:" + cid);
		if (!PhoneUtils.isNetworkConnected(manager.mService)) {
			manager.mNativeSipPhone.setRegistration(false);
		}

		if (manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			JeLog.d(SipPhoneManager.TAG, "(mCurrentCall == null || mCurrentCall.getCid() != cid)");
		} else {
			//end call
			if (manager.mNativeSipPhone.getCallRole(cid) == PJSIP_ROLE.PJSIP_ROLE_UAS.ordinal()) {
				long calllogId = manager.mCurrentCall.getCallLogId();
				CallLogManager.getInstance(manager.mService).updateCallType(calllogId, 4);
				SipCallLog log = CallLogManager.getInstance(manager.mService).getCallRecord(calllogId);
				if (log != null) {
					long index = CallLogProvider.getInstance(manager.mService).saveCallLog(log);
					CallLogManager.getInstance(manager.mService).updateGroupId(calllogId, index);
				}

				PreferenceStore.setShowMissedCall(manager.mService, true);
			}

			try{
				manager.mCurrentCall = null;
				manager.mCallerInfo = null;

				String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
				manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE,
						remote_tel);

				manager.stopRingAndVibrate();
				manager.setConfAdjustRxLevel(1.0f);

				int N = manager.mPhoneListeners.beginBroadcast();
				for(int i = 0; i < N; i ++) {
					manager.mPhoneListeners.getBroadcastItem(i).onCallerRequestTimeout(cid);
				}
				manager.mPhoneListeners.finishBroadcast();
			} catch(RemoteException e) {
				manager.mPhoneListeners.finishBroadcast();
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Teardown without any call-log update: clear the call, publish IDLE, stop ringing, reset the
	 * receive level, notify listeners.
	 */
	@Override
	public void onCalleeTemporarilyUnavailable(int cid) {
		JeLog.d(SipPhoneManager.TAG, "OnCalleeTemporarilyUnavailable cid:" + cid);
		
		if(!PhoneUtils.isNetworkConnected(manager.mService)) {
			manager.mNativeSipPhone.setRegistration(false);
		}

		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			return ;
		}

		//end call
		try{
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE,
					remote_tel);

			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);

			int N = manager.mPhoneListeners.beginBroadcast();
			for(int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onCalleeTemporarilyUnavailable(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch(RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * The checks run in order. An active GSM call rejects with 1, and a different current cid
	 * rejects with 3. Otherwise this call becomes mCurrentCall. A repeat event for the same cid as
	 * the current call reaches the last branch and replaces mCurrentCall with a fresh object.
	 */
	@Override
	public void onIncomingCall(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onIncomingCall cid:" + cid + " mCurrentCall is null " + (manager.mCurrentCall == null));
		
		// The system call state is fetched only for this log line; the decision below uses
		// mIsGSMCall alone.
		JeLog.i(SipPhoneManager.TAG, "mIsGSMCall: " + manager.mIsGSMCall + " &system gsm call state: " + ((TelephonyManager) manager.mService.getSystemService(Context.TELEPHONY_SERVICE)).getCallState());
		try {
			if(manager.mIsGSMCall) {
				JeLog.d(SipPhoneManager.TAG, "isGSMInCall rejectCall incoming call");
				manager.mNativeSipPhone.rejectCall2(cid, 1);
			} 
			else if(manager.mCurrentCall != null && manager.mCurrentCall.getCid() != cid )  {
				JeLog.d(SipPhoneManager.TAG, "rejectCall other incoming call mCurrentCall.getCid " + manager.mCurrentCall.getCid() + " cid " + cid);
				manager.mNativeSipPhone.rejectCall2(cid, 3);
			}
			else { 
				// A refused focus request is only logged; mHasAudioFocus is set to true either
				// way.
				if(manager.mAudioManager.requestAudioFocus(manager.afChangeListener,
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					JeLog.d(SipPhoneManager.TAG, "requestAudioFocus fail..");
				}
				manager.mHasAudioFocus = true;
				// Type 0 marks a plain call; the conference paths below use type 1.
				manager.mCurrentCall = new SipPhoneCall(cid, 0);
				manager.mCurrentCall.setFrStr(manager.mNativeSipPhone.getRemoteTel(cid));
				manager.mCurrentCall.setToStr(manager.mNativeSipPhone.getLocalTel(cid));
				JeLog.d(SipPhoneManager.TAG, "toStr:" + manager.mCurrentCall.getToStr() + "" +	"fromStr:" + manager.mCurrentCall.getFrStr());
				String callRemoteNum = PhoneUtils.extractUserPart(manager.mNativeSipPhone.getRemoteTel(cid));
				String callLocalNum = PhoneUtils.extractUserPart(manager.mNativeSipPhone.getLocalTel(cid));
				// The contact name is looked up for the remote number but compared with the local
				// number on the next line.
				String displayNameLocal = PhoneUtils.getContactName(manager.mService, callRemoteNum);	
				JeLog.d(SipPhoneManager.TAG, "callRemoteNum:" + callRemoteNum + "" + "callLocalNum:" + callLocalNum);
				// Call-log insertion, the incoming-call screen and ringing all happen only when
				// this name differs from the local user part. When they are equal, mCurrentCall
				// stays set but nothing is shown or rung.
				if (!displayNameLocal.equals(callLocalNum)) {
					String callRemoteJid = VcardHelper.getInstance(manager.mService).getJidByNumber(manager.mService, callRemoteNum);
					// Fallback for an unknown jid. Only digits-only numbers of at most 7
					// characters trigger getTempVcard: "12345" qualifies, while "123456789012" (12
					// digits) does not and keeps the empty jid.
					if(TextUtils.isEmpty(callRemoteJid) && ChatHelper.isDigitsOnly(callRemoteNum)) {
						if (callRemoteNum.length() <= 7) {
							JeLog.d(SipPhoneManager.TAG, "onIncomingCall getTempVcard");
							((CoreService) manager.mService).vcardManager.getTempVcard(new JeMap(callRemoteNum), true, "");
							// Looked up again after getTempVcard; the result may still be empty,
							// and it is stored as is.
							callRemoteJid = VcardHelper.getInstance(manager.mService).getJidByNumber(manager.mService, callRemoteNum);
						}
					}
					
					// The displayed name falls back to the raw number when the jid has no
					// nickname.
					String remoteNameStr = VcardHelper.getInstance(manager.mService).getNickName(callRemoteJid);
					if (TextUtils.isEmpty(remoteNameStr)) {
						remoteNameStr = callRemoteNum;
					}
					
					// callLogId stays -1 only if insertion is skipped. Here insertCallRecord's
					// result always overwrites it before it is stored on the call.
					long callLogAdded = 0;
					long callLogId = -1;
					Date today = new Date();
					long callTime = today.getTime();
					JeLog.d(SipPhoneManager.TAG, "incoming call time " + callTime);
					
					//incoming callLog
					SipCallLog incomingCallLog = new SipCallLog();
					// Inserted with type 2. The connected and ending handlers later change it to 3
					// or 4 through the id kept on mCurrentCall.
					incomingCallLog.setType(2);
					incomingCallLog.setCallNum(callRemoteNum);
					incomingCallLog.setPrefixNum(callRemoteNum);
					incomingCallLog.setCallJid(callRemoteJid);
					incomingCallLog.setCallName(remoteNameStr);
					incomingCallLog.setCallAvatarId("");
					// The call date is stored as epoch milliseconds in string form.
					incomingCallLog.setCallDate(String.valueOf(callTime));
					String numberType = VcardHelper.getInstance(manager.mService).getPhoneType(manager.mService, incomingCallLog.getCallNum());	
					incomingCallLog.setNumType(numberType);
					// The second argument -1 is passed through to CallLogManager; the returned
					// value is used as the record id.
					callLogAdded = CallLogManager.getInstance(manager.mService).insertCallRecord(incomingCallLog, -1);
					callLogId = callLogAdded;
					manager.mCurrentCall.setCallLogId(callLogId);					
					
					// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
					// The call-log id is passed as a String extra.
					Intent i = new Intent(manager.mService, IncomingCallActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("cid", cid);
					i.putExtra("calllog_id", String.valueOf(callLogId));
					i.putExtra("name", remoteNameStr);
					i.putExtra("number", callRemoteNum);
					i.putExtra("participant", incomingCallLog.getCallJid());
					manager.mService.startActivity(i);
					// Ringing starts right after the activity launch request, on the same thread.
					manager.startRingAndVibrate();
				}					
			}
			
		} catch (Exception e) {
			// Any exception in the branch is logged and swallowed; fields already assigned before
			// it, such as mCurrentCall, keep their values.
			e.printStackTrace();
			JeLog.d(SipPhoneManager.TAG, "onIncomingCall Exception");
		}
	}
	
	/**
	 * A null ext, or one without "meet", is handled as a plain call by onIncomingCall. A "meet"
	 * ext goes through these checks in order: a connection that exists but is down, an active GSM
	 * call, a return from a conference that is not a rejoin, and a different current call. Only
	 * when none applies is the conference joined.
	 */
	@Override
	public void onIncomingCallWithExt(int cid, String calljidext) {
		JeLog.d(SipPhoneManager.TAG, "[Conference Log] onIncomingCallWithExt ext " + calljidext + " cid " + cid);
		
		if ((calljidext != null && calljidext.contains("meet"))) {
			try {
				// A null mConnection skips this check and falls through to the other tests. A
				// disconnected one hands the call to onIncomingCall.
				if (manager.mConnection != null && !manager.mConnection.isConnected()) {
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] mConnection is not connectd rejectCall incoming call");
					onIncomingCall(cid);
				}
				else if (manager.mIsGSMCall) {
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] isGSMInCall rejectCall incoming call");
					manager.mNativeSipPhone.rejectCall2(cid, 1);
				}
				else if (ConferenceManager.isBackFromConf && !manager.mIsReJoinConf) {
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] isBackFromConf rejectCall incoming call");
					manager.mNativeSipPhone.rejectCall2(cid, 1);
				} else if (manager.mCurrentCall != null && manager.mCurrentCall.getCid() != cid) {
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] rejectCall other incoming call mCurrentCall.getCid " + manager.mCurrentCall.getCid() + " cid " + cid);
					manager.mNativeSipPhone.rejectCall2(cid, 3);
					// Each conference listener gets its own try and a null check, so one failing
					// listener does not stop the others.
					int N = manager.mConferenceCallListeners.beginBroadcast();
					for (int i = 0; i < N; i++) {
						IConferenceCallListener listener = manager.mConferenceCallListeners.getBroadcastItem(i);
						if (listener != null) {
							try {
								listener.onConferenceReject();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					manager.mConferenceCallListeners.finishBroadcast();
				} else {
					if (manager.mAudioManager.requestAudioFocus(manager.afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						JeLog.d(SipPhoneManager.TAG, "requestAudioFocus fail..");
					}
					manager.mHasAudioFocus = true;

					// An existing call object is reused and switched to type 1 with the new cid,
					// rather than replaced.
					if (manager.mCurrentCall == null) {
						manager.mCurrentCall = new SipPhoneCall(cid, 1);
					} else {
						manager.mCurrentCall.setCid(cid);
						manager.mCurrentCall.setCallType(1);
					}
					manager.mCurrentCall.setFrStr(manager.mNativeSipPhone.getRemoteTel(cid));
					manager.mCurrentCall.setToStr(manager.mNativeSipPhone.getLocalTel(cid));
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] toStr:" + manager.mCurrentCall.getToStr() + "" + "fromStr:" + manager.mCurrentCall.getFrStr());
					String callRemoteNum = PhoneUtils.extractUserPart(manager.mNativeSipPhone.getRemoteTel(cid));
					String callLocalNum = PhoneUtils.extractUserPart(manager.mNativeSipPhone.getLocalTel(cid));
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] before replace, callRemoteNum:" + callRemoteNum + "" + "callLocalNum:" + callLocalNum);
					// The stored SIP account is compared with the remote number below to decide
					// setVersion here and the isChairMan extra later.
					String ntxUser = PreferenceStore.getSipAccount(manager.mService);
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] after replace, callLocalNum:" + callLocalNum + " NtxUser " + ntxUser);
					String strConf = calljidext;
					// Takes the text after the first "=" of the first comma-separated segment that
					// contains "meet". Example: "a=1,meet=5001" gives sipAccount "5001". With no
					// matching segment, sipAccount stays "".
					String[] values = strConf.split(",");
					String sipAccount = "";
					if (values != null && values.length > 0) {
						for (int i = 0; i < values.length; i++) {
							if (values[i].contains("meet") && values[i].split("=").length > 1) {
								sipAccount = values[i].split("=")[1];
								break;
							}
						}
					}
					// A null property ends the branch without any UI or ringing, though
					// mCurrentCall and audio focus were already set above.
					ConferenceProperty property = ((CoreService) manager.mService).conferenceManager.getConfMembers("0", sipAccount, 0);
					// setVersion also runs unconditionally further down when the property is
					// present.
					if (callRemoteNum.equals(ntxUser) && property != null) {
						JeLog.d(SipPhoneManager.TAG, "setVersion");
						((CoreService) manager.mService).conferenceManager.setVersion(property.getVersion());
					}
					JeLog.d(SipPhoneManager.TAG, "[Conference Log] property is null " + (property == null) + " sipAccount " + sipAccount);
					if (property != null) {
						// Fills a missing chairman name from a nickname lookup by the chairman's
						// number.
						if (TextUtils.isEmpty(property.getChairMan())) {
							String chairManName = VcardHelper.getInstance(manager.mService).getNickNameByNumber(property.getChairManNum(), manager.mService);
							property.setChairMan(chairManName);
						}

						Conference conference = new Conference();
						// The current milliseconds as a string, with the conference serial
						// appended. If getTime gave 5000 and the serial were "77", the result
						// would be "500077".
						String conferenceSN = String.valueOf(new Date().getTime()) + property.getConfSerial();
						conference.setConfTitle(property.getConfTitle());
						conference.setStartTime(String.valueOf(new Date().getTime()));
						conference.setChairMan(property.getChairMan());
						conference.setConfSerial(property.getConfSerial());
						conference.setLocalConfSerial(conferenceSN);
						// A status of 0 becomes 2 and any other value is kept, for both the
						// Conference and the property.
						conference.setStatus(property.getStatus() == 0 ? 2 : property.getStatus());
						conference.setConfId(property.getConfId());
						conference.setConfWireNumber(property.getConfWireNum());
						property.setLocalConfSerial(conferenceSN);
						property.setStartNowTime(conference.getStartTime());
						property.setStatus(property.getStatus() == 0 ? 2 : property.getStatus());
						((CoreService) manager.mService).conferenceManager.clearMembersList();
						((CoreService) manager.mService).conferenceManager.setConfSN(property.getConfSerial());
						((CoreService) manager.mService).conferenceManager.setVersion(property.getVersion());
						// Normalizes each member before the list is copied into the conference
						// manager's member list, which was just cleared.
						for (ConfMemberInfo info : property.getListMemberInfo()) {
							String jid = info.getJid();
							// Members without a jid get an "OutPhone_" jid built from the stored
							// outline phone id.
							if (TextUtils.isEmpty(jid)) {
								jid = "OutPhone_" + PreferenceStore.getOutlinePhoneId(manager.mService);
							}
							info.setJid(jid);
							// Copies status, role and member id onto the member's phone object so
							// both carry the same values.
							info.getPhone().setStatus(info.getStatus());
							info.getPhone().setRole(info.getRole());
							info.getPhone().setMemberId(info.getMemberId());
							
							// Replaces a null or empty name with "".
							if(TextUtils.isEmpty(info.getName())) {
								info.setName("");
							}
							
							// Role 2 supplies the chairman name shown on the Conference; if
							// several members have role 2, the last one wins.
							if (info.getRole() == 2) {
								conference.setChairManName(info.getName());
							}
						}
						((CoreService) manager.mService).conferenceManager.setConfId(conference.getConfId());
						((CoreService) manager.mService).conferenceManager.getMembersList().addAll(property.getListMemberInfo());

						// A rejoin clears the flag and tells conference listeners
						// onConferenceCall(cid, 0) instead of opening a screen.
						if (manager.mIsReJoinConf) {
							manager.mIsReJoinConf = false;
							int N = manager.mConferenceCallListeners.beginBroadcast();
							for (int i = 0; i < N; i++) {
								IConferenceCallListener listener = manager.mConferenceCallListeners.getBroadcastItem(i);
								if (listener != null) {
									try {
										listener.onConferenceCall(cid, 0);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
							manager.mConferenceCallListeners.finishBroadcast();
						} else {
							Intent intent = new Intent(manager.mService, ConfCallActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("cid", cid);
							intent.putExtra("conference", conference);
							intent.putExtra("sipAccount", sipAccount);
							intent.putExtra("isChairMan", callRemoteNum.equals(ntxUser));
							// The launch is posted to the main looper, but ringing starts right
							// away on the calling thread, so it can begin before the screen
							// appears.
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									manager.mService.startActivity(intent);
								}
							});
							manager.startRingAndVibrate();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				JeLog.stackTrace(SipPhoneManager.TAG, e);
			}
		} else {
			onIncomingCall(cid);
		}
	}
	
	/**
	 * Acts only when a current call exists. A differing cid is adopted rather than ignored, so
	 * later handlers match on the new cid.
	 */
	@Override
	public void onCallConnected(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCallConnected cid:" + cid);
		if(manager.mCurrentCall != null) {
			if(manager.mCurrentCall.getCid() != cid) {
				JeLog.d(SipPhoneManager.TAG, "onCallConnected cid:" + cid + " mCurrentCall.getCid " + manager.mCurrentCall.getCid() + " reset cid");
				manager.mCurrentCall.setCid(cid);
			}
			
			Log.d(SipPhoneManager.TAG, "onCallConnected from " + manager.mCurrentCall.getFrStr() + " to " + manager.mCurrentCall.getToStr()
					+ " CallRole " + manager.mNativeSipPhone.getCallRole(cid));
			// When from and to strings are equal, the call-log update and the vibration are both
			// skipped.
			if (!manager.mCurrentCall.getToStr().equals(manager.mCurrentCall.getFrStr())) {
				// Answering side: the record gets type 3 and is copied to CallLogProvider, the
				// same sequence as in onCalleeRejected.
				if(manager.mNativeSipPhone.getCallRole(cid) == PJSIP_ROLE.PJSIP_ROLE_UAS.ordinal()) {
					long calllogId = manager.mCurrentCall.getCallLogId();
					CallLogManager.getInstance(manager.mService).updateCallType(calllogId, 3);
					SipCallLog log = CallLogManager.getInstance(manager.mService).getCallRecord(calllogId);
					if (log != null) {
						long index = CallLogProvider.getInstance(manager.mService).saveCallLog(log);
						CallLogManager.getInstance(manager.mService).updateGroupId(calllogId, index);
					}
				} 
				
				// Only the calling side (UAC) vibrates on connect.
				if(manager.mNativeSipPhone.getCallRole(cid) == PJSIP_ROLE.PJSIP_ROLE_UAC.ordinal()) {
					manager.vibrate();
				}
			}

			try {
				String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
				manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_OFFHOOK, remote_tel);

				manager.stopRingAndVibrate();

				int N = manager.mPhoneListeners.beginBroadcast();
				for (int i = 0; i < N; i ++) {
					// Listeners receive the call-log id kept on mCurrentCall.
					manager.mPhoneListeners.getBroadcastItem(i).onCallConnected(cid, manager.mCurrentCall.getCallLogId());
				}
				manager.mPhoneListeners.finishBroadcast();
			} catch (RemoteException e) {
				manager.mPhoneListeners.finishBroadcast();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ignores an empty ext. Any other ext marks the current call as type 1, even without "meet",
	 * then loads the conference and opens ConfOperationActivity. No call-state broadcast or
	 * phone-listener event is sent here.
	 */
	@Override
	public void onCallConnectedWithExt(int cid, String ext) {
		JeLog.d(SipPhoneManager.TAG, "onCallConnectedWithExt, cid: " + cid + ", ext: " + ext);
		if (TextUtils.isEmpty(ext)) {
			return;
		}
		
		if (manager.mCurrentCall == null) {
			manager.mCurrentCall = new SipPhoneCall(cid, 1);
		} else {
			manager.mCurrentCall.setCid(cid);
			manager.mCurrentCall.setCallType(1);
		}
		try {
			String confId = "";
			// The conference id is the second "~" piece of a "meet" ext, e.g. "meet~42" gives
			// "42". Otherwise it stays "".
			if (ext.contains("meet") && ext.split("~").length > 1) {
				confId = ext.split("~")[1];	
			}
			ConferenceProperty property = ((CoreService) manager.mService).conferenceManager.getConfMembers(confId, "", 0);
			if (property != null) {
				if (TextUtils.isEmpty(property.getChairMan())) {
					String chairManName = VcardHelper.getInstance(manager.mService).getNickNameByNumber(property.getChairManNum(), manager.mService);
					property.setChairMan(chairManName);
				}
				
				Conference conference = new Conference();
				String conferenceSN = String.valueOf(new Date().getTime()) + property.getConfSerial();
				conference.setConfTitle(property.getConfTitle());
				conference.setStartTime(String.valueOf(new Date().getTime()));
				conference.setChairMan(property.getChairMan());
				conference.setConfSerial(property.getConfSerial());
				conference.setLocalConfSerial(conferenceSN);
				conference.setStatus(property.getStatus() == 0 ? 2 : property.getStatus());
				conference.setConfId(property.getConfId());
				conference.setConfWireNumber(property.getConfWireNum());
				property.setLocalConfSerial(conferenceSN);
				property.setStartNowTime(conference.getStartTime());
				property.setStatus(property.getStatus() == 0 ? 2 : property.getStatus() );
				((CoreService) manager.mService).conferenceManager.clearMembersList();
				((CoreService) manager.mService).conferenceManager.setConfSN(property.getConfSerial());
				((CoreService) manager.mService).conferenceManager.setVersion(property.getVersion());
				for (ConfMemberInfo info : property.getListMemberInfo()) {
					String jid = info.getJid();
					if (TextUtils.isEmpty(jid)) {
						jid = "OutPhone_" + PreferenceStore.getOutlinePhoneId(manager.mService);
					}
					info.setJid(jid);
					info.getPhone().setStatus(info.getStatus());
					info.getPhone().setRole(info.getRole());
					info.getPhone().setMemberId(info.getMemberId());
					
					if(TextUtils.isEmpty(info.getName())) {
						info.setName("");
					}
					
					if (info.getRole() == 2) {
						conference.setChairManName(info.getName());
					}
				}
				((CoreService) manager.mService).conferenceManager.setConfId(conference.getConfId());
				((CoreService) manager.mService).conferenceManager.getMembersList().addAll(property.getListMemberInfo());

				// view_flag 4 and isFromConfList false are fixed values passed to the conference
				// screen.
				Intent intent = new Intent(manager.mService, ConfOperationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("view_flag", 4);
				intent.putExtra("conf_serial", property.getConfSerial());
				intent.putExtra("conf_id", property.getConfId());
				intent.putExtra("conference", conference);
				intent.putExtra("isFromConfList", false);
				manager.mService.startActivity(intent);
			}

		}  catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Hold events are accepted and ignored.
	 */
	@Override
	public void onHolding(int cid) {
	}
	
	/**
	 * Like the other ending handlers, except it calls starRingTone(false, "didi.mp3") where they
	 * call stopRingAndVibrate.
	 */
	@Override
	public void onCallEnd(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCallEnd cid:" + cid);
		
		if (!PhoneUtils.isNetworkConnected(manager.mService)) {
			manager.mNativeSipPhone.setRegistration(false);
		}
		
		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			return ;
		}
		
		try{
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			manager.starRingTone(false, "didi.mp3");
			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, remote_tel); 
			manager.setConfAdjustRxLevel(1.0f);
			int N = manager.mPhoneListeners.beginBroadcast();
			for(int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onCallEnd(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch(RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * Same teardown as onCalleeTemporarilyUnavailable, with the onCallDisconnElse event forwarded.
	 */
	@Override
	public void onCallDisconnElse(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onCallDisconnElse cid:" + cid);
		
		if(!PhoneUtils.isNetworkConnected(manager.mService)) {
			manager.mNativeSipPhone.setRegistration(false);
		}

		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			return ;
		}

		try{
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, remote_tel);
			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);
			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onCallDisconnElse(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch(RemoteException e) {
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no offline check, and a cid mismatch is only logged. The teardown runs for any cid,
	 * so a failure on any call clears the current call.
	 */
	@Override
	public void onAnswerFail(int cid) {
		JeLog.d(SipPhoneManager.TAG, "onAnswerFail cid:" + cid);
		
		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			JeLog.d(SipPhoneManager.TAG, "onAnswerFail return directly");
		}

		try {   
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;
			
			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, remote_tel);
			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);
			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onAnswerFail(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch(RemoteException e){
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * The last status code is read before teardown. The teardown runs even on a cid mismatch, and
	 * listeners are told onHangupFail.
	 */
	@Override
	public void onHangup(int cid) {
		int last_call_status = manager.mNativeSipPhone.getLastCallStatusCode();
		
		JeLog.d(SipPhoneManager.TAG, "onHangup cid:" + cid + " mCurrentCall is " + (manager.mCurrentCall == null ? "null" : manager.mCurrentCall.getCid()) + 
				" last_call_status " + last_call_status);
		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			JeLog.d(SipPhoneManager.TAG, "onHangupFail not return directly");
		}

		try{   
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, remote_tel);
			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);
			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onHangupFail(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
			
			JeLog.d(SipPhoneManager.TAG, "onHangupFail, last_call_status:" + last_call_status);
			// on 401 re-register
			if (last_call_status == 401) {
				if(PhoneUtils.isNetworkConnected(manager.mService) ) {
					JeLog.e(SipPhoneManager.TAG, "pjsip 401 error, and will re-registration!");

					manager.setRegistration(true);
				}
			}
		} catch(RemoteException e){
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * Code 410 returns before any state change. Code 400 posts a Toast on the main looper, because
	 * a Toast must be created on a looper thread, and then continues into the normal teardown.
	 */
	@Override
	public void onHangupFail(int cid, int code) {
		int last_call_status = manager.mNativeSipPhone.getLastCallStatusCode();
		
		JeLog.d(SipPhoneManager.TAG, "onHangupFail cid:" + cid + " mCurrentCall is " + (manager.mCurrentCall == null ? "null" : manager.mCurrentCall.getCid()) + 
				" last_call_status " + last_call_status);
		if (code == 410) {
			JeLog.d(SipPhoneManager.TAG, "onHangupFail return last_call_status 410");
			return;
		}

		if (code == 400) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(manager.mService, manager.mService.getString(R.string.pjsip_invalid_to_id), Toast.LENGTH_SHORT).show();
				}
			});
		}

		try{   
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, remote_tel);
			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);
			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onHangupFail(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
			
			JeLog.d(SipPhoneManager.TAG, "onHangupFail, last_call_status:" + last_call_status);
			// on 401 re-register
			if (last_call_status == 401) {
				if (PhoneUtils.isNetworkConnected(manager.mService)) {
					JeLog.e(SipPhoneManager.TAG, "pjsip 401 error, and will re-registration!");

					manager.setRegistration(true);
				}
			}
		} catch(RemoteException e){
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
	
	/**
	 * Remote video events are accepted and ignored.
	 */
	@Override
	public void onRemoteVideo(int cid) {
	}
	
	/**
	 * Forwards the file-playback completion for the cid to every phone listener.
	 */
	@Override
	public void onPlayFileDone(int cid){
		try {   
			int num = manager.mPhoneListeners.beginBroadcast();
			for(int i = 0; i < num; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onPlayFileDone(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
		} catch(RemoteException e) {  
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace(); 
		}  
	}

	/**
	 * Same body as onHangup: unconditional teardown, onHangupFail to listeners, and
	 * re-registration after a 401 when connected.
	 */
	@Override
	public void onHangupFail2(int cid) {
		int last_call_status = manager.mNativeSipPhone.getLastCallStatusCode();
		
		JeLog.d(SipPhoneManager.TAG, "onHangupFail2 cid:" + cid + " mCurrentCall is " + (manager.mCurrentCall == null ? "null" : manager.mCurrentCall.getCid()) + 
				" last_call_status " + last_call_status);
		
		if(manager.mCurrentCall == null || manager.mCurrentCall.getCid() != cid) {
			JeLog.d(SipPhoneManager.TAG, "onHangupFail not return directly");
		}

		try{   
			manager.mCurrentCall = null;
			manager.mCallerInfo = null;

			String remote_tel = manager.mNativeSipPhone.getRemoteTel(cid);
			manager.broadcastAndroidCallState(TelephonyManager.EXTRA_STATE_IDLE, remote_tel);
			manager.stopRingAndVibrate();
			manager.setConfAdjustRxLevel(1.0f);
			int N = manager.mPhoneListeners.beginBroadcast();
			for (int i = 0; i < N; i ++) {
				manager.mPhoneListeners.getBroadcastItem(i).onHangupFail(cid);
			}
			manager.mPhoneListeners.finishBroadcast();
			
			JeLog.d(SipPhoneManager.TAG, "onHangupFail, last_call_status:" + last_call_status);
			// on 401 re-register
			if (last_call_status == 401) {
				if(PhoneUtils.isNetworkConnected(manager.mService) ) {
					JeLog.e(SipPhoneManager.TAG, "pjsip 401 error, and will re-registration!");

					manager.setRegistration(true);
				}
			}
		} catch(RemoteException e){
			manager.mPhoneListeners.finishBroadcast();
			e.printStackTrace();
		}
	}
}
