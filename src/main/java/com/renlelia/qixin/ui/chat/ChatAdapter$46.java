/*
 * Glide target that chooses how a loaded bitmap is fitted into a FixRatioImageView before the base
 * class displays it. Bitmaps wider than the view and wider than tall go to fitImageToWidth. Those
 * no taller than the view, or at least as wide as tall, are centred inside. The rest, taller than
 * both the view and their own width, go to fitImageToHeight.
 */
package com.renlelia.qixin.ui.chat;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.ui.widget.FixRatioImageView;

class ChatAdapter$46 extends BitmapImageViewTarget {
    final ChatAdapter adapter;
    final FixRatioImageView imageView;

    ChatAdapter$46(ChatAdapter adapter, ImageView view, FixRatioImageView fixRatioImageView) {
        super(view);
        this.adapter = adapter;
        this.imageView = fixRatioImageView;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // If the view has not been laid out yet, its width and height read 0, so any bitmap wider
        // than tall goes to fitImageToWidth.
        JeLog.d(ChatAdapter.TAG, "------btimap w and h: " + resource.getWidth() + "," + resource.getHeight() + "        imageview w and h: " + this.imageView.getWidth() + "," + this.imageView.getHeight());
        // oversized bitmaps are fitted along their longer side
        if (resource.getWidth() > this.imageView.getWidth() && resource.getWidth() > resource.getHeight()) {
            this.adapter.fitImageToWidth(this.imageView, resource);
        } else if (resource.getHeight() <= this.imageView.getHeight() || resource.getWidth() >= resource.getHeight()) {
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            this.adapter.fitImageToHeight(this.imageView, resource);
        }
        // Scaling is decided before this call, so the chosen fit is already in place when the
        // bitmap is shown.
        super.setResource(resource);
    }
}
