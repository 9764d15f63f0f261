package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Avatar;
import com.renlelia.qixin.service.JeMap;
import com.renlelia.qixin.service.VCardItem;
import com.renlelia.qixin.service.Vcard;

/**
 * Cards (vcards) of users and the user's own card.
 */
interface IVcardManager {
    int getVcards(in JeMap userVersions, boolean needReturnTenement);
    void getChangedVCards(String param, String tenementId, String type, String time, int index);
    void getFriendVcardsByJid(in List<String> friendsJid, boolean needReturnTenement);
    Vcard getTempVcard(in JeMap userVersions, boolean needReturnTenement, String method);
    Vcard getVcardFromDB(String jid);
    void addAvatar(in Avatar avatar);
    boolean updateVcard(in List<VCardItem> itemList);
    boolean rebindAuthPhone(String newMobile, String authCode);
    boolean modifyAvatar(String url);
    void getSingleHeadImg(String jid);
    String upLoadAvatar(String localUri);
    void updateAvatarUrl(String jid, String url);
    void fireVcardUpdateListener(in Vcard vcard);
    void subScribeVCard(String jid);
    void clearVcardSubscribe();
}
