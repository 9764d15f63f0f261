/*
 * Holds one popup menu row's text and image views and registers itself as the row's click
 * listener, so a tap runs the matching SubMenuItem's onClick.
 */
package com.renlelia.qixin.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.service.SubMenuItem;
import com.renlelia.xyjt.R;

class PopupItemHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    final RecyclerPopupAdapter adapter;
    TextView textView;
    ImageView imageView;

    public PopupItemHolder(RecyclerPopupAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        textView = (TextView) v.findViewById(R.id.textView);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        v.setOnClickListener(this);
    }

    /**
     * getLayoutPosition indexes adapter.items, so every entry must be a SubMenuItem and the list
     * must match the rows as laid out.
     */
    @Override
    public void onClick(View v) {
        ((SubMenuItem) adapter.items.get(getLayoutPosition())).onClick();
    }
}
