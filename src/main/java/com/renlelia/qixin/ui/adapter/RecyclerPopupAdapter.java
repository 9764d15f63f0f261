/*
 * Fills a popup list from an in-memory list of SubMenuItem, showing each item's name and an icon.
 * The icon comes from a local resource when the item has one. Otherwise it is loaded from a URL
 * that is rebased onto the current server domain and wrapped with the stored download token, and
 * it is cleared when the item has neither. setItems only replaces the list reference; the
 * RecyclerView still has to be notified of the change.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.model.GlideUrl;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.SubMenuItem;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;

public class RecyclerPopupAdapter extends RecyclerView.Adapter {

    ArrayList<SubMenuItem> items;
    private Context context;

    public RecyclerPopupAdapter(ArrayList<SubMenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }


    public void setItems(ArrayList<SubMenuItem> items) {
        this.items = items;
    }

    @Override
    public PopupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_popup_item, parent, false);
        // The holder receives this adapter as well as the inflated view.
        return new PopupItemHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((PopupItemHolder) holder, position);
    }

    public void bindItemView(final PopupItemHolder viewHolder, int position) {

        SubMenuItem item = items.get(position);
        viewHolder.textView.setText(item.getName());

        int iconResId = item.getIconResId();
        // -1 marks an item that has no bundled icon, so its remote icon URL is tried next.
        if (-1 != iconResId) {
            viewHolder.imageView.setImageResource(iconResId);
        } else {
            String icon = item.getIcon();

            if (!TextUtils.isEmpty(icon)) {
                String url = JeApplication.serverAddr.replaceUrlDomain(icon);
                GlideUrl glideUrlWithToken = new GlideUrlWithToken(url, PreferenceStore.getDownloadToken(context));
                Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.icon_add_attandance_selector);
                // The selector drawable is the default image while the circular icon loads. The
                // loader gets the URL string from the token-wrapped GlideUrl.
                GlideImageLoader.loadCircleImage(context, viewHolder.imageView, defaultDrawable, glideUrlWithToken.toStringUrl());
            } else {
                // Clearing the image stops a recycled holder from showing the icon of the item it
                // held before.
                viewHolder.imageView.setImageDrawable(null);
            }

        }
        // A fresh listener replaces the old one on every bind. It only forwards the tap to the
        // holder, so a tap on the icon is handled the same way as the holder's own click.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.onClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
