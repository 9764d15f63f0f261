package com.renlelia.qixin.service.aidl;

/**
 * Teams (tenements) and their organisation file.
 */
interface INewOrgManager {
    void addNewOrgListener(INewOrgListener listener);
    void removeNewOrgListener(INewOrgListener listener);
    void inviteMembers(String tenementId, in List<String> users);
    void acceptOrgInvite(String adminJid, String tenementId);
    void refuseOrgInvite(String adminId, String tenementId);
    void createTenement(String tenementName);
    void deleteTenement(String tid);
    void exitTenement(String tid);
    boolean checkOrgVersion(String tentementId);
    int updateOrganization(String tenementId, int mode);
    String requireOrgDownLoadUrl(String tentementId, int mode);
    String downloadOrgFile(String downloadUrl);
    boolean parseJsonFile(String localFilePath);
    void DataBaseSync();
    boolean updateOrg(String tenementId);
    void notifyOrgUpdated(String tid);
    List<String> getFullDepartment(String tenementId, String userJid);
}
