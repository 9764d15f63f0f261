/*
 * Static entry points that return the RequestManager2 for a FragmentActivity. For a Fragment they
 * return its host activity's manager, so the fragment shares that activity's pool and lifecycle.
 */
package com.renlelia.qixin.threadsupport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renlelia.qixin.threadsupport.core.RequestManager2;
import com.renlelia.qixin.threadsupport.core.RequestManagerRetriever;

public class ThreadSupport {

    public static RequestManager2 get(FragmentActivity activity) {
        return RequestManagerRetriever.getInstance().get(activity);
    }

    public static RequestManager2 get(Fragment fragment) {
        return RequestManagerRetriever.getInstance().get(fragment.getActivity());
    }
}
