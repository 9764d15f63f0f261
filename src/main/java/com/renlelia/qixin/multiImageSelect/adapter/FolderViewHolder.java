/*
 * Caches the views of one folder row and fills them from an ImageFolder, loading the cover with
 * Glide center-cropped to a square of the adapter's coverSize.
 */
package com.renlelia.qixin.multiImageSelect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.multiImageSelect.model.ImageFolder;
import com.renlelia.xyjt.R;

import java.io.File;

class FolderViewHolder {
    final FolderAdapter adapter;
    ImageView coverImage;
    TextView nameText;
    TextView sizeText;
    ImageView indicator;

    FolderViewHolder(FolderAdapter adapter, View itemView) {
        this.adapter = adapter;
        coverImage = (ImageView) itemView.findViewById(R.id.cover);
        nameText = (TextView) itemView.findViewById(R.id.name);
        sizeText = (TextView) itemView.findViewById(R.id.size);
        indicator = (ImageView) itemView.findViewById(R.id.indicator);
        // FolderAdapter.getView relies on this tag to reuse the holder.
        itemView.setTag(this);
    }

    /**
     * folder and folder.cover must be non-null; the count text is the image count followed by a
     * fixed suffix.
     */
    void bind(ImageFolder folder) {
        nameText.setText(folder.name);
        sizeText.setText(folder.images.size() + "张");
        Glide.with(adapter.context)
                .load(new File(folder.cover.path))
                .placeholder(R.drawable.default_error)
                .error(R.drawable.default_error)
                .override(adapter.coverSize, adapter.coverSize)
                .centerCrop()
                .into(coverImage);
    }
}
