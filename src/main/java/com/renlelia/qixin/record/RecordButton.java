/*
 * A push-to-talk button that records a voice clip while held. A press checks the microphone
 * permission, vibrates once and shows the recording dialog. It then starts the AudioRecorder, a
 * volume-polling thread, a 60-second countdown and an audio-focus request, and sliding up past a
 * threshold switches to cancel mode. Release or the end of the countdown calls stopRecording,
 * which deletes cancelled or sub-second clips and otherwise hands path and duration to the
 * RecordListener; a system cancel discards the clip. The state, cancelFlag and leftSeconds fields
 * are shared with the polling thread and RecordCountDownTimer.
 */
package com.renlelia.qixin.record;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.utils.audio.AudioFocusCallback;
import com.renlelia.qixin.utils.audio.AudioFocusHelper;
import com.renlelia.xyjt.R;

/**
 *@Description : 按钮录音
 */
public class RecordButton extends Button implements AudioFocusCallback
{
	public final static String TAG = RecordButton.class.getSimpleName();

	/**最大可录制时间**/
	private static final int MAX_RECORD_TIME = 60 * 1000;
	
	/**
	 * Volatile because the polling thread loops on it; leaving RECORDING is what ends that thread.
	 */
	volatile int state = NORMAL; //正常状态
	static final int NORMAL = 0; //正常状态
	static final int RECORDING = 1; //录音状态
	
	boolean cancelFlag = false; //取消标志
	/**
	 * Set by the countdown's onFinish just before it calls stopRecording, which clears it again.
	 * While it is set, new presses and move handling are ignored.
	 */
	boolean finishedFlag = false; //录音完成标志
	
	Context context;
	
	//录音工具类
	AudioRecorder audioRecorder;
	private RecordCountDownTimer countDownTimer;
	/**
	 * Whole seconds left, written by the timer's onTick and read by updateDialog. It is reset to 0
	 * on each press, so the dialog shows the slide hint until the timer reports fewer than 10.
	 */
	long leftSeconds;
	
	private RecordListener recordListener; //定义监听事件
	
	private float pressY;
	
	/**
	 * 录音提示对话框
	 */
	private Dialog dialog;
	
	private Vibrator vibrator;
	
	private LinearLayout cancelView;
	private RelativeLayout recordingView;
	private ImageView volumeView;
	
	TextView timeText;
	
	
	//------------音频焦点控制 start-------------------//
	/** 音频焦点管理**/
	private AudioFocusHelper audioFocusHelper;
	
	@Override
	public void onAudioFocusLost() {
	
	}
	
	@Override
	public void onAudioFocusChanged(boolean focusChange) {
		
	}
	//------------音频焦点控制 end-------------------//
	
	/**录音时的震动控制**/
	private boolean vibrateOnce = true;
	/**
	 * Vibrator treats a pattern's first entry as an off delay and the second as on time, so a
	 * press waits 50 ms and then vibrates 100 ms; repeat -1 plays it once.
	 */
	private int vibrateRepeat = -1;
	private int vibratePulse = 50;
	private int vibratePause = 100;

	public RecordButton(Context context)
	{
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		setText(R.string.press_to_speak);
		
		//初始化音频焦点控制类
	    audioFocusHelper = new AudioFocusHelper(context.getApplicationContext(), RecordButton.this);
	}

	public void setAudioRecord(AudioRecorder audioRecorder)
	{
		this.audioRecorder = audioRecorder;
	}

	public void setRecordListener(RecordListener recordListener)
	{
		this.recordListener = recordListener;
	}
	
	private void updateDialog(int state) {
		// The dialog and its views are built on first use and reused afterwards.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.RecordDialogstyle);
			dialog.setContentView(R.layout.record_window);
			
			volumeView = (ImageView) dialog.findViewById(R.id.volume);
			recordingView = (RelativeLayout) dialog.findViewById(R.id.recording_view);
			cancelView = (LinearLayout) dialog.findViewById(R.id.cancel_recording);
			
			timeText = (TextView)dialog.findViewById(R.id.move_up_cancel);
		}
		
		// State 1 is cancel mode and any other value shows the recording view. For example,
		// leftSeconds 7 shows the formatted countdown, while 0 or 10 and above shows the slide-up
		// hint.
		switch(state) {
		
			case 1 :
				recordingView.setVisibility(View.GONE);
				cancelView.setVisibility(View.VISIBLE);
				setBackgroundResource(R.drawable.button_blue);
				setText(R.string.release_to_cancel);
				break;
				
			default:
				recordingView.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.GONE);
				
				if(leftSeconds > 0 && leftSeconds < 10) {
					//还剩10s时, 显示倒计时
					String txt = String.format(context.getResources().getString(R.string.record_left_time), leftSeconds);
					timeText.setText(txt);
				} else {
					//未到10s, 上滑改文案
					timeText.setText(R.string.move_up_cancel);
				}
				
				setBackgroundResource(R.drawable.button_blue);
				setText(R.string.release_to_compeleted);
				break;
		}

		dialog.show();
	}

	private void showWarnToast()
	{
		Toast toast = new Toast(context);
		toast.setView(LayoutInflater.from(context).inflate(R.layout.record_toast_warn, null));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg)
		{
			setVolumeIcon(msg.arg1, 32767);
		}

	};

	final void sendVolumeMessage(int amp)
	{
		Message.obtain(handler, 7, amp, 0).sendToTarget();
	}
	
	/**
	 * 设置麦克风音量校准图标. maxAmp 如果大于 定义值,显示为最后一张.
	 */
	final void setVolumeIcon(int maxAmp, int ampStep)
	{
		// Scales the amplitude into steps 0 to 6 with integer division. For example, 16000 * 6 /
		// 32767 = 2 shows amp3 and 32767 gives 6, and anything larger also falls to amp7 through
		// default.
		int index = maxAmp * 6 / ampStep;
		switch (index)
		{
			case 0:
				volumeView.setImageResource(R.drawable.amp1);
				break;
			case 1:
				volumeView.setImageResource(R.drawable.amp2);
				break;
			case 2:
				volumeView.setImageResource(R.drawable.amp3);
				break;
			case 3:
				volumeView.setImageResource(R.drawable.amp4);
				break;
			case 4:
				volumeView.setImageResource(R.drawable.amp5);
				break;
			case 5:
				volumeView.setImageResource(R.drawable.amp6);
				break;
			case 6:
				volumeView.setImageResource(R.drawable.amp7);
				break;
			default:
				volumeView.setImageResource(R.drawable.amp7);
				break;
		}
	}

	
	private void startVolumeThread()
	{	
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Polls every 100 ms. While cancelFlag is set no messages are sent, so the
					// icon keeps its last image in cancel mode.
					while (state == RECORDING)
					{
						if(!cancelFlag)
						{
							sendVolumeMessage(audioRecorder.getMaxAmplitude());
						}
						SystemClock.sleep(100);
					}

				} catch (Exception e)
				{
					Log.e(TAG, e.toString());
				}
			}
		}).start();
	}


	private void onRecordStopped()
	{

	}

	//onTouch方法
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				//判断是否具备录音权限
				if(context.checkPermission("android.permission.RECORD_AUDIO", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(context, R.string.check_the_record_permission, Toast.LENGTH_SHORT).show();
				}else {
					// Ignores the press while a take is running or being finished by the timer.
					if (!finishedFlag && state != RECORDING)
					{			
						try {
							//录音时的震动
							if(vibrateOnce) {
								long[] pattern = { 
										vibratePulse, vibratePause, 
									};	  		
								vibrator.vibrate(pattern, vibrateRepeat);
								vibrateOnce = false;
							}
							
							//录音状态的显示
							updateDialog(0);
							pressY = event.getY();
							
							//开始录音
							if (audioRecorder != null) {
								//准备录音
								audioRecorder.prepareRecorder();
								//修改为录音状态
								state = RECORDING;
								//开始录音, 启动UI线程
								audioRecorder.startRecording();
								// The polling thread starts only after state is RECORDING,
								// otherwise its loop would exit at once. If startRecording throws,
								// this is skipped and the catch resets state to NORMAL.
								startVolumeThread();
								
								//开启计时
								if(countDownTimer == null) {
									// Created on the first press and restarted on later ones;
									// MAX_RECORD_TIME is 60000 ms with 1000 ms ticks.
									countDownTimer = new RecordCountDownTimer(RecordButton.this, MAX_RECORD_TIME, 1000);
								}
								leftSeconds = 0;
								countDownTimer.start();
								
								//----------请求音频焦点-----------
								boolean requestFocusResult = audioFocusHelper.requestFocus(4);
								if (requestFocusResult) {
									LogWrapper.logIfLoggable("AudioFocusHelper", "开始录音 request focus success!", Log.DEBUG);
								} else {
									LogWrapper.logIfLoggable("AudioFocusHelper", "开始录音 request focus fail!", Log.DEBUG);
								}
								
								//开始回调
								if (recordListener != null)
								{
									recordListener.onRecordStart();
								}
								
							}
						} catch (Exception e) {
							Toast.makeText(context, R.string.check_the_record_permission, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// the recorder did not start, so the button is back to idle
							state = NORMAL;
							setBackgroundResource(R.drawable.button_green);
							setText(R.string.press_to_speak);
							e.printStackTrace();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(state == RECORDING)
				{
					finishedFlag = false;
					stopRecording();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!finishedFlag && state == RECORDING)
				{
					// 根据x.y的坐标，判断是否想要取消
					float offY = event.getY();
					// Y grows downward, so a positive difference means the finger moved up. For
					// example, pressed at 400, a move to 340 gives 60 and enters cancel mode, and
					// a move back to 385 gives 15 and leaves it. Between 20 and 50 the mode stays
					// as it was.
					if ((pressY - offY) > 50)
					{
						cancelFlag = true;
						updateDialog(1);
					}
					if((pressY - offY) < 20) {
						cancelFlag = false;
						updateDialog(0);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (state == RECORDING)
				{
					// A system cancel discards the take: the file is deleted and onRecordEnd is
					// sent, but not onRecordFinished.
					state = NORMAL;
					finishedFlag = false;
					if(dialog.isShowing()) {
						dialog.dismiss(); //停止录音，取消对话框
					}
					audioRecorder.stopRecording();
					audioRecorder.deleteRecordFile();
					onRecordStopped();
					cancelFlag = false;
					
					setText(R.string.press_to_speak);
					if (recordListener != null)
					{
						recordListener.onRecordEnd();
					}
				}
				break;
		}
				
		// Returning true keeps the gesture's later MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * 停止录音并保存
	 */
	public void stopRecording()
	{
		// The state guard makes a second call do nothing, such as a release after the timer has
		// already stopped the take.
		if (state == RECORDING)
		{
			// Leaving RECORDING first lets the polling loop end.
			state = NORMAL;
			vibrateOnce = true;
			countDownTimer.cancel(); //停止倒计时
			
			if(dialog.isShowing()) {
				dialog.dismiss(); //停止录音，取消对话框
			}
			// This sets the stop time that isTooShort needs, so it has to run before the checks
			// below.
			audioRecorder.stopRecording();
			onRecordStopped();
			
			// There are three outcomes. Cancelled clips are deleted, clips under 1000 ms are
			// deleted with a warning, and the rest go to onRecordFinished with the duration just
			// set by isTooShort. onRecordEnd follows in every case.
			if(cancelFlag)
			{
				//删除录音文件
				audioRecorder.deleteRecordFile();
			}
			else if(audioRecorder.isTooShort())
			{
				//太短提示
				showWarnToast();
				//删除录音文件
				audioRecorder.deleteRecordFile();
			}else{
				//保存
				if(recordListener != null)
				{
					recordListener.onRecordFinished(audioRecorder.getFilePath(), audioRecorder.duration);
				}
			}
			
			cancelFlag = false;
			finishedFlag = false;  //完成了倒计时，置为false。否则下次不能录音。
			
			
			setBackgroundResource(R.drawable.button_green);
			setText(R.string.press_to_speak);
			
			
			//----------释放音频焦点-----------
			boolean abandomFocusResult = audioFocusHelper.abandonFocus();
			if (abandomFocusResult) {
				LogWrapper.logIfLoggable("AudioFocusHelper", "结束录音 abandon focus success!", Log.DEBUG);
			} else {
				LogWrapper.logIfLoggable("AudioFocusHelper", "结束录音 abandon focus fail!", Log.DEBUG);
			}
			
			if (recordListener != null)
			{
				recordListener.onRecordEnd();
			}
		}
	}
}
