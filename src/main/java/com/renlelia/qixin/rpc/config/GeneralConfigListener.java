/*
 * Handles the reply to getGeneralConfig by reading the "properties" array of name/value objects.
 * The skin colour is saved through PreferenceStore and each other named property through
 * ConfigUtils. When the config then holds start-image URLs, each is downloaded through Glide on a
 * TaskExecutor thread at original size. Download errors and parse errors are only logged, and a
 * failed request logs its code.
 */
package com.renlelia.qixin.rpc.config;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.rpc.JeJSONRPCException;
import com.renlelia.qixin.rpc.RequestListener2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.GlideUrlNoToken;
import com.renlelia.qixin.utils.PreferenceStore;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralConfigListener implements RequestListener2 {
    private static final String TAG = GeneralConfigListener.class.getSimpleName();

    /**
     * Kept for the background download tasks, which call Glide.with on it after this method
     * returns.
     */
    Context context;

    public GeneralConfigListener(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestSuccess(String result) {
        JeLog.d(TAG, "[###Login Process###]RPCGetGeneralCfgListener onRequestSuccess");
        try {
            JSONObject jsonResult = new JSONObject(result);
            // A reply without "properties" throws here and jumps to the catch, so nothing is saved
            // and no images are fetched.
            JSONArray arr = jsonResult.getJSONArray("properties");
            JSONObject aConfig;
            String name;
            String value;
            for (int i = 0; i < arr.length(); i++) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // reply.
                aConfig = arr.optJSONObject(i);
                if (aConfig == null) {
                    continue;
                }
                // optString returns "" for a missing key, so an entry without a name is ignored
                // and one without a value is stored as "".
                name = aConfig.optString("name");
                value = aConfig.optString("value");
                value = value ==null?"":value;
                // The skin colour goes to PreferenceStore instead of the general config store that
                // every other property uses.
                if(!TextUtils.isEmpty(name) && name.equals("client.ui.skin.color")){
                    PreferenceStore.saveThemeColor(context, value);
                }else if(!TextUtils.isEmpty(name)){
                    ConfigUtils.setProperty(context, name, value);
                }
            }
            // Read through ConfigUtils after the loop, so the lookup sees the values just stored.
            final String priorityImgUrl = ConfigUtils.getConfigValue(context, "client.start.priority.img");
            if(!TextUtils.isEmpty(priorityImgUrl)){
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        GlideUrlNoToken imageUrl = new GlideUrlNoToken(JeApplication.serverAddr.replaceUrlDomain(priorityImgUrl));
                        FutureTarget<File> future = Glide.with(context).load(imageUrl)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        try {
                            // Blocks this executor thread until the download finishes or fails,
                            // keeping the caller's thread free.
                            future.get();
                        } catch (InterruptedException e) {
                            LogWrapper.error("userscene_glide","Download priorityImg Task:",e);
                        } catch (ExecutionException e) {
                            LogWrapper.error("userscene_glide","Download priorityImg Task:",e);
                        }finally {
                            if(future != null){
                                // Clearing in finally releases the Glide target whether the
                                // download succeeded or threw.
                                future.clear();
                            }
                        }
                    }
                });
            }

            // Same download flow as the priority image, under its own config key and log label.
            final String defaultImgUrl = ConfigUtils.getConfigValue(context, "client.start.default.img");
            if(!TextUtils.isEmpty(defaultImgUrl)){
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        GlideUrlNoToken imageUrl = new GlideUrlNoToken(JeApplication.serverAddr.replaceUrlDomain(defaultImgUrl));
                        FutureTarget<File> future = Glide.with(context).load(imageUrl)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        try {
                            future.get();
                        } catch (InterruptedException e) {
                            LogWrapper.error("userscene_glide","Download defaultImg Task:",e);
                        } catch (ExecutionException e) {
                            LogWrapper.error("userscene_glide","Download defaultImg Task:",e);
                        }finally {
                            if(future != null){
                                future.clear();
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed reply only prints the trace, and any properties saved before the error
            // stay saved.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFailed(JeJSONRPCException ex) {
        // The code is -1 when the failure message carried none, for example a timeout or an empty
        // result.
        int code = ex.getCode();
        JeLog.d(TAG, "[###Login Process###]RPCGetGeneralCfgListener onRequestFailed " + code);
    }
}
