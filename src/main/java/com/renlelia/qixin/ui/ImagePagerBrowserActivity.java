/*
 * Full-screen pager for browsing images, with save, share and view-original actions. onCreate
 * reads the participant, image id, server address pairs and token from the intent, binds
 * CoreService and starts an ImageLoadTask. setupPager builds the ImageBrowserAdapter from the
 * images list and positions the pager. onPageSelected keeps currentIndex, the counter label and
 * currentImage in step with the page, and the menu and view-original button act on currentImage.
 * onDestroy cancels the load task, unbinds the service and clears the images and Glide's memory
 * caches.
 */
package com.renlelia.qixin.ui;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.AddrPair;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.ImageBrowserAdapter;
import com.renlelia.qixin.ui.dialog.PhotoMenuListener;
import com.renlelia.qixin.ui.dialog.PhotoMenuPopup;
import com.renlelia.qixin.ui.widget.ImageCountTextView;
import com.renlelia.qixin.ui.widget.ScrollViewPager;
import com.renlelia.qixin.ui.widget.ZoomOutPageTransformer;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePagerBrowserActivity extends JeActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PhotoMenuListener {
	private static final String TAG = ImagePagerBrowserActivity.class.getSimpleName();
	/**
	 * These are static, so all instances share them and every onCreate replaces them; setupPager
	 * hands them to the adapter.
	 */
	static List<AddrPair> addrPairs = new ArrayList<AddrPair>();
	static String token = "";
	private static final Intent CORE_SERVICE_INTENT = new Intent();


	private ScrollViewPager pager;
	private ImageCountTextView countText;
	LinearLayout loadingLayout;
	RelativeLayout browserLayout;
	RelativeLayout topBarLayout;
	RelativeLayout bottomBarLayout;
	private ImageView backButton;
	private ImageView menuButton;
	private Button largeImageButton;
	private ImageBrowserAdapter adapter;
	String participantJid;
	private int totalSize;
	PhotoMenuPopup menuPopup;
	private NonTextImage currentImage;
	ImageLoadTask loadTask;
	ICoreService coreService;
	List<NonTextImage> images = new ArrayList<NonTextImage>();
	String imageId = "";
	/**
	 * Holds the raw pager position once setupPager offsets it; it is reduced modulo totalSize to
	 * index images.
	 */
	int currentIndex = 0;

	static {
		CORE_SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		// 显示来源对话的jid
		participantJid = getIntent().getStringExtra("participant");
		// 显示图片
		imageId = getIntent().getStringExtra("image_id");

		List<CharSequence> addr = getIntent().getCharSequenceArrayListExtra("addr_pair");
		addrPairs = (List) addr;
		token = getIntent().getStringExtra("token");

		// The result is kept so onDestroy unbinds only when binding succeeded; serviceConnection
		// is a field initializer and already exists here.
		serviceBound = bindService(CORE_SERVICE_INTENT, serviceConnection, 128);

		// Views are looked up before initData attaches listeners to them.
		setupContent();
		loadData();
		initData();
		loadTask = new ImageLoadTask(this);
		// The task runs on a new cached thread pool, and loadTask is kept so back and destroy can
		// cancel it.
		loadTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setupContent() {
		pager = (ScrollViewPager) findView(R.id.image_browser_pager);
		countText = (ImageCountTextView) findView(R.id.image_browser_text);
		menuButton = (ImageView) findView(R.id.photo_menu);
		backButton = (ImageView) findView(R.id.tab_back);
		loadingLayout = (LinearLayout) findView(R.id.loading_layout);
		browserLayout = (RelativeLayout) findView(R.id.image_browser_laout);
		largeImageButton = (Button) findView(R.id.image_large_btn);
		topBarLayout = (RelativeLayout) findView(R.id.topBarLayout);
		bottomBarLayout = (RelativeLayout) findViewById(R.id.bottomBarLayout);
	}

	@Override
	protected void initData() {

		backButton.setOnClickListener(this);
		largeImageButton.setOnClickListener(this);
		pager.addOnPageChangeListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		setStatusBarTint(getResources().getColor(R.color.black));
	}

	/**
	 * coreService, the static address pairs and the token go to the adapter as they are when this
	 * runs.
	 */
	final void setupPager() {
		totalSize = images.size();
		// An empty list closes the screen.
		if (totalSize < 1) {
			JeLog.e(TAG, "mTotalSize is null, ImageBrowserActivity finish ");
			finish();
		} else {
			// An index past the end is clamped to the last image: 5 with 3 images becomes 2.
			if (currentIndex >= totalSize) {
				currentIndex = totalSize - 1;
			}

			if (totalSize > 1) {
				// Adds a large multiple of totalSize, so the start lies far from position 0 while
				// the modulo still names the same image. For example, 3 images and index 1 give
				// 30001, and 30001 % 3 + 1 labels it "2/3".
				currentIndex += totalSize * 10000;
				countText.setText(currentIndex % totalSize + 1 + "/" + totalSize);
				adapter = new ImageBrowserAdapter(ImagePagerBrowserActivity.this, images, addrPairs, coreService, token);
			} else {
				// With a single image no offset is added, and the view-original button's
				// visibility is set here from that image.
				countText.setText("1/1");
				currentImage = images.get(currentIndex);
				// 判断是否需要显示查看原图按钮
				largeImageButton.setVisibility(currentImage.isHighQuality() ? View.VISIBLE : View.GONE);
				adapter = new ImageBrowserAdapter(ImagePagerBrowserActivity.this, images, addrPairs, coreService, token);
			}

			pager.setAdapter(adapter);
			pager.setCurrentItem(currentIndex, false);
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
			// One page is kept on each side of the current one.
			pager.setOffscreenPageLimit(1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// position is the offset pager position, so it is reduced modulo totalSize before indexing
		// images.
		currentIndex = position;
		// For example, position 30004 with 3 images shows "2/3" and picks image 1.
		countText.setText(currentIndex % totalSize + 1 + "/" + totalSize);
		currentImage = images.get(currentIndex % totalSize);
		// 判断是否需要显示查看原图按钮
		largeImageButton.setVisibility(currentImage.isHighQuality() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_back:
			MobclickAgent.onEvent(view.getContext(), "tab_back_checkPhoto");
			onBackPressed();
			break;
		case R.id.photo_menu:

			menuPopup = new PhotoMenuPopup(this, menuDismissListener);
			menuPopup.setMenuListener(this);
			// Puts the popup's right side 20px inside the button: a 300px popup over a 48px
			// button gives offsetX -272.
			int offsetX = menuButton.getWidth() - menuPopup.getWidth() - 20;
			menuPopup.showAsDropDown(menuButton, offsetX, 0);
			break;
		case R.id.image_large_btn:
			Intent intent = new Intent(this, LargeImageBrowserActivity.class);
			intent.putExtra("nontext_image", currentImage);
			intent.putExtra("token", token);
			// The view-original screen takes its address pairs from JeApplication.serverAddr
			// rather than the static addrPairs read at startup.
			intent.putCharSequenceArrayListExtra("addr_pair", (ArrayList) JeApplication.serverAddr.getAddrPairList());
			startActivity(intent);

			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The load task is cancelled before finishing, and the exit plays zoom_exit with no enter
		// animation.
		cancelLoadTask();

		finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	void cancelLoadTask() {
		// Skips a missing or already cancelled task, so calling this from both onBackPressed and
		// onDestroy does no harm. cancel(true) may interrupt the running thread.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.i(TAG, "onTrimMemory(leve=" + level + ")");
		// Passes the trim level to Glide and its bitmap pool so they release memory in step with
		// the system.
		Glide.get(this).trimMemory(level);
		Glide.get(this).getBitmapPool().trimMemory(level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory()");
		// On low memory, both Glide caches are emptied outright.
		Glide.get(this).clearMemory();
		Glide.get(this).getBitmapPool().clearMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoadTask();
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}

		// Detaches the adapter before the images list is cleared and dropped.
		pager.setAdapter(null);
		adapter = null;
		images.clear();
		images = null;
		Glide.get(this).clearMemory();
		Glide.get(this).getBitmapPool().clearMemory();
		System.exit(0);
	}

	/**
	 * Passed to the popup when it is created, so a click on the popup's dismiss target closes it.
	 */
	private View.OnClickListener menuDismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			menuPopup.dismiss();
		}
	};

	private final ServiceConnection serviceConnection = new ImagePagerServiceConnection(this);
	private boolean serviceBound = false;

	@Override
	public void onSave() {
		// Each save gets its own single-thread executor; shutdown right after submitting lets the
		// queued task finish and then ends the thread.
		SaveImageTask saveTask = new SaveImageTask(this);
		ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
		saveTask.executeOnExecutor(saveExecutor, currentImage);
		saveExecutor.shutdown();
	}

	@Override
	public void onShare() {
		// Same pattern as onSave, running a DownloadImageTask on currentImage.
		DownloadImageTask shareTask = new DownloadImageTask(this);
		ExecutorService shareExecutor = Executors.newSingleThreadExecutor();
		shareTask.executeOnExecutor(shareExecutor, currentImage);
		shareExecutor.shutdown();
	}

	@Override
	public void onCopyLink() {

	}

	@Override
	public void onOpenBrowser() {

	}

	/**
	 * Both bars slide out, but only the bottom bar's animation carries the listener, and that
	 * listener hides both bars when it ends.
	 */
	public void hideControls() {

		Animation bottomBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		Animation topBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
		bottomBarAnim.setAnimationListener(hideControlsListener);
		topBarLayout.startAnimation(topBarAnim);
		bottomBarLayout.startAnimation(bottomBarAnim);

	}

	/**
	 * The reverse of hideControls: the listener makes both bars visible as the bottom animation
	 * starts, so the slide-in can be seen.
	 */
	public void showControls() {
		Animation bottomBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		Animation topBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		bottomBarAnim.setAnimationListener(showControlsListener);
		topBarLayout.startAnimation(topBarAnim);
		bottomBarLayout.startAnimation(bottomBarAnim);
	}

	Animation.AnimationListener hideControlsListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			topBarLayout.setVisibility(View.GONE);
			bottomBarLayout.setVisibility(View.GONE);
		}
	};

	Animation.AnimationListener showControlsListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

			topBarLayout.setVisibility(View.VISIBLE);
			bottomBarLayout.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}
	};
}
