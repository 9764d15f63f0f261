package com.renlelia.qixin.service.aidl;

import android.os.IInterface;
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

    public void setCurrentCall() throws RemoteException;

    /**
     * May return null. Over the binder, a leading 0 in the reply stands for null and a 1 means a
     * call object follows.
     */
    public SipPhoneCall getCurrentCall() throws RemoteException;

    public boolean isCalling() throws RemoteException;

    public int getRegStateCode() throws RemoteException;

    /**
     * The five strings cross the binder by position, in this order. The proxy writes and the stub
     * reads them in the same sequence, so reordering or inserting a parameter has to be done on
     * both sides.
     */
    public boolean makeCall(String account, String name, String uri,
            String myAccount, String callInfo) throws RemoteException;

    public boolean answerCall(int acctId) throws RemoteException;

    public boolean rejectCall(int acctId, int reason) throws RemoteException;

    public boolean hangupCall(int acctId) throws RemoteException;

    public boolean holdCall(int acctId) throws RemoteException;

    public boolean unHoldCall(int acctId) throws RemoteException;

    public boolean blindXfer(int acctId, String xferUri) throws RemoteException;

    public boolean consultXfer(int acctId1, int acctId2) throws RemoteException;

    public boolean sendDtmf(int acctId, String dtmfChar)
            throws RemoteException;

    public boolean playFile(int acctId, String filePath) throws RemoteException;

    /**
     * The int is passed through unchanged. The returned list can be null when the service side
     * returns null.
     */
    public List<SipCallLog> getCallLogs(int acctId) throws RemoteException;

    /**
     * A null listener is accepted by the proxy and crosses as a null binder. The other add and
     * remove listener methods send their listener the same way.
     */
    public void addPhoneListener(ISipPhoneListener listener)
            throws RemoteException;

    public void removePhoneListener(ISipPhoneListener listener)
            throws RemoteException;

    public void removeCallLogsListener(ICallLogsListener listener)
            throws RemoteException;

    public void addCallLogsListener(ICallLogsListener listener)
            throws RemoteException;

    public void removeConferenceCallListener(
            IConferenceCallListener conferenceCallListener)
            throws RemoteException;

    public void addConferenceCallListener(
            IConferenceCallListener conferenceCallListener)
            throws RemoteException;

    public SipPhoneCall getPhoneCall(int callId) throws RemoteException;

    public void deleteCallLog(String id) throws RemoteException;

    public void deleteAllCallLog(String account) throws RemoteException;

    public void getPrivacySipConfig() throws RemoteException;

    public void setConfAdjustTxLevel(float level) throws RemoteException;

    public void setConfAdjustRxLevel(float level) throws RemoteException;

    public void setSpeakerMode(boolean open) throws RemoteException;

    public void stopRingAndVibrate() throws RemoteException;

    public void startRingAndVibrate() throws RemoteException;

    public void setRegistration(boolean register) throws RemoteException;

    public void restartPJSIP() throws RemoteException;

    public void turnOnSoftphoneIn3G() throws RemoteException;

    public void turnOffSoftphoneIn3G() throws RemoteException;

    public void setBeginConf(boolean open) throws RemoteException;

    public void setReJionConf(boolean open) throws RemoteException;

    /**
     * Null is allowed. It is sent as a 0 flag with no object after it and arrives on the service
     * side as null.
     */
    public void setCallerInfo(CallerInfo callerInfo) throws RemoteException;

    public CallerInfo getCallerInfo() throws RemoteException;
    
    public void removeNetworkChangedListener(INetworkChangedListener listener) throws RemoteException;
    
    public void addNetworkChangedListener(INetworkChangedListener listener) throws RemoteException;
}
