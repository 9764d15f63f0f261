/*
 * Adapter for the row of group tabs: it makes one view per group and shows that group's first
 * smiley as its icon.
 */
package com.renlelia.qixin.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlelia.xyjt.R;

@SuppressWarnings("rawtypes")
class SmileyGroupAdapter extends BaseAdapter {
    final SmileyPicker picker;

    SmileyGroupAdapter(SmileyPicker picker){
        this.picker = picker;
    }

    @Override
    public int getCount() {
        return picker.smileyStringIds.size();
    }

    @Override
    public Object getItem(int position) {
        return picker.smileyGroups.get(position).get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(picker.context).inflate(R.layout.smiley_expression_group, null);

        // Only position 0 gets the selected background, whichever group is currently selected.
        if(0 == position){
            LinearLayout indexView = (LinearLayout) view.findViewById(R.id.expression_group);
            indexView.setBackgroundColor(picker.context.getResources().getColor(R.color.msg_emotebar_item_selected));
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.expression_group_icon);
        // The icon is the group's first drawable, looked up by the text of its first string
        // resource.
        imageView.setImageResource(picker.smileyGroups.get(position).get(0).
                get(picker.context.getResources().getString(picker.smileyStringIds.get(position).get(0))));
        return view;
    }
}
