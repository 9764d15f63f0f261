/*
 * Runs a camera QR-code scanner screen. Once the activity is resumed and the preview surface
 * exists, initCamera2 opens the camera, starts the preview and asks for one frame, which comes
 * back to handleMessage as a decode message that starts a QrCodeDecodeTask. A decode_failed
 * message asks for the next frame, so scanning loops frame by frame until decode_succeeded
 * arrives; then handleResult beeps, vibrates and, 150 ms later, passes the text to processResult.
 * The hasSurface and resumed flags decide whether onResume or surfaceCreated opens the camera, and
 * the bound core service supplies a property used for chat-redirect URLs.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.zxing.Result;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.camera.CameraManager2;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

import java.io.IOException;
import java.util.concurrent.Executors;

public final class ScannerActivity extends JeActivity implements SurfaceHolder.Callback, MessageCallback {
    private static final String TAG = ScannerActivity.class.getSimpleName();
    
	/**
	 * One static intent shared by all instances; onCreate binds with it and onDestroy unbinds the
	 * same connection.
	 */
	private static final Intent serviceIntent = new Intent();
    static{
    	serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }
	
    private MediaPlayer mediaPlayer;
    /**
     * Recreated on every onResume and closed in onPause, so each resume works with a fresh camera
     * manager.
     */
    CameraManager2 cameraManager;
    ICoreService coreService;
    /**
     * Created lazily on the first successful camera init and then reused; it receives both the
     * preview frames and the decode results.
     */
    ActivityHandler captureHandler;
    private SurfaceView surfaceView  = null;
    private QrCodeDecodeTask decodeTask = null;
    /**
     * Stays null until updateFramingRect runs after the camera opens.
     */
    private Rect framingRect = null;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to pick a direct init over
     * waiting for the callback.
     */
    private boolean hasSurface = false;
    private boolean resumed = false;
    /**
     * Holds bindService's return value so onDestroy only unbinds a connection that was actually
     * bound.
     */
    private boolean serviceBound = false;
    
    // 相机视图
    private RelativeLayout captureContainer;
    // 取景框视图
    private RelativeLayout cropView;
    // 取景框上下滑动的扫描线
    private ImageView scanLine;
    
    private View actionBarView;
    
	/**
	 * 处理解码与相机预览回调的消息
	 */
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode_succeeded:
			Result result = (Result) message.obj;
			handleResult(result);
			break;
		// Without this request the loop would stop after the first frame that fails to decode.
		case R.id.decode_failed:
			cameraManager.requestPreviewFrame(captureHandler, R.id.decode);
			break;
		// Any running task is cancelled without interrupting it (cancel(false)) before a new task
		// starts on this frame's bytes.
		case R.id.decode:			
			if(decodeTask != null && !decodeTask.isCancelled()){
				decodeTask.cancel(false);
				decodeTask = null;
			}
			decodeTask = new QrCodeDecodeTask(this, 768, (byte[]) message.obj);
			decodeTask.executeOnExecutor(Executors.newCachedThreadPool());
			break;
		// Sent by stopDecoding so that no decode task keeps running after the screen pauses.
		case R.id.quit:
			if(decodeTask != null && !decodeTask.isCancelled()){
				decodeTask.cancel(false);
				decodeTask = null;
			}
			break;
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContent();
		loadData();
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
	}
	
	/**
	 * 加载导航栏视图和ToolBar视图
	 */
	@Override
	protected void loadData() {
		// actionBarView is kept in a field because updateFramingRect subtracts its height from the
		// crop view's window position.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.qrbar_bg));
		// Zero insets let the custom bar view span the full toolbar width.
		toolbar.setContentInsetsAbsolute(0, 0);
		setStatusBarTint(getResources().getColor(R.color.qrbar_bg));
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater inflator = LayoutInflater.from(this);
		actionBarView = inflator.inflate(R.layout.actionbar_layout4, null);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBarView.setBackgroundColor(getResources().getColor(R.color.qrbar_bg));
		actionBarView.findViewById(R.id.tab_back).setOnClickListener(new BackArrowClick(this));
		
		TextView titleText = (TextView)actionBarView.findViewById(R.id.titleText);
		titleText.setTextSize(20f);
		titleText.setText(R.string.scaner);
		
		ViewUtils.findView(actionBarView, R.id.tab_right_btn).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置二维码扫描取景框
	 */
	@Override
	protected void setupContent() {	
		// 设置屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.activity_qr_scan);
		
		// 定位二维码取景框布局
        surfaceView = (SurfaceView)findViewById(R.id.capture_preview);
        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);       
        // 实例化一个TranslateAnimation来显示扫描线上下移动的动画效果
        TranslateAnimation animation = new TranslateAnimation(
        		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        // With the 0.9 parent-relative y delta above, the line sweeps 90% of the parent's height
        // every 2.5 s; -1 repeats forever, and RESTART snaps it back to the top each cycle.
        animation.setDuration(2500);// 动画持续时间
        animation.setRepeatCount(-1);// 动画重复次数
        animation.setRepeatMode(TranslateAnimation.RESTART);// 动画重复的行为模式
        scanLine.startAnimation(animation);// 开始动画
	}

    @Override
    public void onResume(){
    	JeLog.i(TAG, "onResume, isHasSurface: " + hasSurface);
        resumed = true;
       
        // If the surface survived the last pause, the camera starts at once; otherwise the
        // callback is registered so surfaceCreated starts it.
        cameraManager = new CameraManager2(getApplication());
        if (hasSurface) {
            initCamera2(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
        super.onResume();
    }
    
    @Override
    public void onPause() {
    	JeLog.i(TAG, "onPause");    	
    	resumed = false;
    	// Preview is stopped and quit is queued before the driver closes, so no frame or result is
    	// handled against a closed camera.
    	stopDecoding();
    	
		if (mediaPlayer != null) {
			JeLog.i(TAG, "onPause, mediaPlay release");
			mediaPlayer.release();
			mediaPlayer = null;
		}

		cameraManager.closeDriver();
		// The callback is removed only when no surface exists; onResume registers it again in that
		// case.
		if(!hasSurface){
			surfaceView.getHolder().removeCallback(this);
		}
		
		super.onPause();
	}
    
    
	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		
		super.onDestroy();
	}
 
    /**
     * Starts the camera only when the activity is resumed and no surface was recorded, which
     * avoids a second init. A null holder is only logged, but initCamera2 then throws
     * IllegalStateException.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	JeLog.i(TAG, "surfaceCreated");
        if (holder == null) {
        	JeLog.w(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        
        if(resumed && !hasSurface){
        	initCamera2(holder);
        }
        
        hasSurface = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	JeLog.i(TAG, "surfaceDestroyed");
    	// Cleared so the next onResume waits for a new surfaceCreated.
    	hasSurface = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

	/**
	 * No new frame is requested on success, so the scan loop ends here; the 150 ms post runs on
	 * captureHandler after the beep starts.
	 */
	public void handleResult(Result result) {
		playBeepAndVibrate();
		captureHandler.postDelayed(new ProcessDecodedResult(this, result), 150);
	}
	
	private void openUrl(String url) {
		Intent intent = new Intent(ScannerActivity.this, WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 处理解析出来的二维码内容——跳转到对应页面（如果url为聊天绑定地址，则调用oauth2）
	 * @param result 解析出来的二维码内容
	 */
	void processResult(String result) {
		JeLog.d(TAG, "result : " + result);
		if (ChatHelper.matchesDefaultPattern(result)) {
			if (result.contains("#chat_redirect") && coreService!=null) {
				String userIdentify = "";
				try {
					userIdentify = coreService.getXmppConnection().getSystemProperty("client.oauth.userIdentify");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ScannerActivity.this, WebViewActivity.class);		
				intent.putExtra("url", result.replace("#chat_redirect", String.format("&userIdentify=%s", userIdentify)));
				intent.putExtra("showTitle", "yes");
				intent.putExtra("with_share", false);
				startActivity(intent);
			} else {
				openUrl(result);
			}
		} else {
			startActivity(ScannerResultActivity.createIntent(this, result));
		}
	}

    /**
     * Order matters here: the driver opens first, then the handler exists before frames are
     * requested, and the framing rect is computed last because it needs the camera resolution. Any
     * IOException or RuntimeException, including one from updateFramingRect, shows a dialog whose
     * buttons finish the activity.
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
        	JeLog.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
        	cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
              captureHandler = new ActivityHandler(this);
            }
          
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(captureHandler, R.id.decode);
            updateFramingRect();
         
        } catch (IOException ioe) {
        	JeLog.stackTrace(TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
        	JeLog.e(TAG, "Unexpected error initializing camera");
        	JeLog.stackTrace(TAG, e);
        	showCameraErrorDialog();
        }
    }

	@SuppressWarnings("deprecation")
	private void showCameraErrorDialog() {
		new MaterialDialog.Builder(this)
		.theme(Theme.LIGHT)
		.title(R.string.tip)
		.content(R.string.open_camara_failed)
		.positiveText(R.string.ok)
        .callback(new CameraErrorCallback(this))
        .show();
	}

    /**
     * 返回取景框在相机预览中的区域
     */
    public Rect getFramingRect() {

        // Null before the first successful camera init.
        return framingRect;
    }

    /**
     * 设置取景框的大小
     */
    private void updateFramingRect() {
       
    	// Width and height are swapped, so the portrait layout is scaled against the camera
    	// resolution taken the other way round. Example: a 1280x720 resolution gives x=720,
    	// y=1280. A 1080x1920 container with the crop at left 240, top 360 (after subtracting the
    	// bar) and 600x600 gives Rect(160, 240, 560, 640). A container width or height of 0 throws
    	// ArithmeticException, which initCamera2 catches.
    	int x = cameraManager.getCameraResolution().y;//摄像头预览区域高度
    	int y = cameraManager.getCameraResolution().x;//摄像头预览区域宽度
    	
    	int[] location = new int[2];
    	cropView.getLocationInWindow(location);
    	
    	int cropLeft = location[0];
    	int cropTop = location[1] - actionBarView.getHeight();
    	
    	int cropWidth = cropView.getWidth();
    	int cropHeight = cropView.getHeight();
    	// 获取取景框容器布局的长宽
    	int containerWidth = captureContainer.getWidth();
    	int containerHeight = captureContainer.getHeight();
    	// 计算最终布局在相机预览界面下的位置
    	int l = (cropLeft * x) / containerWidth;
    	int t = (cropTop * y) / containerHeight;
    	int  w = (cropWidth * x) / containerWidth;
    	int  h = (cropHeight * y) / containerHeight;
    	framingRect = new Rect(l, t, l + w, t + h);
        
    }
    
    /**
     * The player is reused after a reset. If the asset fails to load, the player is released and
     * set to null, so the beep is skipped but the 200 ms vibration still happens. Sound plays only
     * in normal ringer mode.
     */
    public synchronized void playBeepAndVibrate() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}

		// While this screen is shown, the volume keys act on the music stream that the beep uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new BeepCompletion(this));
		mediaPlayer.setOnErrorListener(new BeepError(this));

		try {
			AssetFileDescriptor file = getAssets().openFd("beep.mp3");

			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
			} finally {
				// The descriptor is closed in finally whether setDataSource succeeds or throws.
				file.close();
			}

			mediaPlayer.prepare();
		} catch (IOException ioe) {
			JeLog.stackTrace(TAG, ioe);
			mediaPlayer.release();
			mediaPlayer = null;
		}

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if (mediaPlayer != null && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			mediaPlayer.start();
		}

		Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200L);
	}
    
	private void stopDecoding() {
		cameraManager.stopPreview();
		
		if (captureHandler != null) {
			Message quit = Message.obtain(captureHandler, R.id.quit);
			quit.sendToTarget();
			// Be absolutely sure we don't send any queued up messages
			captureHandler.removeMessages(R.id.decode_succeeded);
			captureHandler.removeMessages(R.id.decode_failed);
		}
	}
	
	/**
	 * The same connection object must be passed to bindService and unbindService.
	 */
	private final ServiceConnection serviceConnection = new ScannerServiceConnection(this);

	static class BackArrowClick implements View.OnClickListener
	{

		BackArrowClick(ScannerActivity scannerActivity)
		{
			activity = scannerActivity;
		}

		public void onClick(View view)
		{
			activity.finish();
		}

		final ScannerActivity activity;
	}

	/**
	 * Posted by handleResult; it hands only the decoded text to processResult.
	 */
	static class ProcessDecodedResult
		implements Runnable
	{

		ProcessDecodedResult(ScannerActivity scannerActivity, Result result1)
		{
			activity = scannerActivity;
			result = result1;
		}

		public void run()
		{
			activity.processResult(result.getText());
		}

		final ScannerActivity activity;
		final Result result;
	}

	/**
	 * Both buttons finish the activity, since the scanner cannot work without the camera.
	 */
	static class CameraErrorCallback extends MaterialDialog.ButtonCallback
	{

		CameraErrorCallback(ScannerActivity scannerActivity)
		{
			activity = scannerActivity;
		}

		public void onNegative(MaterialDialog materialdialog)
		{
			activity.finish();
		}

		public void onPositive(MaterialDialog materialdialog)
		{
			activity.finish();
		}

		final ScannerActivity activity;
	}

	static class BeepCompletion
		implements android.media.MediaPlayer.OnCompletionListener
	{

		BeepCompletion(ScannerActivity scannerActivity)
		{
			activity = scannerActivity;
		}

		public void onCompletion(MediaPlayer mediaplayer)
		{
			mediaplayer.reset();
		}

		final ScannerActivity activity;
	}

	/**
	 * Returning false marks the error as unhandled, so MediaPlayer also calls the completion
	 * listener.
	 */
	static class BeepError
		implements android.media.MediaPlayer.OnErrorListener
	{

		BeepError(ScannerActivity scannerActivity)
		{
			activity = scannerActivity;
		}

		public boolean onError(MediaPlayer mediaplayer, int what, int extra)
		{
			mediaplayer.reset();
			return false;
		}

		final ScannerActivity activity;
	}
}
