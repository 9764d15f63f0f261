/*
 * Shows a preview of the image named by the "image_source" extra and returns a saved copy of it as
 * the activity result. onCreate binds the core service and reads the source. setupContent finds
 * the views and starts loadImage on a background executor, which resolves the source to a URI and
 * a path, decodes it with 1024 passed as the size argument, rotates it by the photo's orientation
 * and posts it to bitmapHandler. The handler stores the bitmap and enables the confirm button.
 * Confirming saves the bitmap through getImagePath and returns the path and the original-checkbox
 * state. onDestroy unbinds the service, recycles the bitmaps and exits the process.
 */
package com.renlelia.qixin.imageedit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.TaskExecutor;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.PhotoView;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import java.io.File;

public class CameraPhotoActivity extends JeActivity implements View.OnClickListener {

    public  static final String TAG = CameraPhotoActivity.class.getSimpleName();
    // Data
    public Bitmap bitmap;
    public Bitmap pendingBitmap;
    /**
     * Written on the worker thread in loadImage; once posted, bitmap holds the same object.
     */
    public Bitmap rotatedBitmap;
    private String imagePath;
    String imageSource = null;
    ICoreService coreService;
    private final ServiceConnection serviceConnection = new CameraPhotoServiceConnection(this);
	/**
	 * Records whether bindService succeeded, so onDestroy unbinds only a real binding.
	 */
	private boolean bound = false;
	/**
	 * Filesystem path resolved by loadImage on the worker thread; it stays empty until loading
	 * reaches that step, and getImagePath passes it to the save call.
	 */
	String sourcePath = "";
    // UI
    private PhotoView photoView;
    private TextView titleText;
    private Button confirmButton;
    private CheckBox originalCheckBox;

    private static final Intent SERVICE_INTENT = new Intent();
    
    static {
        // Explicit component intent that targets the service by its package and class name.
        SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo);

        // BIND_ADJUST_WITH_ACTIVITY lets the service process's importance follow this activity's
        // visibility.
        bound=bindService(SERVICE_INTENT, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY); 
     
        imageSource = getIntent().getStringExtra("image_source");
    }

    @Override
    protected void loadData() {
        // custom title
        final ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(CameraPhotoActivity.this).inflate(R.layout.actionbar_layout2, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        customView.findViewById(R.id.tab_back).setOnClickListener(this);
        
        TextView mTitle = (TextView)customView.findViewById(R.id.titleText);
        mTitle.setText(R.string.send_image);
        
        enforceCustomViewMatchActionbar(customView);
        
    }

    @Override
    protected void setupContent() {
        photoView = (PhotoView)findView(R.id.imageView);
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText(this.getResources().getString(R.string.compressing));
        confirmButton = (Button) findView(R.id.button_confirm);
        originalCheckBox = (CheckBox) findView(R.id.original_btn);
        loadImage();
        initData();
        // For camera shots, also saves the source image into the camera photo directory
        // asynchronously.
        if(getIntent() != null && getIntent().getBooleanExtra("camera_photo", false))BitmapUtil.saveImageToSdCardAsync(CameraPhotoActivity.this, StoragePaths.cameraPhotoDir, getIntent().getStringExtra("image_source"));
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        confirmButton.setOnClickListener(this);
        originalCheckBox.setOnClickListener(this);
    }

    /**
     * load image
     */
    private void loadImage() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = null;
                Log.d(TAG, "mImageSource " + imageSource);
                // Sources that start with "content:" or "file:" are parsed as URIs. Anything else
                // is treated as a plain path, so "/sdcard/a.jpg" becomes a file URI.
                if (imageSource.startsWith("content:") || imageSource.startsWith("file:")) {
                    imageUri = Uri.parse(imageSource);
                }else {
                    imageUri = Uri.fromFile(new File(imageSource));
                }
                Log.d(TAG, "imageUri " + imageUri);
                String path = BitmapUtil.getPathFromUri(CameraPhotoActivity.this, imageUri);
                sourcePath = path;
                // Rotation in degrees taken from the photo's orientation data; 0 means no rotation
                // is applied.
                int rotale = BitmapUtil.getPhotoOrientationRotate(path);
                rotatedBitmap = BitmapUtil.decodeBitmapFromUri(CameraPhotoActivity.this, imageUri,path,1024);
                if (rotatedBitmap != null && rotale !=0){
                	Matrix m = new Matrix();
                	m.postRotate(rotale);
					// For example, a 90-degree rotation of a 1024x768 bitmap yields a 768x1024
					// copy; the original is recycled right after to free its pixel memory.
					Bitmap rotatedBmp = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), m, true);
					rotatedBitmap.recycle();
					rotatedBitmap = rotatedBmp;
                }
                // what 1 is the code bitmapHandler accepts; obj is null when decoding failed, and
                // the handler treats that as a failure.
                Message message = bitmapHandler.obtainMessage(1);
                message.obj = rotatedBitmap;
                message.sendToTarget();
            }
        });
    }

    /**
     * true makes the confirm button unclickable; false makes it clickable again and shows bitmap
     * in photoView.
     */
    public void setLoading(boolean isLoading) {
		if (isLoading) {
			confirmButton.setClickable(false);
			return;
		}else {
			confirmButton.setClickable(true);
			photoView.setBitmap(bitmap);
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                finish();
                break;
            case R.id.button_confirm: {
                // Saving happens synchronously on the main thread. A null path means no bitmap was
                // loaded, so the activity shows a toast and closes without setting a result.
                imagePath = getImagePath();
                if (imagePath == null) {
					JeLog.d(TAG, "getImagePath called, but path is null");
					CustomToast.makeCustomText(this, getResources().getString(R.string.send_image_fail), Toast.LENGTH_SHORT).show();;
					finish();
					return;
				}
				
				titleText.setVisibility(View.VISIBLE);
				
				Intent i = new Intent();
				i.putExtra("image_ret", imagePath);
				// Tells the receiver whether the user asked to keep the original image.
				i.putExtra("is_original", originalCheckBox.isChecked());
				setResult(Activity.RESULT_OK, i);
                finish();
            }
            default:
                break;
        }
    }

    /**
     * Returns null when no bitmap has arrived yet. Otherwise it returns the path from
     * saveBitmapForUrlOptional, which writes into the hidden compress directory using sourcePath
     * and the original flag.
     */
    public String getImagePath() {
        if (bitmap == null) {
            JeLog.d(TAG, "mBitmap getImage to SuperImageView, but mBitmap is null");
            return null;
        }
        String ret = BitmapUtil.saveBitmapForUrlOptional(bitmap, StoragePaths.imageCompressHiddenDir, sourcePath, originalCheckBox.isChecked());
        
        return ret;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bound){
        	unbindService(serviceConnection);
        	bound= false;
        }
        // Each field is handed to recycleBitmap; bitmap and rotatedBitmap can hold the same
        // object.
        BitmapUtil.recycleBitmap(bitmap);
        BitmapUtil.recycleBitmap(pendingBitmap);
        BitmapUtil.recycleBitmap(rotatedBitmap);
        // Ends the whole process after cleanup, not just this activity.
        System.exit(0);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views.
     */
    final Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A bitmap is accepted only when the message code is 1 and it carries an object. Any
            // other message leaves confirm disabled and shows an open-failure toast.
            if (msg.what == 1 && msg.obj != null) {
                bitmap = (Bitmap) msg.obj;
                if (bitmap == null) {
                	setLoading(true);
					JeLog.d(TAG, "setImageView called, but bitmap is null");
				    CustomToast.makeCustomText(CameraPhotoActivity.this, getResources().getString(R.string.open_image_fail), Toast.LENGTH_LONG).show();
                }else{
                    setLoading(false);
                }
            } else {
            	setLoading(true);
				JeLog.d(TAG, "setImageView called, but bitmap is null");
			    CustomToast.makeCustomText(CameraPhotoActivity.this, getResources().getString(R.string.open_image_fail), Toast.LENGTH_LONG).show();
            }
        }
    };
}
