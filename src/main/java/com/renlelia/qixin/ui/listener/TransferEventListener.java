/*
 * A plain interface rather than a Binder stub, for file transfer events. It has typed notices for
 * a Parcelable, a non-text message and an offline file with int event codes, plus string events
 * with an optional code and a flag change. It also has a set of lifecycle callbacks from start to
 * clear, each taking a String. It gives no defaults, so an implementer must define every method.
 */
package com.renlelia.qixin.ui.listener;

import android.os.Parcelable;

import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;

/**
 * 离线文件/文件消息传输时的回调
 */
public interface TransferEventListener {
    void notifyParcelable(Parcelable parcelable, int event);
    void notifyNonTextMessage(NonTextMessage message, int event);
    void notifyOfflineFile(OfflineFile offlineFile);
    void notifyOfflineFileProgress(OfflineFile offlineFile, int event);
    void onStringEvent(String event);
    void onStringEventWithCode(String event, int code);
    void onFlagChanged(boolean changed);
    void onTransferStart(String data);
    void onTransferComplete(String data);
    void onTransferFailed(String data);
    void onTransferCancel(String data);
    void onTransferPause(String data);
    void onTransferResume(String data);
    void onTransferRetry(String data);
    void onTransferRemove(String data);
    void onTransferClear(String data);
}
