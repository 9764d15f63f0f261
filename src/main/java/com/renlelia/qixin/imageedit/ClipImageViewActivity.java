/*
 * Lets the user crop an image and return it, optionally uploading it as the avatar. onCreate reads
 * the image_source and upload_time extras, builds the action bar and views, starts a background
 * decode and binds the core service. The decode posts the bitmap to the main-thread handler as a
 * what 1 message, which enables the confirm button and shows the image. Confirm saves the clipped
 * region to a file and, when uploading applies, sends it through the service's vcard manager. The
 * outcome is posted as a what 2 message, which sets the result with the clip path and URL and
 * finishes.
 */
package com.renlelia.qixin.imageedit;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.widget.ClipImageView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @Description 编辑头像
 */
public class ClipImageViewActivity extends JeActivity implements View.OnClickListener{
	public static final String TAG = ClipImageViewActivity.class.getSimpleName();
	private ClipImageView imageView;
	private Button confirmButton;
	/**
	 * Written on the decode thread; when a rotation is applied it is replaced by the rotated copy,
	 * and this same object is then posted to the handler.
	 */
	Bitmap decodedBitmap;
	/**
	 * Set only from the what 1 message on the main thread; getImagePath treats null as nothing
	 * loaded.
	 */
	Bitmap displayBitmap;
	private Bitmap previewBitmap;

	ICoreService coreService;
	/**
	 * Names the service component explicitly by package and class name.
	 */
	private static final Intent coreServiceIntent = new Intent().setComponent(new ComponentName("com.renlelia.xyjt",
			"com.renlelia.qixin.CoreService"));

	/**
	 * Path of the saved clip, set on confirm and read by the upload task and by the what 2 result.
	 */
	String imagePath;
	/**
	 * Comes from the image_source extra; loadImage calls startsWith on it, so the extra must be
	 * present.
	 */
	String imageSource = null;
	Dialog progressDialog;
	private final ServiceConnection serviceConnection = new ClipImageServiceConnection(this);

	/**
	 * Holds the bindService return value so onDestroy unbinds only after a successful bind.
	 */
	private boolean bound = false;

	// 原始图片的绝对路径
	String sourcePath = "";
	/**
	 * From the upload_time extra, default 1; only the value 1 lets confirm upload the clip.
	 */
	private int uploadTime = 1;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failed decode posts what 1 with a null obj, which fails this test and falls to the
			// final else: confirm is disabled and the open-failure toast is shown.
			if (msg.what == 1 && msg.obj != null) {
				displayBitmap = (Bitmap) msg.obj;
				if (displayBitmap == null) {
					updateImageState(true);
					JeLog.d(TAG, "setImageView called, but bitmap is null");
					CustomToast.makeCustomText(ClipImageViewActivity.this,
							getResources().getString(R.string.open_image_fail), Toast.LENGTH_LONG).show();
				} else {
					updateImageState(false);
				}
			} else if (msg.what == 2) {
				// The avatar URL from the upload, or an empty string when the upload was skipped.
				String imageUrl = (String) msg.obj;
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = "";
				}
				// The result always carries the saved clip path. image_url is empty when no upload
				// ran or the upload failed.
				Intent intent = new Intent();
				intent.putExtra("image_ret", imagePath);
				intent.putExtra("image_url", imageUrl);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				updateImageState(true);
				JeLog.d(TAG, "setImageView called, but bitmap is null");
				CustomToast.makeCustomText(ClipImageViewActivity.this,
						getResources().getString(R.string.open_image_fail), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clip_imageview);

		imageSource = getIntent().getStringExtra("image_source");
		uploadTime = getIntent().getIntExtra("upload_time", 1);

		// 初始化界面数据
		loadData();
		// The decode started from setupContent does not use the service, so it runs alongside the
		// bind started at the end of onCreate.
		setupContent();
		initData();
		// 绑定服务
		bound = bindService(coreServiceIntent, serviceConnection, 128);
	}

	@Override
	protected void loadData() {
		ActionBar localActionBar = getSupportActionBar();
		View localView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout2, null);
		localActionBar.setCustomView(localView);
		localActionBar.setDisplayOptions(16);
		localActionBar.setDisplayShowCustomEnabled(true);
		enforceCustomViewMatchActionbar(localView);
		View tab_back = localView.findViewById(R.id.tab_back);
		// Handled by onClick's tab_back case, which finishes without setting a result.
		tab_back.setOnClickListener(this);

		TextView textView = (TextView) localView.findViewById(R.id.titleText);
		textView.setText(R.string.modify_img);
	}

	@Override
	protected void setupContent() {
		imageView = (ClipImageView) findView(R.id.imageview);
		confirmButton = (Button) findView(R.id.button_confirm);
		// The views are looked up before the decode starts because the what 1 message handled
		// later calls updateImageState on them.
		loadImage();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		confirmButton.setOnClickListener(this);
	}
	
	private void loadImage() {
		// Runs the decode on the TaskExecutor so file reading and scaling stay off the main
		// thread; results come back only through the handler.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Uri imageUri;
				Log.d(TAG, "mImageSource "+imageSource);
				// Strings starting with content: or file: are parsed as URIs; anything else is
				// treated as a plain path, e.g. /sdcard/a.jpg becomes a file URI.
				if(imageSource.startsWith("content:")||imageSource.startsWith("file:")){
					imageUri=Uri.parse(imageSource);
				}
				else{				
					imageUri = Uri.fromFile(new File(imageSource));
				}
				Log.d(TAG, "imageUri "+imageUri);
				sourcePath = BitmapUtil.getPathFromUri(ClipImageViewActivity.this, imageUri);
				// Used as degrees by postRotate below; a value of 0 skips the rotation copy.
				int orientation = BitmapUtil.getPhotoOrientationRotate(sourcePath);
				decodedBitmap = BitmapUtil.decodeBitmapFromUri(ClipImageViewActivity.this, imageUri, sourcePath, 1024);
				if (decodedBitmap != null && orientation != 0) {
					Matrix matrix = new Matrix();
					// 纠正图片的旋转
					matrix.postRotate(orientation);
					// Produces a new bitmap with the rotation applied and filtering on; a
					// 90-degree turn of a 1024x768 bitmap gives 768x1024.
					Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix,
							true);
					// 回收原始Bitmap
					decodedBitmap.recycle();
					decodedBitmap = rotatedBitmap;
				}
				// Sent even when decoding returned null, so the handler always learns the outcome.
				Message msg = handler.obtainMessage(1);
				msg.obj = decodedBitmap;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * On failure it only blocks clicks on confirm and leaves the view unchanged; on success it
	 * shows displayBitmap in the clip view.
	 */
	public void updateImageState(boolean failed) {
		if(failed){
			confirmButton.setClickable(false);
		}
		else{
			confirmButton.setClickable(true);
			imageView.setImageBitmap(displayBitmap);
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.tab_back:
				MobclickAgent.onEvent(ClipImageViewActivity.this, "tab_back");
				finish();
				break;
			case R.id.button_confirm:
				MobclickAgent.onEvent(ClipImageViewActivity.this, "button_confirm");
				// 设置头像
				imagePath = getImagePath();
				// getImagePath returns null when no bitmap was shown or the save gave no path; the
				// activity then closes without setting a result.
				if (imagePath == null) {
					JeLog.d(TAG, "getImagePath called, but path is null");
					CustomToast.makeCustomText(ClipImageViewActivity.this,
							getResources().getString(R.string.upload_image_fail), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// Values other than 1 skip the upload and return the clip path with an empty
				// image_url.
				if(uploadTime == 1){
					try {
						// Uploading needs a bound proxy and a service XMPP connection that reports
						// connected; otherwise the clip is returned without a URL. A
						// RemoteException here posts nothing and the screen stays open.
						if (coreService != null && coreService.getXmppConnection().isConnected()) {
							uploadAvatar();
						} else {
							Message msg = handler.obtainMessage(2);
							msg.obj = "";
							handler.sendMessage(msg);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Message msg = handler.obtainMessage(2);
					msg.obj = "";
					handler.sendMessage(msg);
				}
				break;
		}
	}
	
	/**
	 * Clips the currently framed region from the view and saves it into the hidden compress
	 * directory along with sourcePath; returns null without saving when no image was loaded.
	 */
	public String getImagePath() {
		String path = null;
		if (displayBitmap == null) {
			JeLog.d(TAG, "mBitmap getImage to SuperImageView, but mBitmap is null");
		} else {
			path = BitmapUtil.saveBitmapForUrlOptional(imageView.clip(), StoragePaths.imageCompressHiddenDir,
					sourcePath, false);
		}
		return path;
	}

	@Override
	public void onDestroy() {
		 super.onDestroy();
         if (bound) {
             unbindService(serviceConnection);
             bound = false;
         }

		 BitmapUtil.recycleBitmap(displayBitmap);
		 BitmapUtil.recycleBitmap(previewBitmap);
		 BitmapUtil.recycleBitmap(decodedBitmap);
		 System.exit(0);
	}

	private void uploadAvatar() {
		// Shown before the upload starts and dismissed only in onResourceReady.
		progressDialog = CommonDialogs.showProgressDialog(ClipImageViewActivity.this, getResources().getString(R.string.tip),
				getResources().getString(R.string.modify_avatar));
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 上传过程中屏蔽返回键
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		// ThreadSupport runs the provider's load under the key async_modify_avatar and hands its
		// String return value to the target below.
		ThreadSupport.get(this).load("async_modify_avatar", new ResultProvider(){
			@Override
			public Object load() {
				return uploadAvatar();
			}

			// Returns an empty string when the service returns none or throws; the URL is stored
			// in VcardHelper for the bare user only when it is non-empty.
			public String uploadAvatar() {
				String avatarUrl = "";
				try {
					avatarUrl = coreService.getVcardManager().upLoadAvatar(imagePath);
					if(!TextUtils.isEmpty(avatarUrl)){
						VcardHelper.getInstance(ClipImageViewActivity.this).setAvatarUrl(coreService.getXmppConnection().getBareXmppUser(),avatarUrl);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return avatarUrl;
			}
		}).into(new ResourceTarget<String>(){
				@Override
				public void onResourceReady(String avatarUrl) {
					super.onResourceReady(avatarUrl);
					if((progressDialog != null) && (progressDialog.isShowing()))
					{
						progressDialog.dismiss();
					}
					Message msg=handler.obtainMessage(2);
					msg.obj=avatarUrl;
					handler.sendMessage(msg);
				}
			});
	}
}
