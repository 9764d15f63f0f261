/*
 * Processes the HTTP reply that supplies a company's server settings for AccountServerActivity.
 * onSuccess parses the JSON and branches on resp_code: 200 goes to handleSuccessResponse, and any
 * other code shows resp_msg in the activity's error view. A success payload is either plain
 * ("raw") or AES-encrypted ("aes") under data.encrypt. Either way, saveCorpInfo stores the corp
 * code, name and inner and outer HTTPS hosts and ports. A general-config request is then sent and
 * the app moves to AccountDirectLoginActivity. All view updates go through the activity's handler.
 */
package com.renlelia.qixin.ui.account;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.exception.AesException;
import com.renlelia.qixin.exception.JeHttpException;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.AesCipher;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.HttpCallback;
import com.renlelia.qixin.rpc.ClientFactory;
import com.renlelia.qixin.rpc.config.GeneralConfigListener;
import com.renlelia.xyjt.R;

import org.json.JSONException;
import org.json.JSONObject;

class ServerInfoListener implements HttpCallback {
	final AccountServerActivity activity;
	/**
	 * Constants set once in the constructor. The four dotted keys name the HTTPS address fields
	 * inside the data object, whether raw or decrypted.
	 */
	private final String rawType ;
	private final String aesType;
	private final String innerIpKey;
	private final String outerIpKey;
	private final String innerPortKey;
	private final String outerPortKey;

	ServerInfoListener(AccountServerActivity activity) {
		this.activity = activity;
		rawType = "raw";
		aesType = "aes";
		innerIpKey = "eim.https.inner.ip";
		outerIpKey = "eim.https.outer.ip";
		innerPortKey = "eim.https.inner.port";
		outerPortKey = "eim.https.outer.port";

	}
	
	@Override
	public void onSuccess(String result) {
		JeLog.i(activity.TAG, "result: " + result);
		
		JSONObject resJson = null;
		try {
			// Surrounding whitespace is trimmed before parsing. A non-JSON body or a missing
			// resp_code is only printed, and the screen is left unchanged.
			resJson = new JSONObject(result.trim());
			int code = resJson.getInt("resp_code");
			if (code == 200) {
				handleSuccessResponse(resJson);
			} else {
				handleErrorResponse(code, resJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(JeHttpException error) {	
		JeLog.stackTrace(activity.TAG, error);
		activity.handler.post(new Runnable() {			
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, R.string.str_server_no_response, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	private void handleSuccessResponse(JSONObject json) {
		try {
			// An encryptType other than "raw" or "aes" matches neither branch, so nothing is saved
			// and no navigation happens.
			String encryptType = json.getString("encryptType");	
			if(encryptType.equals(rawType)) {
				// saveCorpInfo runs first. If it throws, the config request and navigation are
				// skipped and the catch shows the no-response text.
				saveCorpInfo(json.getJSONObject("data"));
				ClientFactory.createClient(activity, new GeneralConfigListener(activity.getApplicationContext())).getGeneralConfig("");
				//前往登录页
				ActivityNavigator.startActivityAndClose(activity, AccountDirectLoginActivity.class);
			} else if(encryptType.equals(aesType)){
				// Fallback key, used when encodingAesKey is absent or empty. A missing key field
				// is tolerated, but a missing data.encrypt still aborts through the outer
				// JSONException catch.
				String key = "DEFAULT_AES_KEY_PLACEHOLDER";
				try {
					key = json.getString("encodingAesKey");
					if (TextUtils.isEmpty(key)) {
						key = "DEFAULT_AES_KEY_PLACEHOLDER";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//解密数据
				String decrypt = AesCipher.decrypt(json.getJSONObject("data").getString("encrypt"), key);
				saveCorpInfo(new JSONObject(decrypt));
				ClientFactory.createClient(activity, new GeneralConfigListener(activity.getApplicationContext())).getGeneralConfig("");
				//前往登录页
				ActivityNavigator.startActivityAndClose(activity, AccountDirectLoginActivity.class);	
			}
		} catch (JSONException e) {
			JeLog.stackTrace(activity.TAG, e);
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.errorView.setVisibility(View.VISIBLE);
					activity.errorView.setText(R.string.str_server_no_response);
				}
			});
		} catch (AesException e) {
			JeLog.stackTrace(activity.TAG, e);
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.errorView.setVisibility(View.VISIBLE);
					activity.errorView.setText(R.string.str_decrypt_error);		
				}
			});
		}
	}

	/**
	 * If resp_msg is missing, the exception is only printed and the error view is left unchanged.
	 */
	private void handleErrorResponse(int code, JSONObject json) {
		try {
			final String message = json.getString("resp_msg");			
			JeLog.e(activity.TAG, "resp_code: " + code + ", resp_msg: " + message);
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.errorView.setVisibility(View.VISIBLE);
					activity.errorView.setText(message);						
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All six fields are read before anything is stored, so a missing field throws before any
	 * ConfigUtils write and none of these settings is changed.
	 */
	private void saveCorpInfo(JSONObject json) throws JSONException {
		String corpCode = json.getString("corpCode");
		String name = json.getString("corpName");
		String innerIp = json.getString(innerIpKey);
		String outerIp = json.getString(outerIpKey);
		int innerPort = json.getInt(innerPortKey);
		int outerPort = json.getInt(outerPortKey);
		//保存企业配置信息
		ConfigUtils.setCorpCode(activity.getApplicationContext(), corpCode);
		ConfigUtils.setCorpName(activity.getApplicationContext(), name);
		ConfigUtils.saveHttpsServer(activity.getApplicationContext(), innerIp, innerPort, outerIp, outerPort);
	}
	
}
