/*
 * Glide bitmap target that decides how a fixed-ratio photo view should size a loaded bitmap,
 * fitting it to width, fitting it to height, or centering it inside, before the bitmap is shown.
 */
package com.renlelia.qixin.ui.chat;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.renlelia.qixin.ui.widget.FixRatioImageView;

class ChatAdapter$49 extends BitmapImageViewTarget
{
  final ChatAdapter adapter;
  final FixRatioImageView photoView;

  ChatAdapter$49(ChatAdapter paramChatAdapter, ImageView paramImageView, FixRatioImageView paramFixRatioImageView)
  {
    super(paramImageView);
    adapter = paramChatAdapter;
    photoView = paramFixRatioImageView;
  }

  @Override
  protected void setResource(Bitmap paramBitmap)
  {
    // Example: an 800x600 bitmap in a 400-wide view takes the width branch, while a 1000x1000
    // square matches neither branch and is shown CENTER_INSIDE.
    if ((paramBitmap.getWidth() > this.photoView.getWidth()) && (paramBitmap.getWidth() > paramBitmap.getHeight()))
      this.adapter.fitImageToWidth(this.photoView, paramBitmap);
    else if ((paramBitmap.getHeight() > this.photoView.getHeight()) && (paramBitmap.getWidth() < paramBitmap.getHeight()))
      this.adapter.fitImageToHeight(this.photoView, paramBitmap);
    else
      this.photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // Called last so the scale choice is already in place when the bitmap is displayed.
    super.setResource(paramBitmap);
  }
}
