package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

/**
 * Uses the framework ids icon, title and checkbox, so gzb_list_item_language must declare them.
 * The click listener reaches itemView only in bindItem, so setClickListener has to be called
 * first.
 */
public class LanguageSwitchListAdapter$LanguageViewHolder<L extends LanguageEntity> extends RecyclerView.ViewHolder {
    protected Context context;
    protected ImageView iconView;
    protected TextView titleView;
    protected ImageView checkView;
    private View.OnClickListener clickListener;
    public LanguageSwitchListAdapter$LanguageViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iconView = (ImageView) ViewUtils.findView(itemView, android.R.id.icon);
        titleView = (TextView) ViewUtils.findView(itemView, android.R.id.title);
        checkView = (ImageView) ViewUtils.findView(itemView, android.R.id.checkbox);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void clearClickListener(){
        itemView.setOnClickListener(null);
    }

    public void bindItem(L item,int position){
        iconView.setImageDrawable(item.getIcon());
        titleView.setText(item.getDescription());
        // Resource 0 clears the check image for rows that are not selected.
        checkView.setImageResource(item.isSelected() ? R.drawable.gzb_icon_language_select : 0);
        itemView.setOnClickListener(clickListener);
    }
}
