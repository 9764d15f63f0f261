/*
 * Defines the binder contract for the SIP phone service: the interface, a Stub that the service
 * extends and a Proxy that clients call through. Stub.asInterface hands a caller the Stub itself
 * when both share a process, otherwise a Proxy around the remote IBinder. Each Proxy method writes
 * the interface token and its arguments into a Parcel, sends it under a fixed transaction code and
 * reads the reply. Stub.onTransact reads the same values in the same order, calls the
 * implementation and writes the result back. The two sides share only DESCRIPTOR, the TRANSACTION_
 * codes and the value order in each parcel, so these must change together.
 */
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
 * AIDL interface of the SIP phone service.
 */
public interface ISipPhoneManager extends IInterface {
    /** Init the SIP Phone. */
    public void init(String thirdUserId) throws RemoteException;

    /** If the SIP Phone has been initialized. */
    public boolean isInited() throws RemoteException;

    /**
     * Carries no argument and no result. The proxy sends only the interface token under
     * TRANSACTION_setCurrentCall, and the reply holds only the no-exception header, so whatever
     * call it selects comes from state inside the implementation.
     */
    public void setCurrentCall() throws RemoteException;

    /**
     * Can return null, both locally and across the binder. The stub writes a 0 flag for null, or 1
     * followed by the parcelled SipPhoneCall. The proxy then rebuilds the object from the reply
     * through SipPhoneCall.CREATOR.
     */
    public SipPhoneCall getCurrentCall() throws RemoteException;

    /**
     * Sent back as an int, 1 for true and 0 for false. The proxy turns any nonzero value into
     * true.
     */
    public boolean isCalling() throws RemoteException;

    /**
     * The code passes through both sides as a raw int with no mapping. Its meaning is whatever
     * value the implementation returns.
     */
    public int getRegStateCode() throws RemoteException;

    /**
     * The five strings travel as five unnamed values, read back in the order they were written.
     * Swapping two arguments here swaps them at the service without any error. A null string stays
     * null through writeString and readString. True comes back only if the implementation returned
     * true.
     */
    public boolean makeCall(String account, String name, String uri,
            String myAccount, String callInfo) throws RemoteException;

    /**
     * The int is written as is and handed unchanged to the implementation. The same int parameter
     * is used by answer, reject, hang-up, hold, unhold, blind transfer, DTMF and playFile.
     */
    public boolean answerCall(int acctId) throws RemoteException;

    /**
     * Two ints are written, the id first and the reason second, and the stub reads them in that
     * order. The reason value is not checked or mapped by this layer.
     */
    public boolean rejectCall(int acctId, int reason) throws RemoteException;

    /**
     * Same shape as answerCall: one int in, one boolean out, encoded as 1 or 0.
     */
    public boolean hangupCall(int acctId) throws RemoteException;

    /**
     * One int in, a boolean out. Holding and releasing use separate transaction codes, 10 and 11
     * past FIRST_CALL_TRANSACTION.
     */
    public boolean holdCall(int acctId) throws RemoteException;

    /**
     * Mirrors holdCall under its own code. Only the implementation decides what happens for an id
     * that is not on hold.
     */
    public boolean unHoldCall(int acctId) throws RemoteException;

    /**
     * Writes the int and then the target string. The target is passed as plain text, with no
     * parsing or checking in this layer.
     */
    public boolean blindXfer(int acctId, String xferUri) throws RemoteException;

    /**
     * Both ints go in declaration order, so the first argument on the caller side is the first one
     * the implementation receives.
     */
    public boolean consultXfer(int acctId1, int acctId2) throws RemoteException;

    /**
     * The whole string is sent as one value. This layer does not split it into single tones or
     * check which characters it holds.
     */
    public boolean sendDtmf(int acctId, String dtmfChar)
            throws RemoteException;

    /**
     * Only the path string crosses the binder, not the file contents. Any file access happens on
     * the implementation side with the path exactly as the caller wrote it.
     */
    public boolean playFile(int acctId, String filePath) throws RemoteException;

    /**
     * The int argument is passed through unchanged. The result comes back as a typed list, so a
     * null list arrives as null and an empty list arrives as an empty list.
     */
    public List<SipCallLog> getCallLogs(int acctId) throws RemoteException;

    /**
     * The listener crosses as a binder, not as an object. On the service side it is rebuilt with
     * ISipPhoneListener.Stub.asInterface, so for a client in another process any callback made by
     * the service is itself a binder call back into that client.
     */
    public void addPhoneListener(ISipPhoneListener listener)
            throws RemoteException;

    /**
     * Sends the listener's binder again. An implementation that matches listeners for removal has
     * to compare their binders, because the object it receives can differ from the one it received
     * at registration.
     */
    public void removePhoneListener(ISipPhoneListener listener)
            throws RemoteException;

    /**
     * Sends the call-log listener's binder under code 19. A null listener is sent as a null
     * binder.
     */
    public void removeCallLogsListener(ICallLogsListener listener)
            throws RemoteException;

    /**
     * Registers through code 20, which sits after the matching remove because codes follow
     * declaration order.
     */
    public void addCallLogsListener(ICallLogsListener listener)
            throws RemoteException;

    /**
     * Sends the conference listener's binder under code 21. The stub rebuilds it with
     * IConferenceCallListener.Stub.asInterface before calling the implementation.
     */
    public void removeConferenceCallListener(
            IConferenceCallListener conferenceCallListener)
            throws RemoteException;

    /**
     * Code 22, one past the matching remove. The listener travels as a strong binder.
     */
    public void addConferenceCallListener(
            IConferenceCallListener conferenceCallListener)
            throws RemoteException;

    /**
     * The int is sent as is. The result uses the same null flag as getCurrentCall: 0 for no call,
     * 1 followed by the parcelled call.
     */
    public SipPhoneCall getPhoneCall(int callId) throws RemoteException;

    /**
     * The log entry is named by a string, while the call-control methods take ints. The string is
     * passed unchanged, and null travels as null.
     */
    public void deleteCallLog(String id) throws RemoteException;

    /**
     * One string, passed unchanged. Which entries are removed depends entirely on the
     * implementation.
     */
    public void deleteAllCallLog(String account) throws RemoteException;

    /**
     * Returns nothing to the caller. The reply carries only the exception header.
     */
    public void getPrivacySipConfig() throws RemoteException;

    /**
     * The float is written with writeFloat and read with readFloat, so the exact value reaches the
     * implementation. No range is enforced here.
     */
    public void setConfAdjustTxLevel(float level) throws RemoteException;

    /**
     * Same encoding as setConfAdjustTxLevel, under its own code, 28.
     */
    public void setConfAdjustRxLevel(float level) throws RemoteException;

    /**
     * The flag is sent as an int, 1 or 0. The stub treats any nonzero int as true.
     */
    public void setSpeakerMode(boolean open) throws RemoteException;

    /**
     * No arguments. The proxy blocks until the implementation returns, because the call is not
     * one-way.
     */
    public void stopRingAndVibrate() throws RemoteException;

    /**
     * No arguments and no result, under code 31, right after the stop call.
     */
    public void startRingAndVibrate() throws RemoteException;

    /**
     * The boolean is encoded as 1 or 0, in the same way as setSpeakerMode.
     */
    public void setRegistration(boolean register) throws RemoteException;

    /**
     * Sends only the interface token. Whatever the restart involves runs inside the implementation
     * while the calling thread waits for the reply.
     */
    public void restartPJSIP() throws RemoteException;

    /**
     * No arguments. Switching on and off use two separate codes, 34 and 35, instead of one boolean
     * argument.
     */
    public void turnOnSoftphoneIn3G() throws RemoteException;

    /**
     * The opposite of turnOnSoftphoneIn3G, with the same empty request and empty reply.
     */
    public void turnOffSoftphoneIn3G() throws RemoteException;

    /**
     * The flag is sent as 1 or 0, and the stub turns any nonzero int back into true.
     */
    public void setBeginConf(boolean open) throws RemoteException;

    /**
     * Same int encoding as setBeginConf, under code 37.
     */
    public void setReJionConf(boolean open) throws RemoteException;

    /**
     * Accepts null. The proxy writes a 0 flag for null, or 1 followed by the parcelled CallerInfo,
     * and the stub rebuilds it through CallerInfo.CREATOR or passes null.
     */
    public void setCallerInfo(CallerInfo callerInfo) throws RemoteException;

    /**
     * Can return null, marked with a 0 flag in the reply. Otherwise the proxy rebuilds a
     * CallerInfo from the parcel.
     */
    public CallerInfo getCallerInfo() throws RemoteException;
    
    /**
     * Sends the network listener's binder under code 40. A null listener is sent as a null binder.
     */
    public void removeNetworkChangedListener(INetworkChangedListener listener) throws RemoteException;
    
    /**
     * The last code, 41, follows declaration order after the matching remove.
     */
    public void addNetworkChangedListener(INetworkChangedListener listener) throws RemoteException;

    /**
     * Binder stub of the SIP phone service interface.
     */

    public static abstract class Stub extends Binder implements
    		ISipPhoneManager {

    	/**
    	 * Codes start at IBinder.FIRST_CALL_TRANSACTION, which is 1, and rise by one per interface
    	 * method in declaration order. For example, TRANSACTION_makeCall is 1 + 6 = 7. A client
    	 * and service built with different numbering would reach the wrong onTransact case, so
    	 * existing offsets must not change, and each new method takes the next free offset below
    	 * IBinder.LAST_CALL_TRANSACTION.
    	 */
    	static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;

    	/**
    	 * Offset 1. Every code here is used both in Proxy.transact and as a case label in
    	 * onTransact.
    	 */
    	static final int TRANSACTION_isInited = IBinder.FIRST_CALL_TRANSACTION + 1;

    	static final int TRANSACTION_setCurrentCall = IBinder.FIRST_CALL_TRANSACTION + 2;

    	static final int TRANSACTION_getCurrentCall = IBinder.FIRST_CALL_TRANSACTION + 3;

    	static final int TRANSACTION_isCalling = IBinder.FIRST_CALL_TRANSACTION + 4;

    	static final int TRANSACTION_getRegStateCode = IBinder.FIRST_CALL_TRANSACTION + 5;

    	/**
    	 * Offset 6, so the wire code is 7. Its request parcel carries five strings, the largest
    	 * argument list in this interface.
    	 */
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

    	/**
    	 * Offset 16. This is the only code whose reply carries a list.
    	 */
    	static final int TRANSACTION_getCallLogs = IBinder.FIRST_CALL_TRANSACTION + 16;

    	/**
    	 * From here to offset 22, listener registration and removal codes follow the interface's
    	 * declaration order, so the phone listener's add comes before its remove while the other
    	 * listener pairs have remove first.
    	 */
    	static final int TRANSACTION_addPhoneListener = IBinder.FIRST_CALL_TRANSACTION + 17;

    	static final int TRANSACTION_removePhoneListener = IBinder.FIRST_CALL_TRANSACTION + 18;

    	static final int TRANSACTION_removeCallLogsListener =IBinder.FIRST_CALL_TRANSACTION + 19;

    	static final int TRANSACTION_addCallLogsListener = IBinder.FIRST_CALL_TRANSACTION + 20;

        static final int TRANSACTION_removeConferenceCallListener =IBinder.FIRST_CALL_TRANSACTION + 21;

        static final int TRANSACTION_addConferenceCallListener = IBinder.FIRST_CALL_TRANSACTION + 22;

        /**
         * Offset 23, the second method whose reply may carry a SipPhoneCall.
         */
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

        /**
         * Offsets 38 and 39 are the only codes that carry a CallerInfo, in the request for
         * setCallerInfo and in the reply for getCallerInfo.
         */
        static final int TRANSACTION_setCallerInfo = IBinder.FIRST_CALL_TRANSACTION + 38;

        static final int TRANSACTION_getCallerInfo = IBinder.FIRST_CALL_TRANSACTION + 39;

        static final int TRANSACTION_removeNetworkChangedListener = IBinder.FIRST_CALL_TRANSACTION + 40;

        /**
         * The last offset, 41, gives 42 codes for the 42 interface methods, one each.
         */
        static final int TRANSACTION_addNetworkChangedListener = IBinder.FIRST_CALL_TRANSACTION + 41;

    	/**
    	 * Written as the interface token by every proxy call and checked by enforceInterface. It must
    	 * stay identical to the literal in Proxy.
    	 */
    	private static final String DESCRIPTOR = "com.renlelia.qixin.service.aidl.ISipPhoneManager";

    	/**
    	 * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
    	 * asInterface returns the Stub directly to callers in the same process. Those calls then
    	 * run on the caller's thread with no parceling. Remote calls arrive through onTransact on
    	 * a binder thread.
    	 */
    	public Stub() {
    		this.attachInterface(this, DESCRIPTOR);
    	}

    	// Cast an IBinder object into an ISipPhoneManager interface, generating a
    	// proxy if needed.
    	public static ISipPhoneManager asInterface(IBinder obj) {
    		// A null binder, for example from a service connection that supplied none, gives null
    		// rather than a Proxy around nothing.
    		if (obj == null) {
    			return null;
    		}
    		// For a local Binder this finds the interface attached by the constructor. For a
    		// binder from another process it finds nothing, and the code falls through to a Proxy.
    		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
    		// The instanceof check guards against a local interface attached under the same
    		// descriptor that is not an ISipPhoneManager. Such an object is wrapped in a Proxy
    		// instead of being cast.
    		if (iin != null && iin instanceof ISipPhoneManager) {
    			return ((ISipPhoneManager) iin);
    		}
    		// A new Proxy is created on every call, so two calls with the same remote binder give
    		// distinct Proxy objects that share one mRemote.
    		return new Proxy(obj);
    	}

    	@Override
    	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    			throws RemoteException {
    		// Each case reads its arguments in the exact order the matching Proxy method wrote
    		// them. Parcels hold values in sequence without names, so a mismatch misreads every
    		// later value.
    		switch (code) {
    		// Answers descriptor queries such as IBinder.getInterfaceDescriptor. No token is
    		// checked here, because such queries send none.
    		case INTERFACE_TRANSACTION: {
    			reply.writeString(DESCRIPTOR);
    			return true;
    		}
    		case TRANSACTION_init: {
    			// Must be the first read. It consumes the token written by writeInterfaceToken and
    			// throws SecurityException if that token is not DESCRIPTOR. Reading an argument
    			// first would read the token as data.
    			data.enforceInterface(DESCRIPTOR);
    			String thirdUserId = data.readString();
    			init(thirdUserId);
    			// The no-exception header goes before any result, because every proxy method calls
    			// readException before reading its return value.
    			reply.writeNoException();
    			return true;
    		}
    		case TRANSACTION_isInited: {
    			data.enforceInterface(DESCRIPTOR);
    			boolean result = isInited();
    			reply.writeNoException();
    			// Booleans go out as ints. Proxy.isInited turns any nonzero value back into true.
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
    			// The leading flag tells the proxy whether an object follows: 1 means a parcelled
    			// SipPhoneCall comes next, 0 means null and nothing more.
    			if (_result != null) {
    				reply.writeInt(1);
    				// PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value. What
    				// SipPhoneCall.writeToParcel does with that flag is up to that class.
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
    			// The int is written unchanged. Proxy.getRegStateCode reads it back with readInt.
    			reply.writeInt(stateCode);
    			return true;
    		}
    		case TRANSACTION_makeCall: {
    			data.enforceInterface(DESCRIPTOR);
    			// The five strings are read in the order Proxy.makeCall wrote them and passed to
    			// the implementation in that same order. The local variable names do not change
    			// which value goes where.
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
    			// One int, matching the single writeInt in Proxy.answerCall.
    			int acctId = data.readInt();
    			boolean result = this.answerCall(acctId);

    			reply.writeNoException();
    			reply.writeInt(result ? 1 : 0);
    			return true;
    		}
    		case TRANSACTION_rejectCall: {
    			data.enforceInterface(DESCRIPTOR);
    			// The id is read before the second int, matching the write order in
    			// Proxy.rejectCall. Reading them the other way round would swap the two values.
    			int acctId = data.readInt();
    			int statusCode = data.readInt();
    			boolean result = this.rejectCall(acctId, statusCode);
    			reply.writeNoException();
    			reply.writeInt(result ? 1 : 0);
    			return true;
    		}
    		case TRANSACTION_hangupCall: {
    			data.enforceInterface(DESCRIPTOR);
    			// Hang-up, hold and unhold share the same one-int request and one-boolean reply.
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
    			// Int first, then the string, the same order Proxy.blindXfer uses.
    			String xferTo = data.readString();
    			boolean result = this.blindXfer(acctId, xferTo);
    			reply.writeNoException();
    			reply.writeInt(result ? 1 : 0);
    			return true;
    		}
    		case TRANSACTION_consultXfer: {
    			data.enforceInterface(DESCRIPTOR);
    			// The first int read is the first argument the caller passed, and it is handed to
    			// the implementation as the first parameter.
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
    			// The string is passed whole to the implementation, as the proxy sent it.
    			String msg = data.readString();
    			boolean result = this.sendDtmf(acctId, msg);
    			reply.writeNoException();
    			reply.writeInt(result ? 1 : 0);
    			return true;
    		}
    		case TRANSACTION_playFile: {
    			data.enforceInterface(DESCRIPTOR);
    			int acctId = data.readInt();
    			// The path arrives as plain text and reaches the implementation unchanged.
    			String filePath = data.readString();
    			boolean result = this.playFile(acctId, filePath);
    			reply.writeNoException();
    			reply.writeInt(result ? 1 : 0);
    			return true;
    		}
    		case TRANSACTION_getCallLogs: {
    			data.enforceInterface(DESCRIPTOR);
    			// The int argument is forwarded unchanged to getCallLogs.
    			int number = data.readInt();
    			List<SipCallLog> result = this.getCallLogs(number);
    			reply.writeNoException();
    			// writeTypedList writes -1 for a null list, or the size followed by each element
    			// with a 1 or 0 null flag. A list of two logs becomes 2, 1, log, 1, log, which
    			// createTypedArrayList on the proxy side reverses.
    			reply.writeTypedList(result);
    			return true;
    		}
    		case TRANSACTION_addPhoneListener: {
    			data.enforceInterface(DESCRIPTOR);
    			// The listener arrives as a raw binder and is wrapped by
    			// ISipPhoneListener.Stub.asInterface. If that asInterface builds a new proxy per
    			// call, as this file's asInterface does, add and remove calls deliver different
    			// objects for one client, and only their binders match.
    			ISipPhoneListener listener = ISipPhoneListener.Stub
    			        .asInterface(data.readStrongBinder());
    			this.addPhoneListener(listener);
    			reply.writeNoException();
    			return true;
    		}
    		case TRANSACTION_removePhoneListener: {
    			data.enforceInterface(DESCRIPTOR);
    			// Rebuilds the listener from the binder exactly as addPhoneListener does, so the
    			// implementation receives an object of the same kind for both calls.
    			ISipPhoneListener listener = ISipPhoneListener.Stub
    			        .asInterface(data.readStrongBinder());
    			this.removePhoneListener(listener);
    			reply.writeNoException();
    			return true;
    		}
    		case TRANSACTION_removeCallLogsListener: {
    			data.enforceInterface(DESCRIPTOR);
    			// Call-log listeners are rebuilt through ICallLogsListener.Stub, the stub of their
    			// own interface, not the phone listener's.
    			ICallLogsListener listener = ICallLogsListener.Stub.asInterface(data.readStrongBinder());
    			this.removeCallLogsListener(listener);
    			reply.writeNoException();
    			return true;
    		}
    		case TRANSACTION_addCallLogsListener: {
    			data.enforceInterface(DESCRIPTOR);
    			// Same conversion as the remove case above, for registration.
    			ICallLogsListener listener = ICallLogsListener.Stub.asInterface(data.readStrongBinder());
    			this.addCallLogsListener(listener);
    			reply.writeNoException();
    			return true;
    		}
            case TRANSACTION_removeConferenceCallListener:
            {
                data.enforceInterface(DESCRIPTOR);
                // Conference listeners are rebuilt through IConferenceCallListener.Stub before
                // being handed on.
                IConferenceCallListener listener = IConferenceCallListener.Stub.asInterface(data.readStrongBinder());
                this.removeConferenceCallListener(listener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addConferenceCallListener:
            {
                data.enforceInterface(DESCRIPTOR);
                // Registration mirror of the remove case, with the same binder-to-interface
                // conversion.
                IConferenceCallListener listener = IConferenceCallListener.Stub.asInterface(data.readStrongBinder());
                this.addConferenceCallListener(listener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPhoneCall:
            {
                data.enforceInterface(DESCRIPTOR);
                // The int sent by Proxy.getPhoneCall is read here and passed to the implementation
                // unchanged.
                int callId = data.readInt();
                SipPhoneCall phonecall = this.getPhoneCall(callId);
                reply.writeNoException();
                // Uses the same 0/1 null flag as getCurrentCall, so the proxy can tell "no such
                // call" apart from a parcelled object.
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
                // Read with readString, so null from the caller reaches the implementation as
                // null.
                String id = data.readString();
                this.deleteCallLog(id);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteAllCallLog:
            {
                data.enforceInterface(DESCRIPTOR);
                // One string, read the same way as deleteCallLog's id.
                String account = data.readString();
                this.deleteAllCallLog(account);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPrivacySipConfig:
            {
                data.enforceInterface(DESCRIPTOR);
                // Nothing is read after the token and nothing follows the header. The
                // implementation's work is the only effect.
                this.getPrivacySipConfig();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setConfAdjustTxLevel:
            {
                data.enforceInterface(DESCRIPTOR);
                // Reads the float in the same 32-bit form that writeFloat produced, so the value
                // is unchanged.
                float value = data.readFloat ();
                this.setConfAdjustTxLevel (value);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setConfAdjustRxLevel:
            {
                data.enforceInterface(DESCRIPTOR);
                // Same decoding as the transmit-level case, dispatched to the receive-level
                // method.
                float value = data.readFloat ();
                this.setConfAdjustRxLevel (value);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setSpeakerMode:
            {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int counts as true. The proxy only ever sends 1 or 0.
                boolean open = (boolean)(data.readInt()!=0);
                this.setSpeakerMode (open);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopRingAndVibrate:
            {
                data.enforceInterface(DESCRIPTOR);
                // Neither ring case reads any arguments. Each only checks the token and replies
                // with the header.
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
                // Decoded like setSpeakerMode: zero is false and anything else is true.
                boolean open = (boolean)(data.readInt()!=0);
                this.setRegistration (open);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restartPJSIP:
            {
                data.enforceInterface(DESCRIPTOR);
                // Carries no data. The reply is sent only after the implementation returns, so a
                // slow restart keeps the calling client blocked for that long.
                this.restartPJSIP();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_turnOnSoftphoneIn3G:
            {
                data.enforceInterface(DESCRIPTOR);
                // Both 3G switches are argument-free and differ only in code and target method.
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
                // The int is turned into a boolean the same way as the other flag cases.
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
            	// Reads the null flag first. Only a nonzero flag means a parcelled CallerInfo
            	// follows, which CREATOR then reads. Otherwise null is passed to the
            	// implementation.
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
                // Mirrors the request encoding: 1 and the object, or 0 for null.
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
            	// Network listeners are rebuilt through INetworkChangedListener.Stub, following
            	// the same pattern as the other listener types.
            	INetworkChangedListener listener = INetworkChangedListener.Stub.asInterface(data.readStrongBinder());
            	this.removeNetworkChangedListener(listener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addNetworkChangedListener:
            {
            	data.enforceInterface(DESCRIPTOR);
            	// Registration mirror of the remove case.
            	INetworkChangedListener listener = INetworkChangedListener.Stub.asInterface(data.readStrongBinder());
            	this.addNetworkChangedListener(listener);
                reply.writeNoException();
                return true;
            }
    		}
    		// Codes not listed above go to Binder.onTransact. It handles the system codes it knows
    		// and returns false for the rest.
    		return super.onTransact(code, data, reply, flags);
    	}

    	@Override
    	public IBinder asBinder(){
    		// The Stub is its own binder, so passing it to bindService clients or to another
    		// process sends this object.
    		return this;
    	}

        /**
         * Client-side half of the binder interface. Every method packs its arguments into a parcel, sends
         * it to mRemote under one transaction code and unpacks the reply. The argument order and the codes
         * used here must match Stub.onTransact exactly, or the service reads the wrong
         * values.
         */
        private static class Proxy implements ISipPhoneManager
        {
            /**
             * The binder of the service, in this process or another. Every method sends its parcel
             * through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the remote binder rather than the Proxy. Passing this Proxy back over
                // binder therefore hands on the original service binder, not a wrapper.
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                // This literal must equal Stub.DESCRIPTOR. It is repeated in every
                // writeInterfaceToken below, and any mismatch makes enforceInterface on the
                // service side throw.
                return "com.renlelia.qixin.service.aidl.ISipPhoneManager";
            }

            @Override
            public void init(String thirdUserId) throws RemoteException
            {
                // Both parcels come from the Parcel pool. The finally block returns them, so the
                // pool gets them back on both the normal and the failure path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The token must come first, because onTransact calls enforceInterface before
                    // it reads any argument.
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    _data.writeString(thirdUserId);
                    // Flag 0 makes this a two-way call, so the thread waits until the service's
                    // onTransact has written the reply. A dead service process raises a
                    // RemoteException here, such as DeadObjectException.
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply. Otherwise it
                    // consumes the zero header from writeNoException, which must happen before any
                    // result is read.
                    _reply.readException();
                }
                finally
                {
                    // Recycling happens in finally, so a thrown RemoteException still returns both
                    // parcels. Neither parcel is touched after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isInited() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // This starting value never reaches the caller when the call fails, because the
                // exception skips the return. It only gives the variable a value before the try
                // block.
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    mRemote.transact(Stub.TRANSACTION_isInited, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int becomes true. The stub writes 1 or 0.
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCurrentCall() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    mRemote.transact(Stub.TRANSACTION_setCurrentCall, _data, _reply, 0);
                    // No result is read. readException alone confirms that the service finished
                    // without reporting an exception.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SipPhoneCall getCurrentCall() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Stays null when the reply's flag is 0, which is how a null call from the service
                // reaches the caller.
                SipPhoneCall _result = null;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    mRemote.transact(Stub.TRANSACTION_getCurrentCall, _data, _reply, 0);
                    _reply.readException();
                    // The flag must be read before the object. Reading the object first would
                    // treat the flag as its first field.
                    if (0 != _reply.readInt())
                    {
                        // Rebuilds the call from the reply through SipPhoneCall.CREATOR, which
                        // reads the fields that writeToParcel wrote on the service side.
                        _result = SipPhoneCall.CREATOR.createFromParcel(_reply);
                    }
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCalling() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    mRemote.transact(Stub.TRANSACTION_isCalling, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getRegStateCode() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    mRemote.transact(Stub.TRANSACTION_getRegStateCode, _data, _reply, 0);
                    _reply.readException();
                    // Returned exactly as the stub wrote it, with no translation.
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean makeCall(String aManager, String friendName, String dialText, String account, String keevinInfo) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The five writes follow the parameter order. The stub reads them back
                    // positionally, so reordering these lines changes which value each parameter
                    // receives at the service.
                    _data.writeString(aManager);
                    _data.writeString(friendName);
                    _data.writeString(dialText);
                    _data.writeString(account);
                    _data.writeString(keevinInfo);
                    mRemote.transact(Stub.TRANSACTION_makeCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean answerCall(int acctId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // One int, read back by the single readInt in the stub's answerCall case.
                    _data.writeInt(acctId);
                    mRemote.transact(Stub.TRANSACTION_answerCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean rejectCall(int acctId, int statusCode) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Id before the second int, the same order the stub reads them in.
                    _data.writeInt(acctId);
                    _data.writeInt(statusCode);
                    mRemote.transact(Stub.TRANSACTION_rejectCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean hangupCall(int acctId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Same one-int request as answerCall, under the hang-up code.
                    _data.writeInt(acctId);
                    mRemote.transact(Stub.TRANSACTION_hangupCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean holdCall(int acctId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The hold and unhold proxies differ only in the code they send.
                    _data.writeInt(acctId);
                    mRemote.transact(Stub.TRANSACTION_holdCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unHoldCall(int acctId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Mirror of holdCall with TRANSACTION_unHoldCall.
                    _data.writeInt(acctId);
                    mRemote.transact(Stub.TRANSACTION_unHoldCall, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
             }

            @Override
            public boolean blindXfer(int acctId, String xferTo) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The int goes before the target string, matching the stub's read order.
                    _data.writeInt(acctId);
                    _data.writeString(xferTo);
                    mRemote.transact(Stub.TRANSACTION_blindXfer, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean consultXfer(int srckeevinId, int destkeevinId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The first argument is written first, so the service receives the pair in the
                    // same order.
                    _data.writeInt(srckeevinId);
                    _data.writeInt(destkeevinId);
                    mRemote.transact(Stub.TRANSACTION_consultXfer, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendDtmf(int acctId, String msg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    _data.writeInt(acctId);
                    // The string is sent whole, and null is sent as null.
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_sendDtmf, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean playFile(int acctId, String filePath) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    _data.writeInt(acctId);
                    // The path is written after the id, matching the stub's readInt followed by
                    // readString.
                    _data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_playFile, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? true : false;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<SipCallLog> getCallLogs(int size) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<SipCallLog> _result = null;
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The int argument is sent unchanged. The stub passes it straight to the
                    // implementation.
                    _data.writeInt(size);
                    mRemote.transact(Stub.TRANSACTION_getCallLogs, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the stub wrote a null list, marked by size -1. Otherwise
                    // it builds an ArrayList and rebuilds each element through SipCallLog.CREATOR,
                    // with a null element for a 0 flag.
                    _result = _reply.createTypedArrayList(SipCallLog.CREATOR);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void addPhoneListener(ISipPhoneListener cl) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // A null listener is sent as a null binder instead of failing here. Otherwise
                    // the listener's own binder is sent, which the service can call back into.
                    _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addPhoneListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removePhoneListener(ISipPhoneListener cl) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Sends the same binder the listener gave at registration, so the service can
                    // match it against the registered one.
                    _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removePhoneListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            } 

            @Override
            public void removeCallLogsListener(ICallLogsListener cl)throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Same null-tolerant binder write as the phone listener methods, under the
                    // call-log remove code.
                    _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeCallLogsListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
        	public void addCallLogsListener(ICallLogsListener cl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Writes the call-log listener's binder for registration.
                    _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addCallLogsListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
        	}

            @Override
            public void removeConferenceCallListener(IConferenceCallListener conferenceCallListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Conference listeners are sent through asBinder, just as the other listener
                    // types are.
                    data.writeStrongBinder((null != conferenceCallListener) ? conferenceCallListener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeConferenceCallListener, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addConferenceCallListener(IConferenceCallListener conferenceCallListener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Registration counterpart of the write above.
                    data.writeStrongBinder((null != conferenceCallListener) ? conferenceCallListener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addConferenceCallListener, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public SipPhoneCall getPhoneCall(int acctId) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Remains null when the reply's flag is 0.
                SipPhoneCall phoneCall = null;
                try
                {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The int is sent unchanged and arrives at the stub as the getPhoneCall
                    // argument.
                    data.writeInt(acctId);
                    mRemote.transact(Stub.TRANSACTION_getPhoneCall, data, reply, 0);
                    reply.readException();
                    // A nonzero flag means a parcelled SipPhoneCall follows in the reply.
                    if (0 != reply.readInt())
                    {
                        phoneCall = SipPhoneCall.CREATOR.createFromParcel(reply);
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return phoneCall;
            }

            @Override
            public void deleteCallLog(String id) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // The id string is the only argument, and null is sent as null.
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_deleteCallLog, _data, _reply, 0);
                    _reply.readException();

                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteAllCallLog(String account) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // One string, read by the stub's deleteAllCallLog case.
                    _data.writeString(account);
                    mRemote.transact(Stub.TRANSACTION_deleteAllCallLog, _data, _reply, 0);
                    _reply.readException();

                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getPrivacySipConfig() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Sends only the token. No result is read back beyond the exception header.
                    mRemote.transact(Stub.TRANSACTION_getPrivacySipConfig, _data,
                            _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfAdjustTxLevel(float level) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // writeFloat keeps the exact value, so no rounding happens between caller and
                    // service.
                    _data.writeFloat (level);
                    mRemote.transact(Stub.TRANSACTION_setConfAdjustTxLevel, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfAdjustRxLevel(float level) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Same float encoding as the transmit level, under code 28.
                    _data.writeFloat(level);
                    mRemote.transact(Stub.TRANSACTION_setConfAdjustRxLevel, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSpeakerMode(boolean open) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // true is sent as 1 and false as 0. The stub treats any nonzero value as true.
                    _data.writeInt(open ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setSpeakerMode, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopRingAndVibrate() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // An empty request. The caller still waits for the reply, because flags is 0.
                    mRemote.transact(Stub.TRANSACTION_stopRingAndVibrate, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startRingAndVibrate() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Same empty request as stopRingAndVibrate, under its own code.
                    mRemote.transact(Stub.TRANSACTION_startRingAndVibrate, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRegistration(boolean register) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Boolean encoded as 1 or 0, in the same way as setSpeakerMode.
                    _data.writeInt(register ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setRegistration, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartPJSIP() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Token only. The reply arrives after the implementation's restart work
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_restartPJSIP, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void turnOnSoftphoneIn3G() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Token only, under code 34.
                    mRemote.transact(Stub.TRANSACTION_turnOnSoftphoneIn3G, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }    

            @Override
            public void turnOffSoftphoneIn3G() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Token only, under code 35.
                    mRemote.transact(Stub.TRANSACTION_turnOffSoftphoneIn3G, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBeginConf(boolean open) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Encoded as 1 or 0, which the stub reads back with readInt() != 0.
                    data.writeInt((open)?1:0);
                    mRemote.transact(Stub.TRANSACTION_setBeginConf, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setReJionConf(boolean open) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
                    // Same encoding as setBeginConf, under code 37.
                    data.writeInt((open)?1:0);
                    mRemote.transact(Stub.TRANSACTION_setReJionConf, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

        	@Override
        	public void setCallerInfo(CallerInfo callerInfo) throws RemoteException {
        		Parcel _data = Parcel.obtain();
        		Parcel _reply = Parcel.obtain();
        		try
        		{
        			_data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
        			// The 1 or 0 flag comes before the object, because the stub reads the flag
        			// first and only then decides whether to call CREATOR.
        			if(callerInfo!=null){
        				_data.writeInt(1);
        				// Flag 0 is passed here, unlike the stub's return-value writes, which pass
        				// PARCELABLE_WRITE_RETURN_VALUE.
        				callerInfo.writeToParcel(_data, 0);
        			}else{
        				_data.writeInt(0);
        			}
        			mRemote.transact(Stub.TRANSACTION_setCallerInfo, _data, _reply, 0);
        			_reply.readException();
        		}finally
        		{
        			_reply.recycle();
        			_data.recycle();
        		}
        	}

        	@Override
        	public CallerInfo getCallerInfo() throws RemoteException {
        		// Stays null when the service returned null, marked by flag 0.
        		CallerInfo _result = null;
        		Parcel _data = Parcel.obtain();
        		Parcel _reply = Parcel.obtain();
        		try
        		{
        			_data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
        			mRemote.transact(Stub.TRANSACTION_getCallerInfo, _data, _reply, 0);
        			_reply.readException();
        			// The flag must be read before CREATOR is used, matching the stub's write
        			// order.
        			if(0 != _reply.readInt()){
        				_result = CallerInfo.CREATOR.createFromParcel(_reply);
        			}
        		}finally
        		{
        			_reply.recycle();
        			_data.recycle();
        		}
        		return _result;
        	}

        	@Override
        	public void removeNetworkChangedListener(INetworkChangedListener listener) throws RemoteException {
        		Parcel data = Parcel.obtain();
        		Parcel reply = Parcel.obtain();
        		try{
        			data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
        			// A null listener is sent as a null binder, otherwise the listener's own
        			// binder.
        			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        			mRemote.transact(Stub.TRANSACTION_removeNetworkChangedListener, data, reply,0);
        			reply.readException();
        		}finally{
        			reply.recycle();
        			data.recycle();
        		}
        	}

        	@Override
        	public void addNetworkChangedListener(INetworkChangedListener listener) throws RemoteException {
        		Parcel data = Parcel.obtain();
        		Parcel reply = Parcel.obtain();
        		try{
        			data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
        			// Registration counterpart of the remove write above, under the last
        			// transaction code.
        			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        			mRemote.transact(Stub.TRANSACTION_addNetworkChangedListener, data, reply,0);
        			reply.readException();
        		}finally{
        			reply.recycle();
        			data.recycle();
        		}
        	}
        }
    }
}
