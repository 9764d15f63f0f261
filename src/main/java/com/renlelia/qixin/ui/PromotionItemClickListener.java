/*
 * Makes a tap on a promotion row act like a tap on that row's action button. It uses callOnClick
 * when VersionUtils reports support and performClick otherwise.
 */
package com.renlelia.qixin.ui;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

class PromotionItemClickListener implements android.view.View.OnClickListener {
    final PromotionAdapter adapter;
    final PromotionViewHolder holder;

    PromotionItemClickListener(PromotionAdapter adapter, PromotionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        if (VersionUtils.supportsCallOnClick())
            holder.actionButton.callOnClick();
        else
            holder.actionButton.performClick();
    }
}
