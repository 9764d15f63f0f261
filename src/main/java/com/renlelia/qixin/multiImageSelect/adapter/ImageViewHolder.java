/*
 * Holds the views of one grid cell and draws an ImageItem into them, reading showCheckmark,
 * selectedImages, imageSize and context straight from the owning ImageGridAdapter.
 */
package com.renlelia.qixin.multiImageSelect.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.multiImageSelect.model.ImageItem;
import com.renlelia.xyjt.R;

import java.io.File;

class ImageViewHolder {
    final ImageGridAdapter adapter;
    ImageView image;
    ImageView checkmark;

    ImageViewHolder(ImageGridAdapter adapter, View itemView) {
        this.adapter = adapter;
        image = (ImageView) itemView.findViewById(R.id.image);
        checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
        // ImageGridAdapter.getView finds this holder again on recycled views through this tag.
        itemView.setTag(this);
    }

    void bind(final ImageItem imageItem) {
        // A null item, such as the camera position returns, leaves the cell untouched.
        if (imageItem != null){
            if (adapter.showCheckmark) {
                checkmark.setVisibility(View.VISIBLE);
                // Unselected cells get a transparent image rather than being hidden, so the
                // checkmark keeps its space.
                if ( adapter.selectedImages.contains(imageItem) ){
                    checkmark.setImageResource(R.drawable.icon_checkbox_selected);
                } else {
                    checkmark.setImageResource(android.R.color.transparent);
                }
            }else {
                checkmark.setVisibility(View.GONE);
            }
            File imageFile = new File(imageItem.path);
            // No load starts until the adapter has a positive imageSize; after that, each image is
            // center-cropped to a square of that size.
            if (adapter.imageSize > 0) {
                Glide.with(adapter.context)
                        .load(imageFile)
                        .placeholder(R.drawable.default_error)
                        .error(R.drawable.default_error)
                        .override(adapter.imageSize, adapter.imageSize)
                        .centerCrop()
                        .into(image);
            }
        }
    }
}
