package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.service.PublicSubscriber;

/**
 * Public accounts and their pushed messages.
 */
interface IPublicAccountManager {
    void getPublicAccounts(in List<String> params, int type);
    void getPublicAccountPresences(in List<String> list);
    List<PublicSubscriber> getSubscribers(String id);
    PublicAccount getPublicAccount(String jid);
    void addMessageListener(IPushMessageListener listener);
    void removeMessageListener(IPushMessageListener listener);
}
