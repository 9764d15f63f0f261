package com.renlelia.qixin.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.renlelia.qixin.service.CallerInfo;
import com.renlelia.qixin.service.SipCallLog;
import com.renlelia.qixin.service.SipPhoneCall;

import java.util.List;

/**
 * Binder stub of the SIP phone service interface.
 */

public abstract class ISipPhoneManager$Stub extends Binder implements
		ISipPhoneManager {

	/**
	 * Each code is FIRST_CALL_TRANSACTION plus a fixed offset, shared by proxy and stub. A client
	 * and service built with different numbering would run the wrong method, so a new call takes a
	 * new offset at the end instead of shifting existing ones.
	 */
	static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;

	static final int TRANSACTION_isInited = IBinder.FIRST_CALL_TRANSACTION + 1;

	static final int TRANSACTION_setCurrentCall = IBinder.FIRST_CALL_TRANSACTION + 2;

	static final int TRANSACTION_getCurrentCall = IBinder.FIRST_CALL_TRANSACTION + 3;

	static final int TRANSACTION_isCalling = IBinder.FIRST_CALL_TRANSACTION + 4;

	static final int TRANSACTION_getRegStateCode = IBinder.FIRST_CALL_TRANSACTION + 5;

	static final int TRANSACTION_makeCall = IBinder.FIRST_CALL_TRANSACTION + 6;

	static final int TRANSACTION_answerCall = IBinder.FIRST_CALL_TRANSACTION + 7;

	static final int TRANSACTION_rejectCall = IBinder.FIRST_CALL_TRANSACTION + 8;

	static final int TRANSACTION_hangupCall = IBinder.FIRST_CALL_TRANSACTION + 9;

	static final int TRANSACTION_holdCall = IBinder.FIRST_CALL_TRANSACTION + 10;

	static final int TRANSACTION_unHoldCall = IBinder.FIRST_CALL_TRANSACTION + 11;

	static final int TRANSACTION_blindXfer = IBinder.FIRST_CALL_TRANSACTION + 12;

	static final int TRANSACTION_consultXfer = IBinder.FIRST_CALL_TRANSACTION + 13;

	static final int TRANSACTION_sendDtmf = IBinder.FIRST_CALL_TRANSACTION + 14;

	static final int TRANSACTION_playFile = IBinder.FIRST_CALL_TRANSACTION + 15;

	static final int TRANSACTION_getCallLogs = IBinder.FIRST_CALL_TRANSACTION + 16;

	static final int TRANSACTION_addPhoneListener = IBinder.FIRST_CALL_TRANSACTION + 17;

	static final int TRANSACTION_removePhoneListener = IBinder.FIRST_CALL_TRANSACTION + 18;
	
	static final int TRANSACTION_removeCallLogsListener =IBinder.FIRST_CALL_TRANSACTION + 19;
	
	static final int TRANSACTION_addCallLogsListener = IBinder.FIRST_CALL_TRANSACTION + 20;

    static final int TRANSACTION_removeConferenceCallListener =IBinder.FIRST_CALL_TRANSACTION + 21;
    
    static final int TRANSACTION_addConferenceCallListener = IBinder.FIRST_CALL_TRANSACTION + 22;

    static final int TRANSACTION_getPhoneCall = IBinder.FIRST_CALL_TRANSACTION + 23;
    
    static final int TRANSACTION_deleteCallLog = IBinder.FIRST_CALL_TRANSACTION + 24;
    
    static final int TRANSACTION_deleteAllCallLog = IBinder.FIRST_CALL_TRANSACTION + 25;
    
    static final int TRANSACTION_getPrivacySipConfig = IBinder.FIRST_CALL_TRANSACTION + 26;
    
    static final int TRANSACTION_setConfAdjustTxLevel = IBinder.FIRST_CALL_TRANSACTION + 27;
    
    static final int TRANSACTION_setConfAdjustRxLevel = IBinder.FIRST_CALL_TRANSACTION + 28;
    
    static final int TRANSACTION_setSpeakerMode = IBinder.FIRST_CALL_TRANSACTION + 29;
    
    static final int TRANSACTION_stopRingAndVibrate = IBinder.FIRST_CALL_TRANSACTION + 30;
    
    static final int TRANSACTION_startRingAndVibrate = IBinder.FIRST_CALL_TRANSACTION + 31;
    
    static final int TRANSACTION_setRegistration = IBinder.FIRST_CALL_TRANSACTION + 32;
    
    static final int TRANSACTION_restartPJSIP = IBinder.FIRST_CALL_TRANSACTION + 33;
    
    static final int TRANSACTION_turnOnSoftphoneIn3G = IBinder.FIRST_CALL_TRANSACTION + 34;
    
    static final int TRANSACTION_turnOffSoftphoneIn3G = IBinder.FIRST_CALL_TRANSACTION + 35;
    
    static final int TRANSACTION_setBeginConf = IBinder.FIRST_CALL_TRANSACTION + 36;
    
    static final int TRANSACTION_setReJionConf = IBinder.FIRST_CALL_TRANSACTION + 37;
    
    static final int TRANSACTION_setCallerInfo = IBinder.FIRST_CALL_TRANSACTION + 38;
    
    static final int TRANSACTION_getCallerInfo = IBinder.FIRST_CALL_TRANSACTION + 39;
    
    static final int TRANSACTION_removeNetworkChangedListener = IBinder.FIRST_CALL_TRANSACTION + 40;
    
    static final int TRANSACTION_addNetworkChangedListener = IBinder.FIRST_CALL_TRANSACTION + 41;
    
	/**
	 * Written as the interface token by every proxy call and checked by enforceInterface. It must
	 * stay identical to the literal in ISipPhoneManager$Stub$Proxy.
	 */
	private static final String DESCRIPTOR = "com.renlelia.qixin.service.aidl.ISipPhoneManager";

	public ISipPhoneManager$Stub() {
		// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds it
		// when client and service share a process.
		this.attachInterface(this, DESCRIPTOR);
	}

	// Cast an IBinder object into an ISipPhoneManager interface, generating a
	// proxy if needed.
	public static ISipPhoneManager asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// In the same-process case the service object is returned directly, and calls skip
		// parceling.
		if (iin != null && iin instanceof ISipPhoneManager) {
			return ((ISipPhoneManager) iin);
		}
		// Any other binder is wrapped in a proxy. Whether the remote side really implements this
		// interface is checked only when the first call's token is enforced.
		return new ISipPhoneManager$Stub$Proxy(obj);
	}
	
	/**
	 * Dispatches an incoming transaction by code. For remote callers this runs on a binder thread,
	 * so implementations can be entered from several threads at once.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Answers the framework's descriptor query without an interface check.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_init: {
			// Throws SecurityException when the caller's token differs from DESCRIPTOR, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			String thirdUserId = data.readString();
			init(thirdUserId);
			// The no-exception header must come before any result, because the proxy calls
			// readException before reading values.
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isInited: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isInited();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_setCurrentCall: {
			data.enforceInterface(DESCRIPTOR);
			setCurrentCall();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getCurrentCall: {
			data.enforceInterface(DESCRIPTOR);
			SipPhoneCall _result = this.getCurrentCall();
			reply.writeNoException();
			// Nullable result: 1 plus the object, or 0 alone. The proxy reads the flag first.
			if (_result != null) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, not an
				// argument.
				_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_isCalling: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = this.isCalling();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_getRegStateCode: {
			data.enforceInterface(DESCRIPTOR);
			int stateCode = this.getRegStateCode();
			reply.writeNoException();
			reply.writeInt(stateCode);
			return true;
		}
		case TRANSACTION_makeCall: {
			data.enforceInterface(DESCRIPTOR);
			// Read back in the order the proxy wrote them; reading one field out of order shifts
			// every later value.
			String manager = data.readString();
			String friendName = data.readString();
			String dialText = data.readString();
			String account = data.readString();
			String keevinInfo = data.readString();
			boolean result = this.makeCall(manager, friendName, dialText,
			        account, keevinInfo);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_answerCall: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			boolean result = this.answerCall(acctId);
			
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_rejectCall: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			int statusCode = data.readInt();
			boolean result = this.rejectCall(acctId, statusCode);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_hangupCall: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			boolean result = this.hangupCall(acctId);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_holdCall: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			boolean result = this.holdCall(acctId);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_unHoldCall: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			boolean result = this.unHoldCall(acctId);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_blindXfer: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			String xferTo = data.readString();
			boolean result = this.blindXfer(acctId, xferTo);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_consultXfer: {
			data.enforceInterface(DESCRIPTOR);
			int srckeevinId = data.readInt();
			int destkeevinId = data.readInt();
			boolean result = this.consultXfer(srckeevinId, destkeevinId);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_sendDtmf: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			String msg = data.readString();
			boolean result = this.sendDtmf(acctId, msg);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_playFile: {
			data.enforceInterface(DESCRIPTOR);
			int acctId = data.readInt();
			String filePath = data.readString();
			boolean result = this.playFile(acctId, filePath);
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_getCallLogs: {
			data.enforceInterface(DESCRIPTOR);
			int number = data.readInt();
			List<SipCallLog> result = this.getCallLogs(number);
			reply.writeNoException();
			// A null list is written as a -1 count, which the proxy turns back into null.
			reply.writeTypedList(result);
			return true;
		}
		case TRANSACTION_addPhoneListener: {
			data.enforceInterface(DESCRIPTOR);
			// The client's binder is turned back into a listener through the listener's stub; a
			// null listener was sent as a null binder.
			ISipPhoneListener listener = ISipPhoneListener$Stub
			        .asInterface(data.readStrongBinder());
			this.addPhoneListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removePhoneListener: {
			data.enforceInterface(DESCRIPTOR);
			ISipPhoneListener listener = ISipPhoneListener$Stub
			        .asInterface(data.readStrongBinder());
			this.removePhoneListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeCallLogsListener: {
			data.enforceInterface(DESCRIPTOR);
			ICallLogsListener listener = ICallLogsListener$Stub.asInterface(data.readStrongBinder());
			this.removeCallLogsListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_addCallLogsListener: {
			data.enforceInterface(DESCRIPTOR);
			ICallLogsListener listener = ICallLogsListener$Stub.asInterface(data.readStrongBinder());
			this.addCallLogsListener(listener);
			reply.writeNoException();
			return true;
		}
        case TRANSACTION_removeConferenceCallListener:
        {
            data.enforceInterface(DESCRIPTOR);
            IConferenceCallListener listener = IConferenceCallListener$Stub.asInterface(data.readStrongBinder());
            this.removeConferenceCallListener(listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_addConferenceCallListener:
        {
            data.enforceInterface(DESCRIPTOR);
            IConferenceCallListener listener = IConferenceCallListener$Stub.asInterface(data.readStrongBinder());
            this.addConferenceCallListener(listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getPhoneCall:
        {
            data.enforceInterface(DESCRIPTOR);
            int callId = data.readInt();
            SipPhoneCall phonecall = this.getPhoneCall(callId);
            reply.writeNoException();
            if(phonecall != null)
            {
                reply.writeInt(1);
                phonecall.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }else{
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_deleteCallLog:
        {
            data.enforceInterface(DESCRIPTOR);
            String id = data.readString();
            this.deleteCallLog(id);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_deleteAllCallLog:
        {
            data.enforceInterface(DESCRIPTOR);
            String account = data.readString();
            this.deleteAllCallLog(account);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getPrivacySipConfig:
        {
            data.enforceInterface(DESCRIPTOR);
            this.getPrivacySipConfig();
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setConfAdjustTxLevel:
        {
            data.enforceInterface(DESCRIPTOR);
            float value = data.readFloat ();
            this.setConfAdjustTxLevel (value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setConfAdjustRxLevel:
        {
            data.enforceInterface(DESCRIPTOR);
            float value = data.readFloat ();
            this.setConfAdjustRxLevel (value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setSpeakerMode:
        {
            data.enforceInterface(DESCRIPTOR);
            // Any nonzero int counts as true, matching the 1 or 0 the proxy writes.
            boolean open = (boolean)(data.readInt()!=0);
            this.setSpeakerMode (open);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_stopRingAndVibrate:
        {
            data.enforceInterface(DESCRIPTOR);
            this.stopRingAndVibrate();
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_startRingAndVibrate:
        {
            data.enforceInterface(DESCRIPTOR);
            this.startRingAndVibrate();
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setRegistration:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean open = (boolean)(data.readInt()!=0);
            this.setRegistration (open);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_restartPJSIP:
        {
            data.enforceInterface(DESCRIPTOR);
            this.restartPJSIP();
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_turnOnSoftphoneIn3G:
        {
            data.enforceInterface(DESCRIPTOR);
            this.turnOnSoftphoneIn3G ();
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_turnOffSoftphoneIn3G:
        {
            data.enforceInterface(DESCRIPTOR);
            this.turnOffSoftphoneIn3G ();
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setBeginConf:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean open = (data.readInt()!=0);
            this.setBeginConf(open);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setReJionConf:
        {
            data.enforceInterface(DESCRIPTOR);
            boolean open = (data.readInt()!=0);
            this.setReJionConf(open);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setCallerInfo:
        {
        	data.enforceInterface(DESCRIPTOR);
        	// A 0 flag means the proxy sent null and no object follows, so nothing more is read.
        	CallerInfo callerInfo = (0 != data.readInt()) ?  CallerInfo.CREATOR.createFromParcel(data) : null;
            this.setCallerInfo(callerInfo);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getCallerInfo:
        {
        	data.enforceInterface(DESCRIPTOR);
        	CallerInfo callerInfo = this.getCallerInfo();
        	reply.writeNoException();
            if (callerInfo != null) {
                reply.writeInt(1);
                callerInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_removeNetworkChangedListener:
        {
        	data.enforceInterface(DESCRIPTOR);
        	INetworkChangedListener listener = INetworkChangedListener$Stub.asInterface(data.readStrongBinder());
        	this.removeNetworkChangedListener(listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_addNetworkChangedListener:
        {
        	data.enforceInterface(DESCRIPTOR);
        	INetworkChangedListener listener = INetworkChangedListener$Stub.asInterface(data.readStrongBinder());
        	this.addNetworkChangedListener(listener);
            reply.writeNoException();
            return true;
        }
		}
		// Codes not handled above go to Binder.onTransact, which returns false for codes it does
		// not know.
		return super.onTransact(code, data, reply, flags);
	}

	@Override
	public IBinder asBinder(){
		// The stub is its own binder, so the object handed to clients is this instance.
		return this;
	}
}
