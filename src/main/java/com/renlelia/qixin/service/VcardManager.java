/*
 * Serves the remote card interface by exchanging XMPP IQ requests with the organization and
 * subscribe components of the connected server and mirroring returned cards into local stores.
 * Fetch methods send version-tagged requests and wait synchronously up to 5000 ms. Any returned
 * cards go to handleDBInsertVcards, which writes card, position, contact, tenement icon,
 * extended-attribute and meta tables. getChangedVCards and the subscribe task first compare server
 * versions with local ones and call getVcards only for entries that differ. getVcardFromDB
 * rebuilds a card from local tables alone.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.protocol.BindAuthKeyIQ;
import com.renlelia.qixin.protocol.GetHeadImgIQ;
import com.renlelia.qixin.protocol.GetVCardIQ;
import com.renlelia.qixin.protocol.GetVCardsIQ;
import com.renlelia.qixin.protocol.SetHeadImgIQ;
import com.renlelia.qixin.protocol.SubscribeVCardIQ;
import com.renlelia.qixin.protocol.UpdateVCardIQ;
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.ExtAttrStore;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.TenementMetaDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.servercachetransfer.CacheFile;
import com.renlelia.qixin.servercachetransfer.CacheTransferManager;
import com.renlelia.qixin.servercachetransfer.TransferFactory;
import com.renlelia.qixin.servercachetransfer.TransferHandler;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IVcardUpdateListener;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DigestUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * 名片管理器
 */
public class VcardManager extends IVcardManager.Stub {
    static final String TAG = VcardManager.class.getSimpleName();

    Context mService;
    XMPPConnection mConnection;

    /**
     * The constructor pins this formatter to UTC so the literal Z suffix in its pattern matches
     * the printed time.
     */
    private SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    private final RemoteCallbackList<IVcardUpdateListener> mVcardUpdateListeners = new RemoteCallbackList<IVcardUpdateListener>();

    /**
     * Jids whose subscription got a non-error reply; checked before sending so a jid is not
     * subscribed again until clearVcardSubscribe empties it.
     */
    List<String> mSubScribeList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returned by getVcards: 1 when the server sent at least one card, 0 on an empty list, an
     * error reply or a timeout.
     */
    public static final int VCARD_UPDATED = 1;  //服务器端名片有更新
    public static final int VCARD_NOCHANGE = 0;

    public VcardManager(Context service, XMPPConnection connection) {
        mService = service;
        mConnection = connection;
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Each entry pairs a jid with the version the caller holds; needReturnTenement asks for
     * tenement data too. A timeout (null response) and an error reply both give VCARD_NOCHANGE,
     * the same as an empty result. Returned cards are stored with contact names refreshed and
     * SessionStore is told its data changed before VCARD_UPDATED is returned.
     */
    @Override
    public int getVcards(JeMap userVersions, boolean needReturnTenement) {
        GetVCardIQ getVCardIQ = new GetVCardIQ();
        for (String jid : userVersions.keySet()) {
            getVCardIQ.addUserVersion(jid, userVersions.get(jid));
        }
        getVCardIQ.setWithDn(needReturnTenement);
        getVCardIQ.setType(IQ.Type.GET);
        //jeorganization域用于处理getvCards
        getVCardIQ.setTo("jeorganization." + mConnection.getServiceName());
        IQ response = ChatHelper.sendIqSyncWithTimeout(mConnection, getVCardIQ, IQ.Type.GET, 5000);
        if (response != null && response.getType() != IQ.Type.ERROR) {
            GetVCardIQ resultIQ = (GetVCardIQ) response;

            List<Vcard> vCards = resultIQ.getVcards();
            if (!vCards.isEmpty()) {
                handleDBInsertVcards(vCards, true);
                SessionStore.getInstance(mService).notifyDataChanged();
                return VCARD_UPDATED;
            } else {
                return VCARD_NOCHANGE;
            }
        } else {
            return VCARD_NOCHANGE;
        }
    }

    /**
     * Walks server version lists 30 entries per page from index, sending the tenement id only when
     * param is "tenement", and fetches full cards only for jids whose versions differ. It calls
     * itself for the next page: 75 entries from index 0 take requests at 0, 30 and 60, stopping
     * when 60 + 15 is not below 75. A failed or timed-out page ends the walk quietly.
     */
    @Override
    public void getChangedVCards(String param, String tenementId, String type, String time, int index) throws RemoteException {
        GetVCardsIQ getVCardIQ = new GetVCardsIQ();
        getVCardIQ.setType(IQ.Type.GET);
        //名片查询用于处理getvCard
        getVCardIQ.setTo("jeorganization." + mConnection.getServiceName());
        getVCardIQ.setType(type);
        getVCardIQ.setScope(param);
        // 若是租户下，参数需要设置tenemnetid值
        if (!TextUtils.isEmpty(param) && param.equals("tenement")) {
            getVCardIQ.setTenementId(tenementId);
        }
        getVCardIQ.setStartTime(time);
        getVCardIQ.setStartIndex(index);
        getVCardIQ.setIncludeVCard(false);
        getVCardIQ.setWithDn(true);
        getVCardIQ.setMaxNumber(30);
        IQ response = ChatHelper.sendIqSyncWithTimeout(mConnection, getVCardIQ, IQ.Type.GET, 5000);
        if (response != null && response.getType() != IQ.Type.ERROR) {
            GetVCardsIQ resultIQ = (GetVCardsIQ) response;
            Map<String, String> userVersions = resultIQ.getParams();
            JeMap versions = new JeMap();
            //对比服务端与本地名片版本号
            for (String jid : userVersions.keySet()) {
                String serverVersion = userVersions.get(jid);
                String localVersion = VcardHelper.getInstance(mService).getVersion(jid);
                // The map stores the local version, not the server one, because getVcards sends
                // the version the client already holds.
                if (!serverVersion.equals(localVersion)) {
                    versions.put(jid, localVersion);
                }
            }
            if (!versions.isEmpty()) {
                this.getVcards(versions, true);
            }
            // 还有未取回的条目则继续取下一页
            if (userVersions.size() + index < resultIQ.getTotal()) {
                this.getChangedVCards(param, tenementId, type, time, index + userVersions.size());
            }
        }
    }

    /**
     * Sends version "0" for every jid instead of the stored version. Cards are saved without
     * rewriting contact names, then also inserted into VcardStore. A failed or timed-out request
     * stores nothing.
     */
    @Override
    public void getFriendVcardsByJid(List<String> friendsJid, boolean needReturnTenement) {
        GetVCardIQ getVCardIQ = new GetVCardIQ();
        for (String jid : friendsJid) {
            getVCardIQ.addUserVersion(jid, "0");
        }
        getVCardIQ.setWithDn(needReturnTenement);
        getVCardIQ.setType(IQ.Type.GET);
        //jeorganization域用于处理getvCards
        getVCardIQ.setTo("jeorganization." + mConnection.getServiceName());
        IQ response = ChatHelper.sendIqSyncWithTimeout(mConnection, getVCardIQ, IQ.Type.GET, 5000);
        if (response != null && response.getType() != IQ.Type.ERROR) {
            GetVCardIQ resultIQ = (GetVCardIQ) response;

            List<Vcard> vCards = resultIQ.getVcards();
            handleDBInsertVcards(vCards, false);
            // 保存到Vcard表中
            VcardStore.getInstance(mService).insertVcards(vCards);
        }
    }

    /**
     * With method "jid" each key is a jid sent with its locally stored version and the map values
     * are ignored. Otherwise each key is an email or phone number sent with the version from the
     * map. Every returned card is cached but only the first is returned. Null means no card, an
     * error, a timeout, or, for "jid", an empty request.
     */
    @Override
    public Vcard getTempVcard(JeMap userVersions, boolean needReturnTenement, String method) throws RemoteException {
        GetVCardIQ getVCardIQ = new GetVCardIQ();
        for (String emailOrPhoneNumber : userVersions.keySet()) {
            if (method.equals("jid")) {
                //根据jid获取vcard，带本地版本
                String jid = emailOrPhoneNumber;
                getVCardIQ.addUserVersion(jid, VcardHelper.getInstance(mService).getVersion(jid));
            } else {
                //根据邮箱、手机号获取vcard，不带本地版本
                getVCardIQ.addKeyVersion(emailOrPhoneNumber,
                        userVersions.get(emailOrPhoneNumber));
            }
        }

        // 根据Jid查询时，没有用户版本则直接返回null
        if (method.equals("jid") && getVCardIQ.getUserVersions().isEmpty()) {
            return null;
        }
        getVCardIQ.setWithDn(true); // 移动端默认需要查询dn信息
        getVCardIQ.setType(IQ.Type.GET);
        getVCardIQ.setTo("jeorganization." + mConnection.getServiceName());

        IQ response = ChatHelper.sendIqSyncWithTimeout(mConnection, getVCardIQ, IQ.Type.GET, 5000);
        if (response != null && response.getType() != IQ.Type.ERROR) {
            GetVCardIQ resultIQ = (GetVCardIQ) response;

            List<Vcard> vCards = resultIQ.getVcards();
            if (vCards == null || vCards.isEmpty()) {
                return null;
            }
            //查询名片结果缓存数据库中
            handleDBInsertVcards(vCards, true);
            return vCards.get(0);
        } else {
            return null;
        }
    }

    /**
     * Saves a batch in a fixed order: card rows, position rows, optional contact names, tenement
     * icons, extended attributes, tenement metas. needUpdateCS governs only the contact rewrite in
     * VcardStore and ContactDao. Any exception skips the remaining steps and is logged, not
     * thrown, so earlier writes stay and callers see no failure.
     */
    private void handleDBInsertVcards(List<Vcard> vCards, boolean needUpdateCS) {
        try {
            VcardHelper.getInstance(mService).saveVcards(vCards);

            updatePositionByVcards(vCards);

            for (Vcard vcard : vCards) {
                if (needUpdateCS) {
                    Contact contact = new Contact(vcard.getJid());
                    contact.setName(vcard.getNickName());
                    contact.setPinYin(vcard.getPinyin());
                    contact.setShortPinYin(vcard.getShortPinyin());
                    VcardStore.getInstance(mService).updateContact(contact);
                    ContactDao.getInstance(mService).updateContact(contact);
                }
                // 可能更新租户图标
                List<TenementInfo> tenementInfos = vcard.getTenementList();
                for (TenementInfo tenementInfo : tenementInfos) {
                    TenementDao.getInstance(mService).setIcon(tenementInfo.getTid(), tenementInfo.getIcon());
                }
            }

            ExtAttrStore.getInstance(mService).saveContactExts(vCards);
            TenementMetaDao.getInstance(mService).insertVcards(vCards);
        } catch (Exception e) {
            e.printStackTrace();
            LogWrapper.error(TAG, "handleDBInsertVcards appear exception and handled it: ", e);
        }
    }

    /**
     * Replaces all positions rows for the given jids with one row per tenement entry on their
     * cards. The delete and inserts share one transaction, so an exception before
     * setTransactionSuccessful rolls them all back and still reaches handleDBInsertVcards.
     */
    private void updatePositionByVcards(List<Vcard> vCards) {
        SQLiteDatabase db = UserDataProvider.getHelperInstance(mService).getWritableDatabase();
        SQLiteStatement insertSql = db.compileStatement(new StringBuilder().append(
                "insert into positions").append(
                "(tid").append(
                ",jid").append(
                ",org").append(
                ",orgunit").append(
                ",position").append(
                ",telephone").append(
                ",extphone").append(
                ",workemail").append(
                ",jobnumber").append(
                ",status").append(") ").append(
                "values(?,?,?,?,?,?,?,?,?,?)").toString());
        // The IN list is built by hand; for jids a and o'b the text becomes DELETE FROM positions
        // WHERE jid IN ('a','o''b').
        StringBuilder sql = new StringBuilder().append("DELETE FROM ");
        sql.append("positions").append(" WHERE ").append(
                "jid").append(" IN ('");
        // needDot puts the separator before every jid except the first.
        boolean needDot = false;
        for (Vcard vCard : vCards) {
            if (needDot) {
                sql.append("','");
            }
            // 转义单引号，避免拼接SQL时被注入
            sql.append(String.valueOf(vCard.getJid()).replace("'", "''"));
            needDot = true;
        }
        sql.append("')");
        db.beginTransaction();
        try {
            db.execSQL(sql.toString());
            for (Vcard vCard : vCards) {
                for (TenementInfo tenementInfo : vCard.getTenementList()) {
                    // One compiled statement serves every row, so the previous row's bindings are
                    // cleared before the ten values are bound in column-list order.
                    insertSql.clearBindings();
                    insertSql.bindString(1, tenementInfo.getTid());
                    insertSql.bindString(2, vCard.getJid());
                    insertSql.bindString(3, tenementInfo.getCompanyName());
                    insertSql.bindString(4, tenementInfo.getDepartment());
                    insertSql.bindString(5, tenementInfo.getPosition());
                    insertSql.bindString(6, tenementInfo.getTelePhone());
                    insertSql.bindString(7, tenementInfo.getExtPhone());
                    insertSql.bindString(8, tenementInfo.getWorkEmail());
                    insertSql.bindString(9, tenementInfo.getJobNumber());
                    insertSql.bindString(10, tenementInfo.getStatus());
                    insertSql.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The statement is compiled before the transaction begins and is closed here whether
            // or not the inserts succeeded.
            if (insertSql != null) {
                insertSql.close();
            }
        }
    }


    /**
     * Reads only local tables and sends no request; null when VcardHelper has no card for the jid.
     * The tenement list is replaced with membership rows. Each tenement then gets its extended
     * attributes and has its meta map reset to stored tenement metas, with extended metas merged
     * on top, before sorting. The card-level meta map is reloaded by jid last.
     */
    @Override
    public Vcard getVcardFromDB(String jid) {
        Vcard vCard = VcardHelper.getInstance(mService).getVcard(jid);
        if (vCard != null) {
            vCard.clearTenementList();
            vCard.setTenementList(TenementMemberDao.getInstance(mService).getMembersInfo(jid));
            for (TenementInfo tenemnetInfo : vCard.getTenementList()) {
                tenemnetInfo.addAllExtAttrs(ExtAttrStore.getInstance(mService).getExtAttrs(tenemnetInfo.getTid(), jid));

                // 恢复租户中用户扩展属性
                tenemnetInfo.clearMetaMap();
                tenemnetInfo.setMetaMap(TenementMetaDao.getInstance(mService).queryMetaByTenement(tenemnetInfo.getTid(), jid));

                // 恢复租户meta信息
                tenemnetInfo.addAllMetaMap(ExtAttrStore.getInstance(mService).getExtMetas(tenemnetInfo.getTid(), jid));
                tenemnetInfo.sort();
            }
            vCard.clearMetaMap();
            vCard.setMetaMap(TenementMetaDao.getInstance(mService).queryMetaByJid(jid));
            JeLog.i(TAG, "loadFromDB, vCard: " + vCard.toString());
        }
        return vCard;
    }


    @Override
    public void addAvatar(Avatar avatar) throws RemoteException {
    }

    /**
     * Uses the retrying send with a count of 3 and a 5000 ms timeout; true means a non-error reply
     * arrived.
     */
    @Override
    public boolean updateVcard(List<VCardItem> itemList) {
        //更新用户名片接口
        UpdateVCardIQ updateVCardIQ = new UpdateVCardIQ(itemList);
        updateVCardIQ.setTo("jeorganization." + mConnection.getServiceName());
        updateVCardIQ.setType(IQ.Type.SET);
        Log.d(TAG, "send updateVcard request to server");
        IQ response = ChatHelper.sendIqWithRetry(mConnection, updateVCardIQ, IQ.Type.SET, 3, 5000);
        return ((response != null) && (response.getType() != IQ.Type.ERROR));
    }

    /**
     * Stricter than the other update calls: success needs an explicit RESULT reply, not merely a
     * non-error one.
     */
    @Override
    public boolean rebindAuthPhone(String newMobile, String authCode) {
        //根据短信验证码重绑定新的手机号
        BindAuthKeyIQ bindAuthKey = new BindAuthKeyIQ(newMobile, authCode);
        bindAuthKey.setTo("jeorganization." + mConnection.getServiceName());
        bindAuthKey.setType(IQ.Type.SET);
        IQ response = ChatHelper.sendIqWithRetry(mConnection, bindAuthKey, IQ.Type.SET, 3, 5000);
        return ((response != null) && (response.getType() == IQ.Type.RESULT));
    }

    @Override
    public boolean modifyAvatar(String url) {
        //设置用户头像文件下载地址
        SetHeadImgIQ setHeadImg = new SetHeadImgIQ(url);
        setHeadImg.setTo("jeorganization." + mConnection.getServiceName());
        IQ response = ChatHelper.sendIqWithRetry(mConnection, setHeadImg, IQ.Type.SET, 3, 5000);
        return ((response != null) && (response.getType() != IQ.Type.ERROR));
    }

    /**
     * Sends the request and returns without waiting for or reading any reply.
     */
    @Override
    public void getSingleHeadImg(String jid) {
        //查询用户的头像下载地址
        GetHeadImgIQ getHeadImg = new GetHeadImgIQ();
        getHeadImg.setJid(jid);
        getHeadImg.setType(IQ.Type.GET);
        getHeadImg.setFrom(mConnection.getUser());
        getHeadImg.setTo("jeorganization." + mConnection.getServiceName());
        mConnection.sendPacket(getHeadImg);
    }

    /**
     * Uploads the file through the cache transfer and, if it succeeds, pushes the remote URL as
     * the "avatar" card item. Returns "" when the transfer fails. The URL is returned even if the
     * card update that follows fails.
     */
    @Override
    public String upLoadAvatar(String localUri) {
        //使用Transfer上传文件
        String remoteUri = "";
        File imageFile = new File(localUri);

        CacheFile cacheFile = CacheTransferManager.getInstance().createCacheFile(imageFile, null);
        cacheFile.setDigest(DigestUtils.combinedHash(localUri, "SHA-256"));
        cacheFile.setCacheType(5);

        TransferHandler th = TransferFactory.createTransfer(44);

        th.setConnection(mConnection);
        th.setCacheManager(CacheTransferManager.getInstance());
        if (th.execute(cacheFile, null)) {
            remoteUri = cacheFile.getSrcUrl();
            List<VCardItem> itemList = new ArrayList<VCardItem>();
            itemList.add(new VCardItem("", "avatar", remoteUri));
            updateVcard(itemList);
        }

        return remoteUri;
    }

    @Override
    public void updateAvatarUrl(String jid, String url) throws RemoteException {
        VcardHelper.getInstance(mService).setAvatarUrl(jid, url);
    }

    /**
     * synchronized because a RemoteCallbackList allows only one broadcast at a time, and each
     * beginBroadcast must be matched by finishBroadcast. A listener throwing RemoteException is
     * logged and the remaining listeners are still called.
     */
    @Override
    public synchronized void fireVcardUpdateListener(Vcard vcard)
            throws RemoteException {
        final int N = mVcardUpdateListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                mVcardUpdateListeners.getBroadcastItem(i).onVcardUpdate(vcard);
            } catch (RemoteException e) {
                LogWrapper.error(TAG, "onVcardUpdate failed for a listener: ", e);
            }
        }
        mVcardUpdateListeners.finishBroadcast();
    }

    /**
     * Returns at once for a null or empty jid; otherwise the subscription runs on a TaskExecutor
     * task, so the caller does not wait on the network.
     */
    @Override
    public void subScribeVCard(final String jid) throws RemoteException {
        if (TextUtils.isEmpty(jid)) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The check is repeated under the list lock before adding, so two tasks racing on
                // one jid may both send a request, but the jid is recorded once.
                if (!mSubScribeList.contains(jid)) {
                    long startTime = System.currentTimeMillis();
                    SubscribeVCardIQ sub = new SubscribeVCardIQ();
                    sub.setFrom(mConnection.getUser());
                    sub.setTo("jesubscribe." + mConnection.getServiceName());
                    sub.setType(IQ.Type.SET);
                    sub.addJid(jid);
                    IQ response = ChatHelper.sendIqWithRetry(mConnection, sub, IQ.Type.SET, 3, 5000);
                    if (response != null && response.getType() != IQ.Type.ERROR) {
                        synchronized (mSubScribeList) {
                            if (!mSubScribeList.contains(jid)) {
                                mSubScribeList.add(jid);
                            }
                        }
                        // Versions in the reply are compared with local ones as in
                        // getChangedVCards, and only differing jids are fetched through getVcards.
                        if (response instanceof SubscribeVCardIQ) {
                            SubscribeVCardIQ resultIQ = (SubscribeVCardIQ) response;
                            Map<String, String> userVersions = resultIQ.getVersions();
                            //根据订阅好友，获取最新的名片版本号
                            JeMap versions = new JeMap();
                            for (String userJid : userVersions.keySet()) {
                                String serverVersion = userVersions.get(userJid);
                                String localVersion = VcardHelper.getInstance(mService).getVersion(userJid);
                                if (!serverVersion.equals(localVersion)) {
                                    versions.put(userJid, localVersion);
                                }
                            }
                            if (!versions.isEmpty()) {
                                getVcards(versions, true);
                            }
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    JeLog.d(TAG, "SubscribeVCard, total time exhaust: " + (endTime - startTime) + "ms");
                }
            }
        });
    }

    /**
     * Emptying the list lets later subScribeVCard calls send requests again for jids already
     * subscribed.
     */
    @Override
    public void clearVcardSubscribe() {
        mSubScribeList.clear();
    }
}
