/*
 * Wraps a JSON-RPC 2.0 client for one endpoint and turns each public call into a named remote
 * method with a JSONObject of parameters, run on a background RequestThread. Results reach the
 * caller only through the RequestListener2 held by weak reference, so setListener must come before
 * a call. Without a listener the thread makes no call at all. Several methods check their inputs
 * and the host name first and report those failures synchronously on the calling thread. The rest
 * send without checks. At most one request is in flight, and a call made while the previous thread
 * is alive is dropped with no callback.
 */
package com.renlelia.qixin.rpc;

import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.JeLog;

import java.lang.ref.WeakReference;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams.Versions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EimRpcClient {
	private static final String TAG=EimRpcClient.class.getSimpleName();
	/**
	 * Package-private because RequestThread reads it from its own thread to make the blocking
	 * call.
	 */
	JSONRPCClient rpcClient;
	private String hostName;
	/**
	 * Starts empty, and the weak reference does not keep the listener reachable. If the listener
	 * is collected before a request thread reads it, the request is never sent.
	 */
	WeakReference<RequestListener2> listener = new WeakReference<RequestListener2>(null);
	
	public EimRpcClient(String requestUrl, String hostName) {
		this.hostName = hostName;
		
		// Connection and socket timeouts are both 5000 ms, so a stalled server fails the call
		// after about five seconds.
		rpcClient = JSONRPCClient.create(requestUrl, Versions.VERSION_2);
		rpcClient.setConnectionTimeout(5000);
		rpcClient.setSoTimeout(5000);
	}
	
	public void setPort(int port){
		rpcClient.registerScheme("https", port);
	}
	
	/**
	 * The most recently started thread, kept only so sendRequest can tell whether it is still
	 * running.
	 */
	private Thread requestThread;
	// Only one request runs at a time; calls made while one is running are dropped
	private void sendRequest(String method, JSONObject params){
		// A new thread is started only if none was ever started or the last one has finished.
		if(requestThread == null || !requestThread.isAlive()){
			requestThread = new RequestThread(this, method, params);
			requestThread.start();
		}
	}
	
	public void setListener(RequestListener2 l){
		listener = new WeakReference<RequestListener2>(l);
	}

	public void searchUserByExtension(String extensionNumber) {
		// Read once here for the synchronous validation failures; RequestThread reads the
		// reference again when it runs.
		final RequestListener2 listener = this.listener.get();
		// Checks run in order, extension first and then host, and only the first failing check is
		// reported. With no listener the failure is silent and nothing is sent.
		if (TextUtils.isEmpty(extensionNumber)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty extendsion number."));
			}
		} else if (TextUtils.isEmpty(hostName)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty host name."));
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("key", extensionNumber);
				// Sends the same method and key field as searchUserByAccount, so the two differ
				// only in their empty-input message.
				sendRequest("utils.client.searchUsername", jsonObject);
			} catch (JSONException e) {
				JeLog.d(TAG, "JeJSONRPCException requestEIMAccount " + Log.getStackTraceString(e));
			}
		}
	}

	public void searchUserByAccount(String accountNum) {
		final RequestListener2 listener = this.listener.get();
		// An empty account reports a failure instead of sending, and the host check follows only
		// when the account is present.
		if (TextUtils.isEmpty(accountNum)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty account number."));
			}
		} else if (TextUtils.isEmpty(hostName)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty host name."));
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("key", accountNum);
				sendRequest("utils.client.searchUsername", jsonObject);
			} catch (JSONException e) {
				JeLog.d(TAG, "JeJSONRPCException SearchUserName " + Log.getStackTraceString(e));
			}
		}
	}

	public void applyAuthCode(String authKey, String type, String sendMode, String sendChannel) {
		final RequestListener2 listener = this.listener.get();
		// Only authKey and the host are checked. With org.json, put with a null value removes the
		// key, so null type, sendMode or sendChannel are left out of the params.
		if (TextUtils.isEmpty(authKey)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty account."));
			}
		} else if (TextUtils.isEmpty(hostName)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty host name."));
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("authKey", authKey);
				jsonObject.put("type", type);
				jsonObject.put("sendMode", sendMode);
				jsonObject.put("sendChannel", sendChannel);
				sendRequest("utils.client.applyAuthCodeByAuthKey", jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	public void verifyAuthCode(String authKey, String authCode) {
		final RequestListener2 listener = this.listener.get();
		// authCode is not checked; a null one is simply absent from the params.
		if (TextUtils.isEmpty(authKey)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty account."));
			}
		} else if (TextUtils.isEmpty(hostName)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty host name."));
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("authKey", authKey);
				jsonObject.put("authCode", authCode);
				sendRequest("utils.client.authCodeByAuthKey", jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	public void registerUser(String phoneNum, String authCode, String account, String pwd) {
		final RequestListener2 listener = this.listener.get();
		// Only phoneNum and the host are checked. The account goes out under "name" and the phone
		// under "phone".
		if (TextUtils.isEmpty(phoneNum)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty phoneNum number."));
			}
		} else if (TextUtils.isEmpty(hostName)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty host name."));
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("phone", phoneNum);
				jsonObject.put("authCode", authCode);
				jsonObject.put("name", account);
				jsonObject.put("password", pwd);
				sendRequest("org.user.register", jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	//修改密码
	public void modifyPassword(String account, String authCode, String newPassword) {
		final RequestListener2 listener = this.listener.get();
		// Checks account, then authCode, then host. newPassword is sent unchecked, and the account
		// travels as "authKey".
		if (TextUtils.isEmpty(account)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty account."));
			}
		} else if (TextUtils.isEmpty(authCode)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty authCode."));
			}
			Log.d(TAG, "authCode is empty");
		} else if (TextUtils.isEmpty(hostName)) {
			if (listener != null) {
				listener.onRequestFailed(new JeJSONRPCException("Empty host name."));
			}
			Log.d(TAG, "mHostName is empty");
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("authKey", account);
				jsonObject.put("authCode", authCode);
				jsonObject.put("password", newPassword);
				sendRequest("utils.client.modifyPwd", jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

	}

	/**
	 * No host or listener check here. An empty propName sends {}, while "client.ui.skin.color"
	 * sends {"propNames":["client.ui.skin.color"]}.
	 */
	public void getGeneralConfig(String propName) {
        JSONObject jsonObject = new JSONObject();
        try {
			if (!TextUtils.isEmpty(propName)) {
				JSONArray props = new JSONArray();
				props.put(propName);
				jsonObject.put("propNames", props);
			}
			sendRequest("utils.client.getGeneralConfig", jsonObject);

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	public void preLogin(String key, String localVersion) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", key);
			// queryInstallation and type are fixed values; only key and localVersion vary per
			// call.
			jsonObject.put("queryInstallation", true);
			jsonObject.put("type", "android");
			jsonObject.put("localVersion", localVersion);
			sendRequest("utils.client.preLogin", jsonObject);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void ssoLogin(String ticket, String clientType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ticket", ticket);
			jsonObject.put("clientType", clientType);
			// Sent without validation, so a null ticket or clientType is left out of the params.
			sendRequest("utils.client.ssoLogin", jsonObject);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}


	public void getServerAddrConfig(String serverAddr) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("serverAddr", serverAddr);
			// Sent without validation; a null serverAddr leaves the params empty.
			sendRequest("utils.client.getServerAddrConfig", jsonObject);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
