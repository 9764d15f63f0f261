/*
 * Implements the IConferenceManager binder interface on top of an XMPP connection. Each control
 * call builds a CTI IQ, sends it to the "cti." component of the connected service, and waits for
 * the reply. It returns success or failure and, on failure, stores a readable message for
 * getResultMessage. The current conference serials (mConfSN, mReJoinConfSN, mQueryConfSN) and
 * mConfId are shared state: member-control calls read them, so makeConference or the setters must
 * have filled them first. The constructor hooks CtiEventPacketListener behind PacketEventFilter,
 * which feeds server events back into the on…Notify methods; those methods broadcast to three
 * RemoteCallbackLists. Local conference storage goes through ConferenceDao.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.protocol.AddParticipatorIQ;
import com.renlelia.qixin.protocol.CreateConferenceIQ;
import com.renlelia.qixin.protocol.CtiCallbackIQ;
import com.renlelia.qixin.protocol.DelConferenceIQ;
import com.renlelia.qixin.protocol.DelParticipatorIQ;
import com.renlelia.qixin.protocol.ConfControlIQ;
import com.renlelia.qixin.protocol.MessageStateExtension;
import com.renlelia.qixin.protocol.ModifyParticipatorIQ;
import com.renlelia.qixin.protocol.PrivacyConfigIQ;
import com.renlelia.qixin.protocol.QueryConferenceIQ;
import com.renlelia.qixin.protocol.QueryOwnConfIQ;
import com.renlelia.qixin.protocol.RemoveParticipatorIQ;
import com.renlelia.qixin.protocol.ConferencePropertyExtension;
import com.renlelia.qixin.protocol.ConferenceStateExtension;
import com.renlelia.qixin.protocol.ConfMemberStateEvent;
import com.renlelia.qixin.protocol.UpdateParticipatorIQ;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.aidl.IConferenceListener;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.IConferenceOverListener;
import com.renlelia.qixin.service.aidl.IConferenceSavedListener;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class ConferenceManager extends IConferenceManager.Stub {
    final static String TAG = ConferenceManager.class.getSimpleName();
    /**
     * Wait limit in milliseconds (15 s) for most IQ round trips; checkAvailMinute uses its own
     * 5000 ms instead.
     */
    private final static int TIMEOUT = 1000 * 15;
    private DateFormat mMilliSecondFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.ENGLISH);
    private DateFormat mSecondFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Prefix of the CTI component address: a service name "im" gives "cti.im". Several methods
     * spell the literal "cti." instead, which yields the same address.
     */
    private static final String CTI_PLUG = "cti";
    /**
     * Lock used only by finishConference, so two finish requests never overlap; other requests do
     * not take it.
     */
    private Object mMutex = new Object();
    /**
     * Text of the most recent failure, overwritten by each failing call. Successful calls leave it
     * unchanged, so it may still hold an earlier failure's text.
     */
    private String mMessage;
    /**
     * Serial of the current conference. It is set from a create response, by setConfSN, or by a
     * conference state event; member-control methods use it first.
     */
    private String mConfSN = "";
    /**
     * Fallback serial, used when mConfSN is empty. It is also the default for finishConference and
     * delMemberNumber when they get an empty serial.
     */
    private String mReJoinConfSN = "";
    private String mConfId = "";
    /**
     * Copy of mConfSN after a successful create. It is reset to "" by every conference state
     * event.
     */
    private String mQueryConfSN = "";
    /**
     * Package-visible because CtiEventPacketListener writes it when a state event carries state
     * 11. That same listener compares it with the id of a later conference property event.
     */
    String mAppointConfCancelId = "";
    /**
     * -1 until setVersion is called. Nothing in this class reads it other than getVersion.
     */
    private int mVersion = -1;

    public static boolean isBackFromConf = false;

    /**
     * The server reports failures as a number in the IQ error text. generateResultMessage maps
     * codes 1 to 5 to messages, and any other value, including -1 for no reply or unparsable text,
     * falls to the default message.
     */
    public static final int SUCCESS = 0;
    // 系统内部错误
    public final static int FAIL_SERVER_INTERNAL_ERROR = 1;
    // 无空闲资源
    public final static int FAIL_NO_IDLE_RESOURCE = 2;
    // 会议无空闲房间
    public final static int FAIL_NO_IDLE_ROOM = 3;
    // 无权
    public final static int FAIL_NO_PRIVILEGE = 4;
    // 请求错
    public final static int FAIL_ERROR_REQUEST = 5;

    private XMPPConnection mXmppConnection;

    /**
     * Package-visible so CtiEventPacketListener can reach ConferenceDao, VcardHelper and
     * PreferenceStore with it.
     */
    Context mService;

    private Resources mRes;

    /**
     * Copy-on-write so the lookup loops and onConfMemberStatusNty can iterate while another thread
     * adds or removes entries without a ConcurrentModificationException. Each loop sees the
     * snapshot taken when it started.
     */
    private CopyOnWriteArrayList<ConfMemberInfo> mMembersList = new CopyOnWriteArrayList<ConfMemberInfo>();
    /**
     * Plain ArrayList handed out by getModifyNameList; this class itself only clears it.
     */
    private List<ConfMemberInfo> mModifyNameList = new ArrayList<ConfMemberInfo>();

    /**
     * Package-visible because ConfMemberStatusTask broadcasts through it. Each beginBroadcast must
     * be followed by finishBroadcast before the next beginBroadcast.
     */
    RemoteCallbackList<IConferenceListener> mConferenceListener = new RemoteCallbackList<IConferenceListener>();
    private RemoteCallbackList<IConferenceOverListener> mConferenceOverListener = new RemoteCallbackList<IConferenceOverListener>();
    private RemoteCallbackList<IConferenceSavedListener> mConferenceSavedListener = new RemoteCallbackList<IConferenceSavedListener>();

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this manager, and that thread must have one.
     */
    private Handler mHandler = new Handler();

    /**
     * After this constructor returns, matching CTI messages start arriving on the connection's
     * listener thread and call the synchronized on…Notify methods.
     */
    public ConferenceManager(XMPPConnection mXmppConnection, Context mService) {
        this.mService = mService;
        this.mXmppConnection = mXmppConnection;
        mRes = this.mService.getApplicationContext().getResources();
        PacketEventFilter packetFilter = new PacketEventFilter(this);
        this.mXmppConnection.addPacketListener(new CtiEventPacketListener(this), packetFilter);
    }

    @Override
    public void addConferenceListener(IConferenceListener listener) {
        // Null listeners are ignored. RemoteCallbackList keys entries by the listener's binder, so
        // registering the same one twice keeps a single entry.
        if (listener != null)
            mConferenceListener.register(listener);
    }

    @Override
    public void removeConferenceListener(IConferenceListener listener) {
        if (listener != null)
            mConferenceListener.unregister(listener);
    }

    @Override
    public void addConferenceOverListener(IConferenceOverListener listener) {
        if (listener != null)
            mConferenceOverListener.register(listener);
    }

    @Override
    public void removeConferenceOverListener(IConferenceOverListener listener) {
        if (listener != null)
            mConferenceOverListener.unregister(listener);
    }

    @Override
    public void addConferenceSavedListener(IConferenceSavedListener listener) {
        if (listener != null)
            mConferenceSavedListener.register(listener);
    }

    @Override
    public void removeConferenceSavedListener(IConferenceSavedListener listener) {
        if (listener != null)
            mConferenceSavedListener.unregister(listener);
    }

    @Override
    public void makeConference(ConferenceProperty conf) {
        int confCode = -1;
        if (!mXmppConnection.isConnected()) {
            JeLog.e(TAG, "[Conference Log] Error isConnectNtxCti is null");
            setResultMessage(mRes.getString(R.string.conference_connection_fail) + mRes.getString(R.string.conference_create_fail));
            JeLog.d(TAG, "[Conference Log] conference connection is broke");
        }

        // Locks the passed ConferenceProperty, so only concurrent calls with the same instance are
        // serialized; calls with different objects can still overlap on the shared serial fields.
        synchronized (conf) {
            CreateConferenceIQ buildRequest = new CreateConferenceIQ(conf, mService);
            buildRequest.setTo(CTI_PLUG + "." + mXmppConnection.getServiceName());
            IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequest, IQ.Type.SET, TIMEOUT);

            // A null reply means no answer within TIMEOUT. Code -1 takes the default branch,
            // giving the connection-fail text followed by the create-fail text.
            if (request == null) {
                generateResultMessage(-1, mRes.getString(R.string.conference_create_fail));
                JeLog.d(TAG, "[Conference Log] makeConference response is null");
            } else if (request.getType() == IQ.Type.ERROR) {
                String text = request.getError().getMessage();
                if (text != null) {
                    try {
                        confCode = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                generateResultMessage(confCode, mRes.getString(R.string.conference_create_fail));
                JeLog.d(TAG, "[Conference Log] makeConference conference response is error");
            } else if (request.getType() == IQ.Type.RESULT) {
                // Fields are copied only when the reply was parsed into a CreateConferenceIQ; any
                // other RESULT type leaves the serials as they were.
                if (request instanceof CreateConferenceIQ) {
                    conf.setConfWireNumber(((CreateConferenceIQ) request).getHostName());
                    try {
                        mConfSN = ((CreateConferenceIQ) request).getSerialNumber();
                        mConfId = ((CreateConferenceIQ) request).getConferenceSipAccount();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    mQueryConfSN = mConfSN;
                }
                JeLog.d(TAG, "[Conference Log] in conferenceManager mConfSN is " + mConfSN);
            }
        }

    }


    @Override
    public ConferenceProperty getConfMembers(String confSN, String creatorSipAccountMain, int isFirst) throws RemoteException {
        if (TextUtils.isEmpty(confSN)) {
            confSN = mConfSN;
        }
        QueryConferenceIQ buildRequest = new QueryConferenceIQ(confSN, creatorSipAccountMain);
        buildRequest.setTo(CTI_PLUG + "." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqWithRetry(mXmppConnection, buildRequest, IQ.Type.GET, 3, TIMEOUT);

        ConferenceProperty conference = null;
        if (request == null || request.getType() == IQ.Type.ERROR) {
            JeLog.d(TAG, "getConfMembers response is null");
        } else if (request instanceof QueryConferenceIQ) {
            conference = ((QueryConferenceIQ) request).getConferenceProperty();

            if (isFirst != 0) {
                List<ConfMemberInfo> members = conference.getListMemberInfo();
                for (ConfMemberInfo member : members) {
                    member.getPhone().setStatus(member.getStatus());
                }
            }

        }
        return conference;
    }

    @Override
    public List<Conference> getConfList() {
        QueryOwnConfIQ buildRequest = new QueryOwnConfIQ();
        buildRequest.setTo(CTI_PLUG + "." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequest, IQ.Type.GET, TIMEOUT);

        List<Conference> mConList = Collections.emptyList();
        if (request == null || request.getType() == IQ.Type.ERROR) {
            mConList = Collections.emptyList();
        } else if (request instanceof QueryOwnConfIQ) {
            List<Conference> confList = ((QueryOwnConfIQ) request).getConferences();
            for (Conference conference : confList) {
                conference.getChairMan();
            }
            mConList = ((QueryOwnConfIQ) request).getConferences();
        }
        return mConList;
    }

    /**
     * For each member it looks up a jid from the phone number through VcardHelper. Numbers with no
     * match all get the same "OutPhone_" + outline-id jid. A member with role 1 becomes the
     * chairman, and if several have role 1 the last one wins. Each member is stored as a row under
     * the conference serial.
     */
    public void addConfProperty(Conference result) {
        List<ConfMemberInfo> members = result.getConfMemberList();
        String phoneNum;
        for (ConfMemberInfo member : members) {
            phoneNum = member.getPhone().getPhoneNum();
            String jid = VcardHelper.getInstance(mService).getJidByNumber(mService, phoneNum);
            if (TextUtils.isEmpty(jid)) {
                jid = "OutPhone_" + PreferenceStore.getOutlinePhoneId(mService);
            }

            member.setJid(jid);
            if (member.getRole() == 1) {
                result.setChairMan(jid);
            }
            saveConferenceProperty(result.getConfSerial(), jid, phoneNum, member.getRole());
        }
    }

    @Override
    public boolean finishConference(String serialNumber) {
        boolean res = false;
        int confCode = -1;
        synchronized (mMutex) {
            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = mReJoinConfSN;
            }
            DelConferenceIQ buildRequestIQ = new DelConferenceIQ(serialNumber);
            buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
            IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
            if (request == null) {
                generateResultMessage(-1, mRes.getString(R.string.conference_finish_fail));
            } else if (request.getType() == IQ.Type.ERROR) {
                JeLog.d(TAG, "finishConference, response is error");
                String text = request.getError().getMessage();
                if (text != null) {
                    try {
                        confCode = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                generateResultMessage(confCode, mRes.getString(R.string.conference_finish_fail));
            } else if (request.getType() == IQ.Type.RESULT) {
                JeLog.d(TAG, "finishConference, response is ok");
                res = true;
            }

        }
        return res;
    }

    @Override
    public boolean disableSpeak(int Pid, String phoneNumber) {
        String serialNumber = mConfSN;
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = mReJoinConfSN;
        }
        ModifyParticipatorIQ buildRequestIQ = new ModifyParticipatorIQ(serialNumber, Pid, 0, phoneNumber);
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ response = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
        boolean res = false;
        if (response == null) {
            generateResultMessage(-1, mRes.getString(R.string.disable_speak_failed));
        } else if (response.getType() == IQ.Type.ERROR) {
            int confCode = -1;
            String text = response.getError().getMessage();
            if (text != null) {
                try {
                    confCode = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            generateResultMessage(confCode, mRes.getString(R.string.disable_speak_failed));

        } else if (response.getType() == IQ.Type.RESULT) {
            res = true;
        }
        Log.i(TAG, "------disable result: " + res);
        return res;
    }

    @Override
    public boolean enableSpeak(int Pid) {
        String serialNumber = mConfSN;
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = mReJoinConfSN;
        }
        ModifyParticipatorIQ buildRequestIQ = new ModifyParticipatorIQ(serialNumber, Pid, 1, "");
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ response = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
        boolean res = false;
        if (response == null) {
            generateResultMessage(-1, mRes.getString(R.string.enable_speak_failed));
        } else if (response.getType() == IQ.Type.ERROR) {
            int confCode = -1;
            String text = response.getError().getMessage();
            if (text != null) {
                try {
                    confCode = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            generateResultMessage(confCode, mRes.getString(R.string.enable_speak_failed));

        } else if (response.getType() == IQ.Type.RESULT) {
            res = true;
        }
        return res;
    }

    @Override
    public boolean advancedConfCtrl(int control) {
        String serialNumber = mConfSN;
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = mReJoinConfSN;
        }
        ConfControlIQ buildRequestIQ = new ConfControlIQ(serialNumber, control);
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ response = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
        boolean res = false;
        if (response == null) {
            generateResultMessage(-1, mRes.getString(R.string.enable_speak_failed));
        } else if (response.getType() == IQ.Type.ERROR) {
            int confCode = -1;
            String text = response.getError().getMessage();
            if (text != null) {
                try {
                    confCode = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            generateResultMessage(confCode, mRes.getString(R.string.enable_speak_failed));

        } else if (response.getType() == IQ.Type.RESULT) {
            res = true;
        }
        Log.i(TAG, "------advancedConfCtrl result: " + res);
        return res;
    }

    @Override
    public boolean confMemberHangUp(int participatorId) {
        Log.d(TAG, "confMemberHangUp " + participatorId + " " + mConfSN);
        String serialNumber = mConfSN;
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = mReJoinConfSN;
        }
        RemoveParticipatorIQ buildRequestIQ = new RemoveParticipatorIQ(serialNumber, participatorId);
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
        boolean res = false;
        if (request == null) {
            generateResultMessage(-1, mRes.getString(R.string.conf_hang_up_failed));
        } else if (request.getType() == IQ.Type.ERROR) {
            String text = request.getError().getMessage();
            if (text != null) {
                try {
                    Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // the server's error code is not used here, a generic message is shown
            generateResultMessage(-1, mRes.getString(R.string.conf_hang_up_failed));

        } else if (request.getType() == IQ.Type.RESULT) {
            res = true;
        }
        return res;
    }

    @Override
    public boolean addCallMember(Participator participator) {
        String serialNumber = mConfSN;
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = mReJoinConfSN;
        }

        AddParticipatorIQ buildRequestIQ = new AddParticipatorIQ(mService, serialNumber, participator);
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
        boolean res = false;
        if (request == null) {
            generateResultMessage(-1, mRes.getString(R.string.conf_call_failed));
        } else if (request.getType() == IQ.Type.ERROR) {
            String text = request.getError().getMessage();
            if (text != null) {
                try {
                    Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // the server's error code is not used here, a generic message is shown
            generateResultMessage(-1, mRes.getString(R.string.conf_call_failed));

        } else if (request.getType() == IQ.Type.RESULT) {
            res = true;
        }

        return res;
    }

    @Override
    public boolean editMemberCallNumber(Participator participator) {

        Log.i(TAG, "------rejoinConfSN: " + mReJoinConfSN + "      confSN is empty:  " + TextUtils.isEmpty(mConfSN));
        UpdateParticipatorIQ buildRequestIQ = new UpdateParticipatorIQ(mService, participator, (TextUtils.isEmpty(mConfSN)) ? mReJoinConfSN : String.valueOf(mConfSN));
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);
        boolean res = false;
        if (request == null) {
            generateResultMessage(-1, mRes.getString(R.string.conf_edit_failed));
        } else if (request.getType() == IQ.Type.ERROR) {
            String text = request.getError().getMessage();
            if (text != null) {
                try {
                    Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // the server's error code is not used here, a generic message is shown
            generateResultMessage(-1, mRes.getString(R.string.conf_edit_failed));

        } else if (request.getType() == IQ.Type.RESULT) {
            res = true;
        }
        return res;
    }

    @Override
    public boolean delMemberNumber(String serialNumber, List<Participator> participatorList) {

        boolean res = false;
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = mReJoinConfSN;
        }
        DelParticipatorIQ buildRequestIQ = new DelParticipatorIQ(mService, serialNumber, participatorList);
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());

        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);

        if (request == null) {
            generateResultMessage(-1, mRes.getString(R.string.conf_del_failed));
        } else if (request.getType() == IQ.Type.ERROR) {
            String text = request.getError().getMessage();
            if (text != null) {
                try {
                    Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // the server's error code is not used here, a generic message is shown
            generateResultMessage(-1, mRes.getString(R.string.conf_del_failed));

        } else if (request.getType() == IQ.Type.RESULT) {
            res = true;
        }

        return res;
    }

    @Override
    public boolean callBack(String serialNumber, Participator participator) {
        CtiCallbackIQ buildRequestIQ = new CtiCallbackIQ(mService, serialNumber, participator);
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.SET, TIMEOUT);

        if (request == null || request.getType() == IQ.Type.ERROR)
            return false;
        else if (request.getType() == IQ.Type.RESULT) {
            return true;
        }

        return false;
    }

    @Override
    public boolean allMembersMute() {
        return false;
    }

    @Override
    public boolean relieveAllMembersMute() {
        return false;
    }

    @Override
    public List<Conference> getConferenceList(String creatorSipAccount) {
        return ConferenceDao.getInstance(mService).getConferenceList(mService, creatorSipAccount);
    }

    @Override
    public void deleteConference(long id) {
        ConferenceDao.getInstance(mService).deleteConference(mService, id);
    }

    @Override
    public void saveConference(ConferenceProperty myConfProper) {
        // The row is filed under the property's chairman value as given; no jid lookup is done
        // here.
        ConferenceDao.getInstance(mService).insertConference(mService, myConfProper.getChairMan(), myConfProper);
    }

    @Override
    public void saveConferenceProperty(String serialNumber, String sipAccount, String phoneNumber, int role) {
        ConferenceDao.getInstance(mService).insertConfMember(mService, serialNumber, sipAccount, phoneNumber, role);
    }

    @Override
    public void bulkInsertConferences(List<Conference> conferences) {
        ConferenceDao.getInstance(mService).insertConferences(mService, conferences);
    }

    /**
     * 通知UI 会议的连接状态
     *
     * @param connState
     */
    @Override
    public void notifyConnStateChanged(int connState) {
        int broadcastCount;
        try {
            broadcastCount = mConferenceListener.beginBroadcast();

            for (int i = 0; i < broadcastCount; i++) {
                mConferenceListener.getBroadcastItem(i).onConferenceConnectNotify(connState);
            }
            mConferenceListener.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当Cti状态有更新的时候就发个消息更新一下联系人状态
     *
     * @param ctiEvent
     */
    synchronized void onConfMemberStatusNty(final ConfMemberStateEvent ctiEvent) {
        JeLog.d(TAG, "[Conference Log] onConfMemberStatusNty confId:"
                + ctiEvent.getSerialNumber() + " onLine:" + ctiEvent.getOnlineCount()
                + " account:" + ctiEvent.getSipAccount() + " role:"
                + ctiEvent.getRole() + " status:" + ctiEvent.getState()
                + " phone:" + ctiEvent.getCallNumber());
        for (ConfMemberInfo member : mMembersList) {
            if (member.getJid().equals(ctiEvent.getMemberInfo().getJid())) {
                member.getPhone().setStatus(ctiEvent.getMemberInfo().getStatus());
                break;
            }
        }
        mHandler.post(new ConfMemberStatusTask(this, ctiEvent));
    }


    /**
     * mQueryConfSN is always cleared. mConfSN and mConfId are assigned only inside the loop, so
     * with no registered listener they keep their old values.
     */
    synchronized void onConfFinishNotify(ConferenceStateExtension ctiConferenceStateEvent) {
        mQueryConfSN = "";
        int broadcastCount;
        try {
            broadcastCount = mConferenceListener.beginBroadcast();
            for (int i = 0; i < broadcastCount; i++) {
                Log.d(TAG, "[Conference Log] onConferenceStatusNotify called " + ctiConferenceStateEvent.getSerialNumber());
                mConfSN = ctiConferenceStateEvent.getSerialNumber();
                mConfId = ctiConferenceStateEvent.getConferenceId();
                mConferenceListener.getBroadcastItem(i).onConferenceStatusNotify(ctiConferenceStateEvent.getSerialNumber(), ctiConferenceStateEvent.getConferenceId(), ctiConferenceStateEvent.getState());
            }
            mConferenceListener.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the finished conference's property to each over-listener. CtiEventPacketListener
     * calls this after the property has been written to ConferenceDao.
     */
    synchronized void onConfOverNotify(ConferencePropertyExtension conferencePropertyExtension) {
        int broadcastCount;
        try {
            broadcastCount = mConferenceOverListener.beginBroadcast();
            for (int i = 0; i < broadcastCount; i++) {
                Log.d(TAG, "[Conference Log] onConfOverNotify called ");
                mConferenceOverListener.getBroadcastItem(i).onConferenceOverNotify(conferencePropertyExtension.getConferenceProperty());
            }
            mConferenceOverListener.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void generateResultMessage(int confCode, String text) {
        switch (confCode) {
            case FAIL_SERVER_INTERNAL_ERROR:
            case FAIL_ERROR_REQUEST:
                // 系统内部错误
                setResultMessage(mRes.getString(R.string.conf_server_error));
                break;
            case FAIL_NO_IDLE_RESOURCE:

            case FAIL_NO_IDLE_ROOM:
                // 无空闲资源
                setResultMessage(mRes.getString(R.string.conf_line_busty));
                break;
            case FAIL_NO_PRIVILEGE:
                // 无权
                setResultMessage(mRes.getString(R.string.conference_no_privilege_fail));
                break;
            default:
                setResultMessage(mRes.getString(R.string.conference_connection_fail) + text);
        }
    }

    public void setResultMessage(String result) {
        mMessage = result;
    }

    @Override
    public String getResultMessage() {
        return mMessage;
    }

    @Override
    public void setReJoinConfSN(String reJoinConfSN) {
        this.mReJoinConfSN = reJoinConfSN;
    }

    @Override
    public void setConfSN(String confSN) {
        this.mConfSN = confSN;
    }

    @Override
    public String getConfSN() {
        return mConfSN;
    }

    @Override
    public String getReJoinConfSN() {
        return mReJoinConfSN;
    }


    @Override
    public String getQueryConfSN() {
        return mQueryConfSN;
    }

    @Override
    public void setQueryConfSN(String queryConfSN) {
        this.mQueryConfSN = queryConfSN;
    }


    @Override
    public void setConfId(String confId) {
        this.mConfId = confId;
    }


    @Override
    public String getConfId() {
        return mConfId;
    }

    /**
     * 发出一些通知更新会议列表
     */
    @Override
    public void fireConferenceSavedListener() {
        int broadcastCount;
        try {
            broadcastCount = mConferenceSavedListener.beginBroadcast();
            for (int i = 0; i < broadcastCount; i++) {
                mConferenceSavedListener.getBroadcastItem(i).onConferenceSaved();
            }
            mConferenceSavedListener.finishBroadcast();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CopyOnWriteArrayList<ConfMemberInfo> getMembersList() {
        return mMembersList;
    }

    @Override
    public boolean removeMember(String phone) {
        boolean res = false;
        for (ConfMemberInfo member : mMembersList) {
            if (member.getPhone().getPhoneNum().equals(phone)) {
                res = mMembersList.remove(member);
                break;
            }
        }
        return res;
    }

    @Override
    public boolean containsMemberByJid(String jid) {
        boolean res = false;
        for (ConfMemberInfo member : mMembersList) {
            if (member.getJid().equals(jid)) {
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public boolean containsMemberByPhoneNum(String phoneNumber) {
        boolean res = false;
        for (ConfMemberInfo member : mMembersList) {
            if (member.getPhone() != null) {
                if (member.getPhone().getPhoneNum().equals(phoneNumber)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public boolean containsAllMember(List<String> jidList) {
        List<String> confJidList = new ArrayList<String>();
        for (ConfMemberInfo member : mMembersList) {
            confJidList.add(member.getJid());
        }
        return confJidList.containsAll(jidList);
    }

    @Override
    public boolean containJid(String jid) {
        boolean res = false;
        for (ConfMemberInfo member : mMembersList) {
            if (member.getJid().equals(jid)) {
                res = true;
                break;
            }
        }
        return res;
    }


    @Override
    public ConfMemberInfo getSpecificMemberByJid(String jid) {
        ConfMemberInfo res = null;
        for (ConfMemberInfo member : mMembersList) {
            if (member.getJid().equals(jid)) {
                res = member;
                break;
            }
        }
        return res;
    }

    @Override
    public ConfMemberInfo getSpecificMember(String number) {
        ConfMemberInfo res = null;
        for (ConfMemberInfo member : mMembersList) {
            if (member.getPhone().getPhoneNum().equals(number)) {
                res = member;
                break;
            }
        }
        return res;
    }

    @Override
    public void clearMembersList() {
        mMembersList.clear();
    }


    @Override
    public List<ConfMemberInfo> getModifyNameList() {
        return mModifyNameList;
    }

    @Override
    public void clearModifyNameList() {
        mModifyNameList.clear();
    }

    @Override
    public String createConfAvatar(List<ConfMemberInfo> members) {
        return "";
    }

    @Override
    public boolean isLocalConfSerialExit(String serialNumber) {
        return ConferenceDao.getInstance(mService).hasConference(mService, serialNumber);
    }

    /**
     * 收到消息后的状态回复
     *
     * @param messageId
     */
    public void handleMessageState(String messageId) {
        if (mXmppConnection != null && mXmppConnection.isConnected()) {
            Message msg = new Message(CTI_PLUG + "." + mXmppConnection.getServiceName());
            msg.setFrom(mXmppConnection.getUser());
            msg.setType(Message.Type.normal);
            msg.addExtension(new MessageStateExtension(messageId));
            mXmppConnection.sendPacket(msg);
        }
    }

    @Override
    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    @Override
    public int getVersion() {
        return mVersion;
    }

    @Override
    public CallTimeLimit checkAvailMinute() {
        CallTimeLimit mCallLimit = null;

        PrivacyConfigIQ buildRequestIQ = new PrivacyConfigIQ();
        buildRequestIQ.setTo("cti." + mXmppConnection.getServiceName());
        IQ request = ChatHelper.sendIqSyncWithTimeout(mXmppConnection, buildRequestIQ, IQ.Type.GET, 5000L);

        if (request == null) {
            return null;
        } else if (request.getType() == IQ.Type.ERROR) {
            return null;
        } else {
            mCallLimit = ((PrivacyConfigIQ) request).getCallTimeLimit();
        }

        return mCallLimit;
    }
}
