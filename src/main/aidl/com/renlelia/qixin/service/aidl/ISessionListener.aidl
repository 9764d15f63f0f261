package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Session;

/**
 * Told about the session list and archive fetches.
 */
interface ISessionListener {
    void onProcessSession(in Session session);
    void onQueryArchiveMsgError();
    void onFetchArchiveMessageFinished();
}
