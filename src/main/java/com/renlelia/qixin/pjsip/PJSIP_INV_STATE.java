package com.renlelia.qixin.pjsip;

/**
 * pjsip 的呼叫状态码 (pjsip_inv_state), 顺序与引擎一致:
 * NativeSipPhone.getCallState 返回的就是这里的 ordinal()。
 */
public enum PJSIP_INV_STATE {
    PJSIP_INV_STATE_NULL,
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_INCOMING,
    PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONNECTING,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED
}
