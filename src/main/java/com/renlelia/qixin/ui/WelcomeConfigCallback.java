/*
 * Handles the corporate configuration response fetched for the welcome screen. A reply is used
 * only when its resp_code is 200. Its data is read either as plain JSON or as an AES-encrypted
 * string, according to encryptType. The corp code, corp name and inner and outer HTTPS host and
 * port are then saved through ConfigUtils. Parse, decrypt and HTTP errors are only logged, and
 * nothing is saved for them.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.HttpCallback;
import com.renlelia.qixin.exception.AesException;
import com.renlelia.qixin.exception.JeHttpException;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.AesCipher;
import com.renlelia.qixin.utils.ConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WelcomeConfigCallback implements HttpCallback {

    final WelcomeActivity activity;
    private final String rawEncryptType;
    private final String aesEncryptType;
    private final String innerIpKey;
    private final String outerIpKey;
    private final String innerPortKey;
    private final String outerPortKey;

    WelcomeConfigCallback(WelcomeActivity activity) {
        this.activity = activity;
        rawEncryptType = "raw";
        aesEncryptType = "aes";
        innerIpKey = "eim.https.inner.ip";
        outerIpKey = "eim.https.outer.ip";
        innerPortKey = "eim.https.inner.port";
        outerPortKey = "eim.https.outer.port";
    }

    @Override
    public void onSuccess(String result) {
        JeLog.i(WelcomeActivity.TAG, "result: " + result);
        try {
            // Surrounding whitespace is trimmed before parsing; any other resp_code is ignored
            // without logging.
            JSONObject jsonObject = new JSONObject(result.trim());
            int respCode = jsonObject.getInt("resp_code");
            if (respCode == 200) {
                handleResponseData(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(JeHttpException exp) {
        //不处理
        JeLog.stackTrace(WelcomeActivity.TAG,exp);
    }

    private void handleResponseData(JSONObject jsonObject) {
        try {
            String encryptType = jsonObject.getString("encryptType");
            // An encryptType other than raw or aes saves nothing.
            if (encryptType.equals(rawEncryptType)) {
                JSONObject data = jsonObject.getJSONObject("data");
                saveCorpConfig(data);
            } else if (encryptType.equals(aesEncryptType)) {
                String encodingAesKey;
                try {
                    encodingAesKey = jsonObject.getString("encodingAesKey");
                } catch (JSONException e) {
                    // When the response has no encodingAesKey, this constant is used as the key
                    // instead.
                    encodingAesKey = "ENCODING_AES_KEY_PLACEHOLDER";
                    e.printStackTrace();
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // The encrypted payload is under data.encrypt and must decrypt to a JSON object
                // with the same keys as the raw form.
                String decrypt = AesCipher.decrypt(data.getString("encrypt"), encodingAesKey);
                JSONObject json = new JSONObject(decrypt);
                saveCorpConfig(json);
            }
        } catch (JSONException e) {
            JeLog.stackTrace(WelcomeActivity.TAG, e);
        } catch (AesException e) {
            JeLog.stackTrace(WelcomeActivity.TAG, e);
        }
    }

    private void saveCorpConfig(JSONObject akroObject) throws JSONException {
        // All six values are read before anything is written, so a missing key or a non-numeric
        // port throws before any setting is saved, and no partial config is stored.
        String corpCode = akroObject.getString("corpCode");
        String corpName = akroObject.getString("corpName");
        String innerIp = akroObject.getString("eim.https.inner.ip");
        String outerIp = akroObject.getString("eim.https.outer.ip");
        int innerPort = akroObject.getInt("eim.https.inner.port");
        int outerPort = akroObject.getInt("eim.https.outer.port");
        ConfigUtils.setCorpCode(activity.getApplicationContext(), corpCode);
        ConfigUtils.setCorpName(activity.getApplicationContext(), corpName);
        ConfigUtils.saveHttpsServer(activity.getApplicationContext(), innerIp, innerPort, outerIp, outerPort);
    }
}
