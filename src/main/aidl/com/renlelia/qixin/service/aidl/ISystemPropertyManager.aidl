package com.renlelia.qixin.service.aidl;

/**
 * Links and settings the server hands out.
 */
interface ISystemPropertyManager {
    String getExternalUrl(String chatJid, String service, String actionKey);
    String getExternalLinkCMS(String publicAccountId);
}
