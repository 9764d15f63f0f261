/*
 * Feeds the image grid and can prepend a camera tile at position 0, which shifts every image
 * position by one. It keeps the full image list plus a separate selection list, whose membership
 * ImageViewHolder reads to draw checkmarks. toggleSelection and selectPaths change the selection,
 * and setImages clears it. Camera and image cells are two distinct view types.
 */
package com.renlelia.qixin.multiImageSelect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renlelia.qixin.multiImageSelect.model.ImageItem;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Adapter
 *
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * When true, position 0 is the camera tile and image n sits at position n+1.
     */
    private boolean showCamera = true;
    boolean showCheckmark = true;

    private List<ImageItem> images = new ArrayList<>();
    /**
     * Checked with contains, so ImageItem equality decides membership.
     */
    List<ImageItem> selectedImages = new ArrayList<>();

    /**
     * Zero until setImageSize is called; ImageViewHolder starts no image load while it is zero.
     */
    int imageSize;

    Context context;
    private LayoutInflater inflater;

    private AbsListView.LayoutParams layoutParams;
    private int screenWidth;

    public ImageGridAdapter(Context context, boolean showCamera) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setShowCheckmark(boolean show) {
        showCheckmark = show;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean b) {
        if (showCamera == b)
            return;

        showCamera = b;
        notifyDataSetChanged();
    }

    /**
     * Adds or removes one item and enforces no limit.
     */
    public void toggleSelection(ImageItem image){
        if ( selectedImages.contains(image) ){
            selectedImages.remove(image);
        }else{
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths are matched case-insensitively against the loaded images, and unmatched paths are
     * ignored. Call this after setImages, because setImages clears the selection and an empty
     * image list matches nothing. There is no duplicate check, so selecting the same path twice
     * adds it twice.
     */
    public void selectPaths(ArrayList<String> paths){
        for (String path : paths){
            ImageItem item = findImageByPath(path);
            if (item != null){
                selectedImages.add(item);
            }
        }
        if (selectedImages.size()>0){
            notifyDataSetChanged();
        }
    }

    private ImageItem findImageByPath(String path){
        if (images != null && images.size()>0){
            for (ImageItem item : images){
                if (item.path.equalsIgnoreCase(path)){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A non-empty list is stored by reference; a null or empty list clears the current list in
     * place.
     */
    public void setImages(List<ImageItem> images) {
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws only when the size changes, which also lets cells start loading images once the size
     * leaves zero.
     */
    public void setImageSize(int imageSize) {
        if ( this.imageSize == imageSize)
            return;

        this.imageSize = imageSize;
        layoutParams = new AbsListView.LayoutParams(this.imageSize, this.imageSize);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera tile and type 1 an image; getViewTypeCount must stay 2 to match.
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public int getCount() {
        // For example, 10 images with the camera shown gives 11 cells.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImageAt(i);
    }

    /**
     * With the camera shown, position 0 returns null and position 5 returns images[4].
     */
    public ImageItem getImageAt(int i){
        if (showCamera) {
            if ( i == 0 )
                return null;

            return images.get( i - 1 );
        } else {
            return images.get( i );
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every returned cell, camera or image, has its height forced to a third of the screen width,
     * regardless of imageSize; on a 1080 px screen that is 360 px.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (type == 0) {
            // The camera cell is inflated anew each time and its tag cleared, so if it comes back
            // as a recycled view for an image row, the null tag forces a fresh image layout below.
            view = inflater.inflate(R.layout.list_item_camera, viewGroup, false);
            view.setTag(null);
        } else if (type == 1) {
            ImageViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
                holder = new ImageViewHolder(this, view);
            } else {
                holder = (ImageViewHolder) view.getTag();
                if (holder == null) {
                    view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
                    holder = new ImageViewHolder(this, view);
                }
            }
            if (holder != null) {
                holder.bind(getImageAt(i));
            }
        }
        /** Fixed View Size */
        view.getLayoutParams().height = screenWidth/3;
        return view;
    }
}
