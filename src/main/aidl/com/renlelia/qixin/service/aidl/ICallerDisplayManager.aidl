package com.renlelia.qixin.service.aidl;

/**
 * Shows who is calling on incoming phone calls.
 */
interface ICallerDisplayManager {
    void startTelephoneListen();
    void stopTelephoneListen();
    void setDisplayFlag(boolean isDisplay);
    boolean getDisplayFlag();
}
