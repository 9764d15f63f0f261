/*
 * Empty stub for session callbacks: a processed Session, an archive message query error, and the
 * end of an archive fetch.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.Session;
import com.renlelia.qixin.service.aidl.ISessionListener;

public class SessionListener extends ISessionListener.Stub {
    @Override
    public void onProcessSession(Session session) {
    }

    @Override
    public void onQueryArchiveMsgError() {
    }

    @Override
    public void onFetchArchiveMessageFinished() {
    }
}
