/*
 * A process-wide singleton that finds or creates one headless SupportRequestManagerFragment per
 * FragmentManager and keeps a RequestManager2 on it, so repeated calls for one activity share one
 * manager and pool. Because adding a fragment is committed asynchronously, new fragments sit in
 * pendingFragments until a main-looper message removes them.
 */
package com.renlelia.qixin.threadsupport.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.renlelia.qixin.threadsupport.lifecycle.SupportRequestManagerFragment;

import java.util.HashMap;
import java.util.Map;

public class RequestManagerRetriever implements Handler.Callback {

    private static final String TAG = "RequestManagerRetriever";
    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    final Map<FragmentManager, SupportRequestManagerFragment> pendingFragments = new HashMap<>();

    private final Handler handler;

    RequestManagerRetriever() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static RequestManagerRetriever getInstance() {
        return INSTANCE;
    }

    public RequestManager2 get(FragmentActivity activity) {
        return getFromFragment(activity, activity.getSupportFragmentManager());
    }

    /**
     * The manager is created lazily on first use and stored on the fragment, whose lifecycle then
     * drives it.
     */
    RequestManager2 getFromFragment(Context context, FragmentManager fm) {
        SupportRequestManagerFragment current = getSupportRequestManagerFragment(fm);
        RequestManager2 requestManager = current.getRequestManager();
        if (requestManager == null) {
            requestManager = new RequestManager2(context, current.getRequestLifecycle());
            current.setRequestManager(requestManager);
        }
        return requestManager;
    }

    /**
     * 获取当前Activity的 Fragment，检测生命周期
     */
    SupportRequestManagerFragment getSupportRequestManagerFragment(FragmentManager fm) {
        SupportRequestManagerFragment current = (SupportRequestManagerFragment) fm.findFragmentByTag("com.renlelia.qixin.threadsupport.lifecycle.SupportRequestManagerFragment");
        // Lookup goes committed fragment, then pending map, then a new fragment; without the map,
        // two calls before the commit runs would add two fragments.
        if (current == null) {
            current = pendingFragments.get(fm);
            if (current == null) {
                current = new SupportRequestManagerFragment();
                // 存入待添加的 fragment，避免提交完成前重复创建
                pendingFragments.put(fm, current);
                // The removal message sent next is queued on the main looper behind this commit,
                // so the pending entry lasts only until the fragment can be found by tag.
                fm.beginTransaction().add(current, "com.renlelia.qixin.threadsupport.lifecycle.SupportRequestManagerFragment").commitAllowingStateLoss();
                // 发送消息，看移除 fragment
                handler.obtainMessage(ID_REMOVE_SUPPORT_FRAGMENT_MANAGER, fm).sendToTarget();
            }
        }
        return current;
    }

    private static final int ID_REMOVE_SUPPORT_FRAGMENT_MANAGER = 1;

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        Object removed = null;
        Object key = null;
        switch (message.what) {
            case ID_REMOVE_SUPPORT_FRAGMENT_MANAGER:
                FragmentManager supportFm = (FragmentManager) message.obj;
                key = supportFm;
                removed = pendingFragments.remove(supportFm);
                break;
            default:
                handled = false;
                break;
        }
        // A warning is logged when no pending entry existed; unknown codes return false so the
        // Handler's own handleMessage runs.
        if (handled && removed == null && Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, "Failed to remove expected request manager fragment, manager: " + key);
        }
        return handled;
    }
}
