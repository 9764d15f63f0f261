package com.renlelia.qixin.pjsip;

/**
 * pjsip 的呼叫角色 (pjsip_role_e), 顺序与引擎一致:
 * NativeSipPhone.getCallRole 返回的就是这里的 ordinal()。
 * UAC = 主叫 (呼出), UAS = 被叫 (呼入)。
 */
public enum PJSIP_ROLE {
    PJSIP_ROLE_UAC,
    PJSIP_ROLE_UAS
}
