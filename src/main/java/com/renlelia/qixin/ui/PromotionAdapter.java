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

/**
 * List adapter over the promotions list as passed in; the list is stored, not copied.
 */
class PromotionAdapter extends BaseAdapter {
	final CooperationPlatformActivity activity;
	private List<Promotion> promotions;

	public PromotionAdapter(CooperationPlatformActivity cooperatoinplaformactivity, List list) {
		activity = cooperatoinplaformactivity;
		promotions = list;
	}

	public int getCount() {
		return promotions.size();
	}

	public Object getItem(int i) {
		return promotions.get(i);
	}

	/**
	 * Item ids come from Promotion.hashCode, so promotions with equal hashes share an id.
	 */
	public long getItemId(int i) {
		return (long) ((Promotion) promotions.get(i)).hashCode();
	}

	@SuppressLint({"NewApi"})
    public View getView(int i, View view, ViewGroup viewgroup) {
		Promotion promotion = (Promotion) promotions.get(i);
		PromotionViewHolder promotionviewholder;
		// Only a new row inflates its layout and caches its child views in a holder tag. Recycled
		// rows reuse that tag.
		if (view == null) {
			promotionviewholder = new PromotionViewHolder(this);
			view = activity.getLayoutInflater().inflate(R.layout.promotion_item_layout, null);
			promotionviewholder.icon = (CircleImageView) view.findViewById(R.id.promotion_image);
			promotionviewholder.title = (TextView) view.findViewById(R.id.promotion_text);
			promotionviewholder.actionButton = (ImageButton) view.findViewById(R.id.promotion_button);
			view.setTag(promotionviewholder);
		} else {
			promotionviewholder = (PromotionViewHolder) view.getTag();
		}
		// head_notice is handed to the image loader together with the promotion's icon.
		Drawable drawable = activity.getResources().getDrawable(R.drawable.head_notice);
		GlideImageLoader.loadImage(activity, promotionviewholder.icon, drawable, promotion.getIcon());
		promotionviewholder.title.setText(TextUtils.isEmpty(promotion.getName()) ? "xxxx" : promotion.getName());
		// Listeners are recreated on every bind so that a recycled row acts on its current
		// promotion.
		view.setOnClickListener(new PromotionItemClickListener(this, promotionviewholder));
		promotionviewholder.actionButton.setOnClickListener(new PromotionButtonClickListener(this, promotion));
		return view;
	}
}
