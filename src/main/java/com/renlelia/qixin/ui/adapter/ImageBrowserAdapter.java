/*
 * Feeds a ViewPager of full-screen images. Each page is inflated from one layout holding a
 * zoomable PhotoView for GIFs, a SubsamplingScaleImageView for PNG and JPEG, a progress bar and a
 * retry label. instantiateItem picks a page's image by position modulo the list size and shows
 * images sent from this device straight from their file path. Other images are downloaded through
 * a Glide download-only loader, whose completion callback routes the file into the same local
 * display methods. Each page keeps its loader and listener in a LoaderHolder stored as a view tag,
 * which destroyItem tears down, and taps on either image view toggle the activity's controls
 * through shared fullScreen state.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.service.AddrPair;
import com.renlelia.qixin.service.NonTextImage;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ImagePagerBrowserActivity;
import com.renlelia.qixin.ui.widget.PhotoView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class ImageBrowserAdapter extends PagerAdapter {

    private static final String TAG = ImageBrowserAdapter.class.getSimpleName();
    /**
     * Starts as an empty list so getCount and instantiateItem still work when the constructor is
     * given null images.
     */
    private List<NonTextImage> images = new ArrayList<NonTextImage>();
    private List<AddrPair> addrPairs = new ArrayList<AddrPair>();
    Context context;
    /**
     * Flipped by each tap; true means the activity's controls are hidden.
     */
    private boolean fullScreen;
    private ICoreService coreService;
    private String accessToken;

    public ImageBrowserAdapter(Context context, List<NonTextImage> images,
                               List<AddrPair> addrPairs, ICoreService coreService, String authToken) {
        this.context = context;
        if (images != null) {
            this.images = images;
        }
        // Stored as given, possibly null; displayRemoteImage skips building an authenticated URL
        // when it is.
        this.addrPairs = addrPairs;
        this.coreService = coreService;
        this.accessToken = authToken;
    }

    @Override
    public int getCount() {
        // with more than one image the pager pages endlessly,
        // otherwise it holds just the images there are.
        return images.size() > 1 ? Integer.MAX_VALUE : images.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_broswer_item, container, false);
        initListeners(view);
        // The modulo maps the huge virtual position back onto the real list: with 3 images,
        // position 7 gives 7 % 3 = 1, the second image. With an empty list getCount is 0, so the
        // pager never asks for a page.
        NonTextImage nonTextImage = images.get(position % images.size());
        // Images flagged as sent are read from their local path; all others are fetched from their
        // URL.
        if (nonTextImage.isSend()) {
            displayLocalImage(view, nonTextImage);
        } else {
            displayRemoteImage(view, nonTextImage);
        }
        container.addView(view);
        return view;
    }

    private void initListeners(View view) {
        PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView)view.findViewById(R.id.subsampling_scale_imageView);
        subsamplingScaleImageView.setMinimumScaleType(1);
        // Zoom limits can only be set once the image's own size is known, so they are applied in
        // the ready callback.
        subsamplingScaleImageView.setOnImageEventListener(new ZoomLimitsOnReady(this, subsamplingScaleImageView));

        // Both image views toggle full screen on a tap, whichever one the image type ends up
        // showing.
        photoView.setOnViewTapListener(new PhotoTap(this));
        subsamplingScaleImageView.setOnClickListener(new ScaleImageClick(this));
    }

    /**
     * Undoes everything instantiateItem and displayRemoteImage attached to a page before it leaves
     * the pager.
     */
    private void releaseItem(View itemView) {
        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image);
        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView)itemView.findViewById(R.id.subsampling_scale_imageView);
        LoaderHolder holder = getOrCreateTag(itemView);
        final GlideImageLoader.DownloadOnlyLoader loader = holder.getLoader();
        // The listener is unregistered before the loader is stopped, so a late completion cannot
        // write into a page that has been removed.
        if (loader != null){
            final Loader.OnLoadCompleteListener<File> listener = holder.getListener();
            if (listener != null){
                loader.unregisterListener(listener);
            }
            loader.stopLoading();
        }

        if (photoView != null){
            photoView.setOnViewTapListener(null);
            // The drawable is taken before being detached so a GIF can be recycled, freeing its
            // native frame buffer, once nothing draws it.
            Drawable drawable = photoView.getDrawable();
            photoView.setImageDrawable(null);
            if (drawable instanceof GifDrawable){
                ((GifDrawable) drawable).recycle();
            }
        }

        if (subsamplingScaleImageView != null){
            subsamplingScaleImageView.setOnClickListener(null);
            subsamplingScaleImageView.setOnImageEventListener(null);
        }
        // Clearing the tag drops the holder's loader and listener references together with the
        // view's link to them.
        clearTag(itemView);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Casts context to ImagePagerBrowserActivity, so the adapter must be created with that
     * activity as its context.
     */
    final void toggleFullScreen() {
        fullScreen = !fullScreen;
        if (fullScreen) {
            ((ImagePagerBrowserActivity)context).hideControls();
        } else {
            ((ImagePagerBrowserActivity)context).showControls();
        }
    }

    /**
     * Chooses the viewer by file type: PNG and JPEG go to the subsampling view and GIF to the
     * PhotoView. Any other type, or a missing file, shows the retry label, hides the progress bar
     * and logs the path.
     */
    private void displayLocalImage(View itemView, NonTextImage nonTextImage) {
        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);
        TextView reload = (TextView) itemView.findViewById(R.id.retry_large_image);
        String filePath = nonTextImage.getPath();
        File fileFromLocal = new File(filePath);
        if (fileFromLocal.exists()) {
            if (BitmapUtil.isPngFile(filePath) || BitmapUtil.isJpegFile(filePath)) {
                displayPngOrJpegFromLocal2(itemView, fileFromLocal);
            } else if (BitmapUtil.isGifFile(filePath)) {
                displayGifFromLocal2(itemView, fileFromLocal);
            } else {
                reload.setVisibility(View.VISIBLE);
                reload.setText(context.getResources().getString(R.string.retry_large_image));
                progress.setVisibility(View.GONE);
                LogWrapper.error("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#doIfImageSendFromLocal(View, NonTextImage): 指定的图片格式不支持!\n" +
                        "filePath = {filePath}")
                        .with("filePath", String.valueOf(fileFromLocal))
                        .build());
            }
        } else {
            reload.setVisibility(View.VISIBLE);
            reload.setText(context.getResources().getString(R.string.retry_large_image));
            progress.setVisibility(View.GONE);
            LogWrapper.error("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#doIfImageSendFromLocal(View, NonTextImage): 指定的图片文件不存在磁盘!\n" +
                    "filePath = {filePath}")
                    .with("filePath", String.valueOf(fileFromLocal))
                    .build());
        }
    }

    /**
     * Shared by local and downloaded images; it swaps the page to the PhotoView and decodes the
     * GIF on the calling thread.
     */
    void displayGifFromLocal2(View itemView, File fileFromLocal) {
        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image);
        photoView.setVisibility(View.VISIBLE);
        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView)itemView.findViewById(R.id.subsampling_scale_imageView);
        subsamplingScaleImageView.setVisibility(View.GONE);
        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);
        TextView reload = (TextView) itemView.findViewById(R.id.retry_large_image);
        reload.setVisibility(View.GONE);
        reload.setText(context.getResources().getString(R.string.retry_large_image));
        // The progress bar shown here is hidden again in the finally block whether decoding
        // succeeds or throws, so it only spans the decode.
        progress.setVisibility(View.VISIBLE);
        GifDrawable gifDrawable = null;
        try {
            gifDrawable = new GifDrawable(fileFromLocal);
        } catch (IOException e) {
            // On failure only the retry label is shown; gifDrawable stays null, so nothing is set
            // on the PhotoView.
            reload.setVisibility(View.VISIBLE);
            LogWrapper.error("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#displayGifFromLocal(View, File): 解析Gif图片文件出现IO错误!\n" +
                    "filePath = {filePath}")
                    .with("filePath", fileFromLocal)
                    .build(), e);
        } finally {
            progress.setVisibility(View.GONE);
        }
        if (gifDrawable != null) {
            photoView.setImageDrawable(gifDrawable);
        }
    }

    /**
     * Also shared by local and downloaded images; the subsampling view loads the image itself from
     * the canonical path resolved here.
     */
    void displayPngOrJpegFromLocal2(View itemView, File fileFromLocal) {
        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image);
        photoView.setVisibility(View.GONE);
        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView)itemView.findViewById(R.id.subsampling_scale_imageView);
        subsamplingScaleImageView.setVisibility(View.VISIBLE);
        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);
        TextView reload = (TextView) itemView.findViewById(R.id.retry_large_image);
        reload.setVisibility(View.GONE);
        reload.setText(context.getResources().getString(R.string.retry_large_image));
        progress.setVisibility(View.VISIBLE);
        String path = null;
        try {
            // If getCanonicalPath throws, path stays null and the empty check below leaves the
            // view without an image.
            path = fileFromLocal.getCanonicalPath();
        } catch (IOException e) {
            reload.setVisibility(View.VISIBLE);
            LogWrapper.error("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#displayPngOrJpegFromLocal(View, File): 解析png jpeg图片文件出现IO错误!\n" +
                    "filePath = {filePath}")
                    .with("filePath", String.valueOf(fileFromLocal))
                    .build(), e);
        } finally {
            progress.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(path)) {
            subsamplingScaleImageView.setImage(ImageSource.uri(path));
        }
    }

    /**
     * The authenticated URL is built only when the URL, the token and addrPairs are all present;
     * otherwise the loader is created with a null URL.
     */
    private void displayRemoteImage(View itemView, NonTextImage nonTextImage) {
        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);
        TextView reload = (TextView) itemView.findViewById(R.id.retry_large_image);
        String remoteUrl = nonTextImage.getUrl();
        GlideUrlWithToken glideUrlWithToken = null;
        if (!TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(accessToken) && addrPairs != null) {
            // The URL is first rewritten by ServerAddr against addrPairs, then the
            // middle-thumbnail query is appended, so a rewritten URL u is requested as
            // u?thumbnail=middle.
            remoteUrl = ServerAddr.getInstance().replaceUrlDomain(remoteUrl, addrPairs);
            StringBuilder builder = new StringBuilder(remoteUrl).append("?thumbnail=middle");
            glideUrlWithToken = new GlideUrlWithToken(builder.toString(), accessToken);
        }

        // A page freshly inflated by instantiateItem has no tag yet, so the holder is new and the
        // else branch creates the loader. The first branch runs only when this is called again on
        // a page that already has a loader, restarting its load.
        LoaderHolder holder = getOrCreateTag(itemView);
        GlideImageLoader.DownloadOnlyLoader loader = holder.getLoader();
        if (loader != null) {
            loader.stopLoading();
        } else {
            loader = new GlideImageLoader.DownloadOnlyLoader(itemView.getContext(), glideUrlWithToken);
            holder.setLoader(loader);
            DownloadComplete listener = new DownloadComplete(this, itemView, reload, progress);
            holder.setListener(listener);
            // The listener is kept in the holder so releaseItem can unregister it later.
            loader.registerListener(-7, listener);
        }
        // Starts or restarts the download; the result arrives in DownloadComplete.onLoadComplete.
        loader.startLoading();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Released before removal so loaders and GIF drawables do not outlive the page.
        releaseItem(view);
        container.removeView(view);
    }

    /**
     * Lazily attaches one LoaderHolder per page under the view_holder tag key; repeated calls
     * return the same holder.
     */
    private LoaderHolder getOrCreateTag(View itemView) {
        LoaderHolder holder = (LoaderHolder) itemView.getTag(R.id.view_holder);
        if (holder == null){
            holder = new LoaderHolder();
            itemView.setTag(R.id.view_holder,holder);
        }

        return holder;
    }

    private void clearTag(View itemView){
        if(itemView != null)
        {
            // For a view with no holder, this creates an empty one just before clearing and
            // untagging it.
            LoaderHolder holder = getOrCreateTag(itemView);
            holder.clear();
            itemView.setTag(R.id.view_holder,null);
        }
    }

    /**
     * Sets zoom limits when the image is ready, taking the current fit scale as the minimum.
     */
    static class ZoomLimitsOnReady
        extends SubsamplingScaleImageView.DefaultOnImageEventListener {

        ZoomLimitsOnReady(final ImageBrowserAdapter adapter, final SubsamplingScaleImageView subsamplingScaleImageView) {
            super();
            this.adapter = adapter;
            this.imageView = subsamplingScaleImageView;

        }

        @Override
        public void onReady() {
            // The scale at ready time, decided by the minimum scale type, becomes the floor, so
            // the image cannot shrink below its fitted size.
            imageView.setMinScale(imageView.getScale());
            // Allows at least three times the minimum, or the source-to-view width ratio if
            // larger; that ratio divides two ints, so it is truncated. Example: min 0.5, a source
            // 4000 px wide and a view 1080 px wide give 4000/1080 = 3, so max(1.5, 3) = 3.
            float max = Math.max(3 * imageView.getMinScale(), imageView.getSWidth() / imageView.getWidth());
            // A floor of 10 applies, so the example above ends with a maximum scale of 10.
            imageView.setMaxScale(Math.max(10.0f, max));
            // Re-applies scale and centre so the new limits take effect on the current view.
            imageView.resetScaleAndCenter();
        }

        @Override
        public void onImageLoaded() {

        }

        final ImageBrowserAdapter adapter;
        final SubsamplingScaleImageView imageView;
    }

    /**
     * Toggles full screen on taps on the PhotoView used for GIFs.
     */
    static class PhotoTap
        implements uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {

        PhotoTap(final ImageBrowserAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onViewTap(final View view, final float x, final float y) {
            adapter.toggleFullScreen();
        }

        final ImageBrowserAdapter adapter;
    }

    /**
     * Same toggle for clicks on the subsampling view used for PNG and JPEG.
     */
    static class ScaleImageClick
        implements View.OnClickListener {

        ScaleImageClick(final ImageBrowserAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(final View v) {
            adapter.toggleFullScreen();
        }

        final ImageBrowserAdapter adapter;
    }

    /**
     * Bound to one page's views; releaseItem unregisters it before the page is dropped.
     */
    static class DownloadComplete
        implements Loader.OnLoadCompleteListener {

        DownloadComplete(final ImageBrowserAdapter adapter, final View imageView, final TextView reload, final ProgressBar progress) {
            this.adapter = adapter;
            this.itemView = imageView;
            this.retryView = reload;
            this.progressBar = progress;
        }

        @Override
        public void onLoadComplete(final Loader loader, final Object o) {
            // The download-only loader delivers a File, so the result is cast directly.
            displayLoadedFile(loader, (File) o);
        }

        public void displayLoadedFile(final Loader<File> loader, final File fileFromRemote) {
            // A null result or a file missing from disk counts as a failed download: the retry
            // label is shown, the progress bar hidden, and the failure logged through
            // logIfLoggable rather than error.
            if (fileFromRemote == null || !fileFromRemote.exists()) {
                retryView.setVisibility(View.VISIBLE);
                retryView.setText(adapter.context.getResources().getString(R.string.retry_large_image));
                progressBar.setVisibility(View.GONE);
                LogWrapper.logIfLoggable("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#doIfImageSendFromRemote(View, NonTextImage):加载来自远程的图片失败!\n" +
                        "fileFromRemote = {filePath}\n")
                        .with("filePath", String.valueOf(fileFromRemote))
                        .build(), 6);
            } else if (BitmapUtil.isPngFile(fileFromRemote) || BitmapUtil.isJpegFile(fileFromRemote)) {
                // A downloaded file is then shown exactly as a local one, by the same type checks
                // used for sent images.
                adapter.displayPngOrJpegFromLocal2(itemView, fileFromRemote);
            } else if (BitmapUtil.isGifFile(fileFromRemote)) {
                adapter.displayGifFromLocal2(itemView, fileFromRemote);
            } else {
                retryView.setVisibility(View.VISIBLE);
                retryView.setText(adapter.context.getResources().getString(R.string.retry_large_image));
                progressBar.setVisibility(View.GONE);
                LogWrapper.error("userscene_load_bitmap", com.joanzapata.utils.Strings.format("ImageBrowserAdapter#doIfImageSendFromRemote(View, NonTextImage): 指定的图片格式不支持!\n" +
                        "fileFromRemote = {filePath}")
                        .with("filePath", String.valueOf(fileFromRemote))
                        .build());
            }
        }


        final ImageBrowserAdapter adapter;
        final View itemView;
        final ProgressBar progressBar;
        final TextView retryView;
    }
}
