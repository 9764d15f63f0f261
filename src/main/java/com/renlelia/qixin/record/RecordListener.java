package com.renlelia.qixin.record;

/**
 * @Description: 录音事件的监听器
 */
public interface RecordListener {

    void onRecordStart(); //开始录音时触发

    /**
     * Fires after every stop: send, cancel or too short.
     */
    void onRecordEnd(); //录音停止时触发

    /**
     * 结束录音时触发
     */
    void onRecordFinished(String filePath, long timeLen);
}
