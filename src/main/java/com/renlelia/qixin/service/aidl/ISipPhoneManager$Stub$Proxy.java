package com.renlelia.qixin.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renlelia.qixin.service.CallerInfo;
import com.renlelia.qixin.service.SipCallLog;
import com.renlelia.qixin.service.SipPhoneCall;

import java.util.List;

/**
 * Client-side half of the binder interface. Every method packs its arguments into a parcel, sends
 * it to mRemote under one transaction code and unpacks the reply. The argument order and the codes
 * used here must match ISipPhoneManager$Stub.onTransact exactly, or the service reads the wrong
 * values.
 */
class ISipPhoneManager$Stub$Proxy implements ISipPhoneManager
{
    private IBinder mRemote;
    
    ISipPhoneManager$Stub$Proxy(IBinder remote)
    {
        // asInterface never builds a proxy for a null binder, so on that path mRemote is non-null.
        mRemote = remote;
    }
    
    @Override
    public IBinder asBinder()
    {
        // Returns the remote binder itself, so callers can register a death notification on it or
        // pass it on.
        return mRemote;
    }
    
    /**
     * Must equal the DESCRIPTOR the stub enforces. With a different string, enforceInterface on
     * the service side throws SecurityException for every call.
     */
    public String getInterfaceDescriptor()
    {
        return "com.renlelia.qixin.service.aidl.ISipPhoneManager";
    }
    
    @Override
    public void init(String thirdUserId) throws RemoteException
    {
        // Parcels come from a shared pool, so both are handed back in the finally block even when
        // transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            // The token goes first on every call, and the stub checks it before reading any
            // argument.
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
            _data.writeString(thirdUserId);
            // Flag 0 makes the call synchronous: the caller blocks until the service has run init
            // and written its reply.
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_init, _data, _reply, 0);
            // Rethrows an exception the service side wrote into the reply, so a failure there
            // surfaces here instead of as an empty result.
            _reply.readException();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    @Override
    public boolean isInited() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result = false;
        try
        {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_isInited, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as an int. Any nonzero value reads as true and 0 as false.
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setCurrentCall, _data, _reply, 0);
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
        // Stays null when the service reports no current call.
        SipPhoneCall _result = null;
        try
        {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_getCurrentCall, _data, _reply, 0);
            _reply.readException();
            // The stub writes 1 before a call object and 0 for null. The flag must be read before
            // createFromParcel, which starts reading at the current position.
            if (0 != _reply.readInt())
            {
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_isCalling, _data, _reply, 0);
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_getRegStateCode, _data, _reply, 0);
            _reply.readException();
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
            // Written in parameter order. The stub reads the same five strings back in this order,
            // so swapping two writes silently swaps the values on the other side.
            _data.writeString(aManager);
            _data.writeString(friendName);
            _data.writeString(dialText);
            _data.writeString(account);
            _data.writeString(keevinInfo);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_makeCall, _data, _reply, 0);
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

    /**
     * Sends one int and returns the service's boolean result. hangupCall, holdCall and unHoldCall
     * use the same layout under their own codes.
     */
    @Override
    public boolean answerCall(int acctId) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result = false;
        try
        {
            _data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
            _data.writeInt(acctId);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_answerCall, _data, _reply, 0);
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
            // Sends two ints in this order: the stub reads acctId first, then the status code.
            _data.writeInt(acctId);
            _data.writeInt(statusCode);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_rejectCall, _data, _reply, 0);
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
            _data.writeInt(acctId);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_hangupCall, _data, _reply, 0);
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
            _data.writeInt(acctId);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_holdCall, _data, _reply, 0);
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
            _data.writeInt(acctId);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_unHoldCall, _data, _reply, 0);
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
            // The int goes before the string, and the stub reads them in that order.
            _data.writeInt(acctId);
            _data.writeString(xferTo);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_blindXfer, _data, _reply, 0);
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
            // Source id first, destination second; the stub passes them to consultXfer in the same
            // order.
            _data.writeInt(srckeevinId);
            _data.writeInt(destkeevinId);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_consultXfer, _data, _reply, 0);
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
            // The string is passed as given, and a null string arrives on the service side as
            // null.
            _data.writeString(msg);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_sendDtmf, _data, _reply, 0);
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
            _data.writeString(filePath);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_playFile, _data, _reply, 0);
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
            // Sent as a plain int. The reply holds a typed list that createTypedArrayList turns
            // back into SipCallLog objects.
            _data.writeInt(size);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_getCallLogs, _data, _reply, 0);
            _reply.readException();
            // Returns null when the stub wrote a null list, and an empty list when it wrote an
            // empty one.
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
            // A null listener is written as a null binder instead of throwing here.
            _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_addPhoneListener, _data, _reply, 0);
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
            // Written the same way as in addPhoneListener, with null crossing as a null binder.
            _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_removePhoneListener, _data, _reply, 0);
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
            _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_removeCallLogsListener, _data, _reply, 0);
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
            _data.writeStrongBinder((null != cl) ? cl.asBinder() : null);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_addCallLogsListener, _data, _reply, 0);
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
            // Conference and network listeners follow the same null-binder rule as the phone
            // listeners.
            data.writeStrongBinder((null != conferenceCallListener) ? conferenceCallListener.asBinder() : null);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_removeConferenceCallListener, data, reply, 0);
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
            data.writeStrongBinder((null != conferenceCallListener) ? conferenceCallListener.asBinder() : null);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_addConferenceCallListener, data, reply, 0);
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
        // Stays null when the service finds no call for the id.
        SipPhoneCall phoneCall = null;
        try
        {
            data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
            data.writeInt(acctId);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_getPhoneCall, data, reply, 0);
            reply.readException();
            // Uses the same 1/0 presence flag as getCurrentCall.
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
            // Nothing comes back but a possible exception; deleteAllCallLog works the same with
            // its account string.
            _data.writeString(id);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_deleteCallLog, _data, _reply, 0);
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
            _data.writeString(account);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_deleteAllCallLog, _data, _reply, 0);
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
            // Sends no argument and reads no value back; only an exception can come out of the
            // reply.
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_getPrivacySipConfig, _data,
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
            // The float is written raw, with no range check on this side; setConfAdjustRxLevel
            // does the same.
            _data.writeFloat (level);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setConfAdjustTxLevel, _data, _reply, 0);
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
            _data.writeFloat(level);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setConfAdjustRxLevel, _data, _reply, 0);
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
            // The boolean is encoded as 1 or 0. The stub treats any nonzero int as true;
            // setRegistration, setBeginConf and setReJionConf use the same encoding.
            _data.writeInt(open ? 1 : 0);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setSpeakerMode, _data, _reply, 0);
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
            // The transaction carries only the interface token, as do the other argument-less
            // calls.
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_stopRingAndVibrate, _data, _reply, 0);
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_startRingAndVibrate, _data, _reply, 0);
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
            _data.writeInt(register ? 1 : 0);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setRegistration, _data, _reply, 0);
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_restartPJSIP, _data, _reply, 0);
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_turnOnSoftphoneIn3G, _data, _reply, 0);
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
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_turnOffSoftphoneIn3G, _data, _reply, 0);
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
            data.writeInt((open)?1:0);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setBeginConf, data, reply, 0);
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
            data.writeInt((open)?1:0);
            mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setReJionConf, data, reply, 0);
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
			// Writes a 1 flag followed by the object, or just 0 for null. The stub reads the flag
			// first to decide whether an object follows.
			if(callerInfo!=null){
				_data.writeInt(1);
				// Flags 0 because this object is an argument, not a return value.
				callerInfo.writeToParcel(_data, 0);
			}else{
				_data.writeInt(0);
			}
			mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_setCallerInfo, _data, _reply, 0);
			_reply.readException();
		}finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}
	
	@Override
	public CallerInfo getCallerInfo() throws RemoteException {
		CallerInfo _result = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.renlelia.qixin.service.aidl.ISipPhoneManager");
			mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_getCallerInfo, _data, _reply, 0);
			_reply.readException();
			// Same presence flag as above. Null comes back when the service has no caller info.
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
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_removeNetworkChangedListener, data, reply,0);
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
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			mRemote.transact(ISipPhoneManager$Stub.TRANSACTION_addNetworkChangedListener, data, reply,0);
			reply.readException();
		}finally{
			reply.recycle();
			data.recycle();
		}
	}
}
