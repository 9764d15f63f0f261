/*
 * Holds the server addresses the client uses, parsed from a cached JSON configuration, and
 * refreshes them by asking an inner and an outer host for that configuration over RPC. request
 * clears the reply flags, reloads the cached JSON through load, then sends one query per
 * configured host. The first RPCGetServerAddrListener callback to succeed stores the reply,
 * reloads it, and records its own host and port as the HTTPS endpoint. Until a reply has been
 * parsed, getEimHttpsIP and getEimHttpsPort fall back to the addresses in ConfigUtils, and
 * replaceUrlDomain rewrites URLs with the source/destination pairs read from the configuration.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.text.TextUtils;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到服务器地址信息
 */
public class ServerAddr {

    final static String TAG = ServerAddr.class.getSimpleName();
    
    /**
     * Created lazily by getInstance, but request and the listener work on
     * JeApplication.serverAddr, so they share state with this instance only if that field refers
     * to it.
     */
    private static ServerAddr mAddr = null;
    
    //是否初始化过
    private boolean mInited = false;
    
    //是否已经收到服务器的应答
    public boolean mIsReponsed = false;
    
    //是否已经有一次请求失败
    public boolean mIsFailed = false;
    
    //eimfs服务器地址
    public String mEimfsUrl = "";

    //eimfs安全服务器地址
    public String mEimfsUrlSafe = "";
    
    //xmpp登录ip
    public String mXmppLoginIP = "0.0.0.0";
    
    //xmpp端口号
    public int mXmppLoginPort = 5222;
    
    //eim地址
    public String mEimHttpsIP = "0.0.0.0";
    
    //eim http端口号
    public int mEimHttpPort = 9090;
    
    //eim Https端口
    public int mEimHttpsPort = 9091;
    
    //地址替换对
    public CopyOnWriteArrayList<AddrPair> mAdjustUrl = new CopyOnWriteArrayList<AddrPair>();

    public static ServerAddr getInstance() {
        if (mAddr == null) {
            mAddr = new ServerAddr();
        }
        return mAddr;
    }
    
    /**
     * Returns a new ArrayList copied from mAdjustUrl, so callers can keep or change it without
     * touching the live pairs; with no pairs it returns an empty list, never null.
     */
    public List<AddrPair> getAddrPairList() {
        List<AddrPair> list = new ArrayList<AddrPair>();
        if (mAdjustUrl != null && !mAdjustUrl.isEmpty()) {
            list = new ArrayList<AddrPair>(mAdjustUrl.size());
            Iterator<AddrPair> it = mAdjustUrl.iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
        }
        return list;
    }
    
    /**
     * Resets the parsed fields before each parse so pairs from an earlier load do not pile up;
     * mIsReponsed, mIsFailed and mEimHttpsIP are left untouched, while mEimHttpsPort goes back to
     * 9091.
     */
    private void init() {
        mInited = false;
        mEimfsUrl = "";
        mEimfsUrlSafe = "";
        mXmppLoginIP = "";
        mXmppLoginPort = 5222;
        mEimHttpPort = 9090;
        mEimHttpsPort = 9091;
        if (mAdjustUrl == null) {
            mAdjustUrl = new CopyOnWriteArrayList<AddrPair>();
        } else {
            mAdjustUrl.clear();
        }
    }
    
    /** 
     * 加载配置文件
     */
    public void load(Context context) {
        // Because load always starts from init, a parse that fails part way leaves the keys read
        // before the failure set, the rest at their defaults, and mInited false.
        init();
        try {
            // A missing key or wrong type makes getString, getInt or getJSONArray throw
            // JSONException, which skips every later step including mInited = true.
            JSONObject jsonRoot = new JSONObject(ConfigUtils.getServerAddrJson(context));
            mEimfsUrl = jsonRoot.getString("eimfs.baseUrl");                             //eim http文件服务器地址
            mEimfsUrlSafe = jsonRoot.getString("eimfs.baseUrlSafe");                     //eim https文件服务器地址
            
            mXmppLoginIP = jsonRoot.getString("xmpp.login.ip");                          //xmpp ip地址
            mXmppLoginPort = jsonRoot.getInt("xmpp.login.port");                         //xmpp 端口
            mEimHttpPort = jsonRoot.getInt("eim.http.port");                             //eim web服务端口
            
            //-------------------地址漂移参数------------------------//
            JSONArray adjUrlArray = jsonRoot.getJSONArray("adjustUrlList");                             //文件server地址漂移列表
            // Each entry must hold srcUrl and dstUrl; pairs are appended in array order, which is
            // the order replaceUrlDomain applies them.
            for (int i=0; i<adjUrlArray.length(); i++) {
                JSONObject jObj = adjUrlArray.getJSONObject(i);
                addAddrPair(jObj.getString("srcUrl"), jObj.getString("dstUrl"));
            }
            mInited = true;
        } catch (JSONException e) {
            // Parse errors are only printed, and callers see them only through mInited staying
            // false.
            e.printStackTrace();
        }
    }
    
    /**
     * Adds an address replacement pair.
     *
     * @param src the src
     * @param dst the dst
     */
    private void addAddrPair(String src,String dst) {
        mAdjustUrl.add(new AddrPair(src,dst));
    }
    
    /**
     * Request eimhttps service IP and port.
     *
     * @param context the context
     */
    public void request(Context context) {
        // Same as the two-argument form with no listener, so the outcome is visible only through
        // the flags and fields.
        request(context, null);
    }
    
    /**
     * Each host gets its own listener, and both share the same ResponseListener; if neither
     * address is set, no query is sent and that listener is never called.
     */
    public void request(Context context, ResponseListener listener) {
        JeApplication.serverAddr.mIsReponsed = false;
        JeApplication.serverAddr.mIsFailed = false;
        JeApplication.serverAddr.load(context);
        String host = ConfigUtils.getInnerAddress(context);
        if (!TextUtils.isEmpty(host)) {
            int port = ConfigUtils.getPort(context);
            // The two queries are issued one after the other without waiting; which reply wins is
            // decided in the listener.
            ClientFactory.createClientWithHost(context, host, port, new RPCGetServerAddrListener(context, host, port, listener)).getServerAddrConfig(host);
        }
        String backupHost = ConfigUtils.getOuterAddress(context);
        if (!TextUtils.isEmpty(backupHost)) {
            int backupPort = ConfigUtils.getOuterPort(context);
            ClientFactory.createClientWithHost(context, backupHost, backupPort, new RPCGetServerAddrListener(context, backupHost, backupPort, listener)).getServerAddrConfig(backupHost);
        }
    }
    
    /**
     * 根据地址漂移参数更新url中的host地址
     *
     * @param   baseUrl
     * @return  替换后的url
     */
    public String replaceUrlDomain(String baseUrl) {
        // Null or empty input returns an empty string rather than null.
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        for(AddrPair pair: mAdjustUrl) {
            if (baseUrl.contains(pair.src)) {
                baseUrl = baseUrl.replaceFirst(Pattern.quote(pair.src), Matcher.quoteReplacement(pair.dst));
            }
        }
        return baseUrl;
    }
    
    /**
     * Same rewriting over a caller-supplied list, such as a copy from getAddrPairList; a null list
     * is logged and the URL returned unchanged.
     */
    public String replaceUrlDomain(String baseUrl, List<AddrPair> addrPairList) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        } else if (addrPairList == null) {
            JeLog.e(TAG, "parameter addrPareList is null");
            return baseUrl;
        }
        for(AddrPair pair: addrPairList) {
            if (baseUrl.contains(pair.src)) {
                baseUrl = (baseUrl.replaceFirst(Pattern.quote(pair.src), Matcher.quoteReplacement(pair.dst)));
            }
        }
        return baseUrl;
    }
    
    /**
     * After a parsed reply (mInited and mIsReponsed), returns the host that answered; otherwise
     * the inner address, or the outer one when the inner is empty or 0.0.0.0.
     */
    public String getEimHttpsIP(Context context) {
        String ip = "";
        if (mInited && mIsReponsed) {
            ip = mEimHttpsIP;
        } else {
            ip = ConfigUtils.getInnerAddress(context);
            if (TextUtils.isEmpty(ip) || ip.equals("0.0.0.0")) {
                ip = ConfigUtils.getOuterAddress(context);
            }
        }
        return ip;
    }
    
    public int getEimHttpsPort(Context context) {
        int port = 9091;
        if (mInited && mIsReponsed) {
            port = mEimHttpsPort;
        } else {
            String ip = ConfigUtils.getInnerAddress(context);
            port = ConfigUtils.getPort(context);
            if (TextUtils.isEmpty(ip) || ip.equals("0.0.0.0")) {
                ip = ConfigUtils.getOuterAddress(context);
                port = ConfigUtils.getOuterPort(context);
                if (ip.equals("0.0.0.0")) {
                    port = 9091;
                }
            }
        }
        return port;
    }
    
    @Override
    public String toString() {
        // Leaves out the HTTPS host and port.
        return "{"+
            "mEimfsUrl='" + mEimfsUrl + '\'' +
            ", mEimfsUrlSafe='" + mEimfsUrlSafe + '\'' +
            ", mXmppLoginIP='" + mXmppLoginIP + '\'' +
            ", mXmppLoginPort='" + mXmppLoginPort + '\'' +
            ", mEimHttpPort='" + mEimHttpPort + '\'' +
            ", mAdjustUrl=" + mAdjustUrl +
        '}';
    }

    public interface ResponseListener
    {
        /**
         * 应答成功.
         */
        public void onSussess();

        /**
         * 应答失败.
         *
         * @param ex the Ex
         */
        public void onFailure(JeJSONRPCException ex);
    }

    /**
     * Listener for one host's query; it keeps the host and port it asked so the winner can be
     * recorded as the HTTPS endpoint.
     */
    class RPCGetServerAddrListener implements RequestListener2 {

        private Context mContext;

        private ResponseListener mListener;

        private String mHost;

        private int mPort;

        /**
         * Instantiates a new RPC get server addr listener.
         *
         * @param context  the context
         * @param host     the host
         * @param port     the port
         * @param listener the listener
         */
        public RPCGetServerAddrListener(Context context, String host, int port, ResponseListener listener) {
            mContext = context;
            mListener = listener;
            mHost = host;
            mPort = port;
        }

        @Override
        public void onRequestSuccess(final String result) {
            JeLog.d(TAG, "RPCGetServerAddr, detect host[" + mHost + "] succeed");
            // Locking on the shared object makes the two callbacks check and set mIsReponsed one
            // at a time, so only the first success applies its reply.
            synchronized (JeApplication.serverAddr) {
                if (!JeApplication.serverAddr.mIsReponsed) {
                    JeApplication.serverAddr.mIsReponsed = true;
                    // The reply is saved before load because load reads its JSON from ConfigUtils
                    // rather than taking an argument; mIsReponsed is already true and load keeps
                    // it, so a reply that fails to parse leaves mInited false and the getters on
                    // the configured addresses.
                    ConfigUtils.setServerAddrJson(mContext, result);
                    JeApplication.serverAddr.load(mContext);
                    // Set after load because load's init resets mEimHttpsPort to 9091; written
                    // before, the port would be lost.
                    JeApplication.serverAddr.mEimHttpsIP = mHost;
                    JeApplication.serverAddr.mEimHttpsPort = mPort;
                    JeLog.i(TAG, "ServerAddr: " + JeApplication.serverAddr.toString());
                    if (mListener != null) {
                        mListener.onSussess();
                    }
                }
            }
        }

        @Override
        public void onRequestFailed(final JeJSONRPCException ex) {
            JeLog.d(TAG, "RPCGetServerAddr, detect host [" + mHost + "] fail");
            synchronized (JeApplication.serverAddr) {
                // A success that arrived first has set mIsReponsed, so a later failure from the
                // other host is ignored; the addresses below are read at failure time.
                if (!JeApplication.serverAddr.mIsReponsed) {
                    // report failure only once both hosts have failed
                    // With only one host set, its failure is the last one.
                    if (JeApplication.serverAddr.mIsFailed || TextUtils.isEmpty(ConfigUtils.getInnerAddress(mContext))
                            || TextUtils.isEmpty(ConfigUtils.getOuterAddress(mContext))) {
                        if (mListener != null) {
                            mListener.onFailure(ex);
                        }
                    } else {
                        // First of two failures: it is remembered silently so the other host's
                        // reply can still decide the round.
                        JeApplication.serverAddr.mIsFailed = true;
                    }
                }
            }
        }

    }
}
