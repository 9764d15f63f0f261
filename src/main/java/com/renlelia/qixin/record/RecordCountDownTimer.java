/*
 * Enforces the 60-second limit for RecordButton. Each tick writes the remaining whole seconds into
 * the button and shows a countdown once fewer than 10 remain. At the end it forces the button to
 * stop and keep the take.
 */
package com.renlelia.qixin.record;

import android.os.CountDownTimer;

import com.renlelia.xyjt.R;

/**
 *@Description : 录音时的倒计时器
 */
class RecordCountDownTimer extends CountDownTimer {

	final RecordButton button;
	
	public RecordCountDownTimer(RecordButton button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.leftSeconds = millisUntilFinished / 1000;
		//如果剩余时间小于10s, 则刷新倒计时
		if(button.leftSeconds < 10) {
			String txt = String.format(button.context.getResources().getString(R.string.record_left_time), button.leftSeconds);
			button.timeText.setText(txt);
		}
	}

	@Override
	public void onFinish() {
		button.finishedFlag = true;
		button.stopRecording(); //直接完成录音
	}
}
