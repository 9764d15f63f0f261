/*
 * Opens WebViewActivity for one promotion, started from the adapter's activity. The intent carries
 * the promotion's URL under url and the string yes under showTitle. The promotion is fixed when
 * getView builds the listener.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.view.View;

import com.renlelia.qixin.service.Promotion;

class PromotionButtonClickListener implements android.view.View.OnClickListener {
    final PromotionAdapter adapter;
    final Promotion promotion;

    PromotionButtonClickListener(PromotionAdapter adapter, Promotion promotion) {
        this.adapter = adapter;
        this.promotion = promotion;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, WebViewActivity.class);
        intent.putExtra("url", promotion.getUrl());
        intent.putExtra("showTitle", "yes");
        adapter.activity.startActivity(intent);
    }
}
