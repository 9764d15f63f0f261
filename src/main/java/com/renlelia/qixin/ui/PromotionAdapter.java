/*
 * Feeds a list of Promotion items to a list view on CooperationPlatformActivity, one row per item.
 * Row views are reused through a PromotionViewHolder stored in each view's tag. Each bound row
 * shows the promotion's icon, with head_notice as the placeholder, and its name. It also gets
 * fresh click listeners: the action button opens the promotion URL, and a tap on the row forwards
 * to that button.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelia.qixin.service.Promotion;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.List;

class PromotionAdapter extends BaseAdapter {
	final CooperationPlatformActivity activity;
	private List<Promotion> promotions;

	/**
	 * The list is kept by reference, so changes made to it later show up in getCount and getView.
	 */
	public PromotionAdapter(CooperationPlatformActivity activity, List list) {
		this.activity = activity;
		promotions = list;
	}

	public int getCount() {
		return promotions.size();
	}

	public Object getItem(int position) {
		return promotions.get(position);
	}

	public long getItemId(int position) {
		return promotions.get(position).hashCode();
	}

	@SuppressLint({"NewApi"})
    public View getView(int position, View view, ViewGroup parent) {
		Promotion promotion = promotions.get(position);
		PromotionViewHolder holder;
		// A null view means there is no row to recycle, so one is inflated and its child views are
		// cached in a holder. Otherwise the holder comes back from the tag.
		if (view == null) {
			holder = new PromotionViewHolder(this);
			view = activity.getLayoutInflater().inflate(R.layout.promotion_item_layout, null);
			holder.icon = (CircleImageView) view.findViewById(R.id.promotion_image);
			holder.title = (TextView) view.findViewById(R.id.promotion_text);
			holder.actionButton = (ImageButton) view.findViewById(R.id.promotion_button);
			view.setTag(holder);
		} else {
			holder = (PromotionViewHolder) view.getTag();
		}
		Drawable drawable = activity.getResources().getDrawable(R.drawable.head_notice);
		GlideImageLoader.loadImage(activity, holder.icon, drawable, promotion.getIcon());
		// A name that is null or empty shows the fixed text xxxx instead.
		holder.title.setText(TextUtils.isEmpty(promotion.getName()) ? "xxxx" : promotion.getName());
		// Listeners are set on every bind, replacing those from the row's earlier position, so a
		// recycled row always acts on its current promotion.
		view.setOnClickListener(new PromotionItemClickListener(this, holder));
		holder.actionButton.setOnClickListener(new PromotionButtonClickListener(this, promotion));
		return view;
	}
}
