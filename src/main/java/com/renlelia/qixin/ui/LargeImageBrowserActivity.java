/*
 * Shows one image full screen, with a top bar that slides out and in and a menu. onCreate reads
 * the image, the address pairs and the token from the intent and binds to the core service.
 * setupContent finds the views and calls loadImage. loadImage builds a token-carrying URL and
 * hands it to a download-only loader. When the loader delivers a file, PNG and JPEG go to the
 * subsampling view and GIFs go to the PhotoView, and only one of the two is left visible. The menu
 * saves or shares the image on a background task, and onDestroy unbinds, stops the loader and sets
 * Glide's memory category back to NORMAL.
 */
package com.renlelia.qixin.ui;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.service.AddrPair;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.dialog.PhotoMenuListener;
import com.renlelia.qixin.ui.dialog.PhotoMenuPopup;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.xyjt.R;
import com.joanzapata.utils.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoView;

public class LargeImageBrowserActivity extends JeActivity
        implements View.OnClickListener,
        PhotoMenuListener {

    private static final String TAG = LargeImageBrowserActivity.class.getSimpleName();

    /**
     * Static, so all instances share these two fields, and each onCreate overwrites them with its
     * own intent's extras; loadImage reads them.
     */
    private static List<AddrPair> addrPairs = new ArrayList<>();
    private static String token = "";

    /**
     * An explicit component means the bind reaches only this service in the "com.renlelia.xyjt"
     * package.
     */
    private static final Intent serviceIntent = new Intent();
    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }
    /**
     * bound records whether bindService returned true, so onDestroy calls unbindService only for a
     * bind that was accepted.
     */
    private final ServiceConnection connection = new LargeImageServiceConnection(
            LargeImageBrowserActivity.this);
    private boolean bound = false;

    private PhotoView photoView;
    private SubsamplingScaleImageView subsamplingImageView;
    private ProgressBar loadingProgressBar;
    private TextView retryView;
    private ImageView backView;
    private ImageView menuView;
    RelativeLayout topBarLayout;

    PhotoMenuPopup menuDialog;
    ICoreService coreService;
    private NonTextImage image;
    private String participant;
    /**
     * toggleBar flips this first and hides the bar when it becomes true, so true goes with a
     * hidden bar and the initial false with a shown one.
     */
    private boolean barVisible;
    /**
     * Created on the first loadImage call and reused afterwards, so a retry restarts this same
     * loader instead of building a new one.
     */
    private GlideImageLoader.DownloadOnlyLoader loader;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance that loadImage
     * registered.
     */
    private Loader.OnLoadCompleteListener<File> loadListener;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuDialog.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_image);
        image = (NonTextImage) getIntent().getParcelableExtra("nontext_image");
        // The extra comes back as an ArrayList of CharSequence; the cast through the raw List
        // makes the unchecked conversion to List<AddrPair> compile. An absent extra gives null,
        // which loadImage tests for.
        addrPairs = (List<AddrPair>) (List) getIntent().getCharSequenceArrayListExtra("addr_pair");
        token = getIntent().getStringExtra("token");
        // The intent must carry "nontext_image", or this dereference throws NullPointerException.
        participant = image.getParticipant();
        // The flags lack BIND_AUTO_CREATE, so this bind does not start the service itself.
        bound = bindService(serviceIntent, connection,
                BIND_WAIVE_PRIORITY);
        // Glide's memory category is raised for the life of this screen, and onDestroy sets it
        // back to NORMAL.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(TAG, "onTrimMemory(leve=" + level + ")");
        // The system's trim level is passed on to both Glide's caches and its bitmap pool.
        Glide.get(this).trimMemory(level);
        Glide.get(this).getBitmapPool().trimMemory(level);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory()");
        // On low memory both Glide caches are emptied completely rather than trimmed by level.
        Glide.get(this).clearMemory();
        Glide.get(this).getBitmapPool().clearMemory();
    }

    @Override
    protected void setupContent() {
        photoView = (PhotoView) findView(R.id.large_image);
        // A minimum scale of 1.0 keeps the PhotoView from zooming out smaller than its fitted
        // size.
        photoView.setMinimumScale(1.0f);
        subsamplingImageView = (SubsamplingScaleImageView)findViewById(R.id.subsampling_scale_imageView);
        loadingProgressBar = (ProgressBar) findView(R.id.loading_progressbar);
        retryView = (TextView) findView(R.id.retry);
        backView = (ImageView) findView(R.id.tab_back);
        topBarLayout = (RelativeLayout) findView(R.id.topBarLayout);
        menuView = (ImageView) findView(R.id.photo_menu);
        // loadImage runs last because its loader callbacks switch and fill the views found above.
        loadImage();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        menuView.setOnClickListener(this);
        // A tap on either image view toggles the top bar, whichever of the two is visible.
        photoView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleBar();
            }
        });

        subsamplingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBar();
            }
        });

        final SubsamplingScaleImageView v = subsamplingImageView;
        subsamplingImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener(){
            @Override
            public void onReady() {
                // Keep the fitted scale as minimum and allow zooming to at least 10x
                float minScale = v.getScale();
                v.setMinScale(minScale);
                // Worked case: a 4000 px wide image in a 1000 px view fits at 0.25, giving 0.75
                // here. The next line gives 4, because both sizes are ints and the division is
                // done in integers. The line after that raises the maximum to 10.
                float maxScale = v.getMinScale() * 3;
                maxScale = Math.max(maxScale, v.getSWidth() / v.getWidth());
                maxScale = Math.max(10, maxScale);
                v.setMaxScale(maxScale);
                // The new scale limits take effect only after this reset, which also centres the
                // image.
                v.resetScaleAndCenter();
            }

            @Override
            public void onImageLoaded() {
                // Clears the loading indicator that displayImage showed, once the subsampling view
                // has loaded the image.
                hideLoading();
            }
        });
    }

    final void toggleBar() {
        barVisible = !barVisible;
        if (barVisible) {
            hideBar();
        } else {
            showBar();
        }
    }

    /**
     * The URL is built only when the image URL and the token are both non-empty and addrPairs is
     * non-null. Example: a URL whose domain replaceUrlDomain swaps becomes
     * "<adjusted>?thumbnail=middle" and carries the token. Otherwise the three values are logged
     * and glideUrl stays null.
     */
    private void loadImage() {
        String originalImageUrl = image.getUrl();
        GlideUrlWithToken glideUrl = null;
        if (!TextUtils.isEmpty(originalImageUrl) && !TextUtils.isEmpty(token) && addrPairs != null) {
            String adjustUrl = ServerAddr.getInstance().replaceUrlDomain(originalImageUrl, addrPairs);
            StringBuilder urlString = new StringBuilder(adjustUrl)
                    .append("?thumbnail=middle");
            glideUrl = new GlideUrlWithToken(urlString.toString(), token);
        } else {
            final String errorMsg = Strings.format(
                    "LargeImageBrowserActivity#startLoadLargeBitmap(): 解析图片文件网络地址出现错误!\n" +
                            "url = {url},\n" +
                            "mToken = {mToken},\n" +
                            "mAdjustUrl = {mAdjustUrl}\n")
                    .with("url", String.valueOf(originalImageUrl))
                    .with("mToken", String.valueOf(token))
                    .with("mAdjustUrl", String.valueOf(addrPairs))
                    .build();
            LogWrapper.logIfLoggable("userscene_load_bitmap",
                    errorMsg, 6);
        }
        // If a loader already exists, as on a retry, it is stopped here and restarted below with
        // the URL it was built with; the glideUrl made in this call is not passed to it.
        if (null != loader) {
            loader.stopLoading();
        } else {
            loader = new GlideImageLoader.DownloadOnlyLoader(this, glideUrl);
            loadListener = new Loader.OnLoadCompleteListener<File>() {
                @Override
                public void onLoadComplete(Loader<File> loader, File data) {
                    displayLoadedFile(loader, data);
                }

                // The downloaded file is routed by the BitmapUtil type checks. A missing file, a
                // null result or any other type shows the retry view.
                public void displayLoadedFile(Loader<File> loader, File data) {
                    if (data != null && data.exists()) {
                        if (BitmapUtil.isPngFile(data) || BitmapUtil.isJpegFile(data)) {
                            displayImage(data);
                        } else if (BitmapUtil.isGifFile(data)) {
                            displayGif(data);
                        } else {
                            showRetry();
                        }
                    } else {
                        showRetry();
                    }
                }
            };
            loader.registerListener(-1, loadListener);
        }

        // Reached on both branches, so the first load and every retry start a download.
        loader.startLoading();
    }

    private void displayGif(File data) {
        // Only one image view is visible at a time; GIFs use the PhotoView.
        photoView.setVisibility(View.VISIBLE);
        subsamplingImageView.setVisibility(View.GONE);

        GifDrawable gifDrawable = null;
        showLoading();
        // If decoding throws, showRetry replaces the loading indicator and gifDrawable stays null,
        // so no drawable is set.
        try {
            gifDrawable = new GifDrawable(data);
        } catch (IOException e) {
            e.printStackTrace();
            showRetry();
        }
        if (null != gifDrawable) {
            photoView.setImageDrawable(gifDrawable);
            hideLoading();
        }
    }

    /**
     * PNG and JPEG files go to the subsampling view, which decodes them itself. The loading
     * indicator stays up until its onImageLoaded callback calls hideLoading.
     */
    private void displayImage(File data) {
        photoView.setVisibility(View.GONE);
        subsamplingImageView.setVisibility(View.VISIBLE);
        showLoading();
        String path = null;
        try {
            // If resolving the canonical path throws, the error is logged, path stays null and no
            // image is set.
            path = data.getCanonicalPath();
        } catch (IOException e) {
            LogWrapper.logIfLoggable(TAG,
                    Strings.format("LargeImageBrowserActivity#displayPngOrJpegFromLocal(File) IOException: {filePath}")
                            .with("filePath", String.valueOf(data))
                            .build(),
                    e, 6);

        }
        if (!TextUtils.isEmpty(path)) {
            subsamplingImageView.setImage(ImageSource.uri(path));
        }
    }

    @Override
    protected void loadData() {
        setStatusBarTint(getResources().getColor(R.color.black));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                onBackPressed();
                break;
            case R.id.photo_menu:
                // A new popup is built on every menu tap. menuClickListener dismisses the popup
                // held in menuDialog.
                menuDialog = new PhotoMenuPopup(this, menuClickListener);
                menuDialog.setMenuListener(this);
                // Shifts the popup so its right side sits 20 px inside the menu icon. For a 300 px
                // popup and a 48 px icon the x offset is -272.
                int popupHidden = menuView.getWidth() - menuDialog.getWidth() - 20;
                menuDialog.showAsDropDown(menuView, popupHidden, 0);
                break;
            case R.id.retry:
                // Retry goes back through loadImage, which stops and restarts the existing loader.
                loadImage();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing uses zoom_exit and no enter animation.
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader's listener is removed before it is stopped, so a late result cannot touch the
        // views of a destroyed activity.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        if (null != loader) {
            loader.unregisterListener(loadListener);
            loader.stopLoading();
        }
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
    }

    @Override
    public void onSave() {
        // Each save gets its own single-thread executor. shutdown lets the already queued task run
        // to the end and then lets the thread exit.
        ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
        new SaveImageTask(this).executeOnExecutor(saveExecutor, image);
        saveExecutor.shutdown();
    }

    @Override
    public void onShare() {
        // Same pattern as onSave, but runs DownloadImageTask for sharing.
        ExecutorService shareExecutor = Executors.newSingleThreadExecutor();
        new DownloadImageTask(this).executeOnExecutor(shareExecutor, image);
        shareExecutor.shutdown();
    }

    @Override
    public void onCopyLink() {
    }

    @Override
    public void onOpenBrowser() {
    }

    public void hideBar() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        // The bar is set to GONE only when the slide-out ends, so it stays visible while it
        // animates.
        animation.setAnimationListener(hideAnimationListener);
        topBarLayout.startAnimation(animation);
    }

    public void showBar() {
        // The show listener makes the bar VISIBLE at the start of the slide-in, so the animation
        // can be seen.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        animation.setAnimationListener(showAnimationListener);
        topBarLayout.startAnimation(animation);
    }

    /**
     * The progress bar and the retry view are never shown together; these three methods switch
     * between loading, idle and retry.
     */
    public void showLoading() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingProgressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
    }

    public void showRetry() {
        loadingProgressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            topBarLayout.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
    };

    Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            topBarLayout.setVisibility(View.VISIBLE);
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation) {}
    };
}
