/*
 * Adapter for one page of the smiley grid. It takes a slice of the selected group's smiley maps
 * and string resource ids, then for each item inflates or reuses a cell view, shows the matching
 * drawable and attaches a click listener carrying the cell position. GridLayoutListener pushes a
 * measured cell height through setColumnHeight, which rebuilds the shared layout params and
 * refreshes the grid.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SmileyGridAdapter extends BaseAdapter {
    final SmileyPicker picker;

    @SuppressWarnings("rawtypes")
    List<HashMap<String, Integer>> expressions = new ArrayList<>();
    List<Integer> resIds = new ArrayList<>();
    private Context context;

    private AbsListView.LayoutParams itemLayoutParams;

    private int columnHeight = 0;

    @Override
    public Object getItem(int position) {
        return getExpression(position);
    }

    public SmileyGridAdapter(SmileyPicker picker, Context context, int position){
        this.picker = picker;
        this.context = context;

        expressions.clear();
        resIds.clear();

        // Pages hold REAL_SMILEY_COUNT_EACH_PAGE (15) items, so page p covers [15p, 15p+15) and
        // the last page runs to the end of the group. Example: 40 ids over 3 pages give page 2 the
        // range [30, 40). Both lists must be the same length, since the last slice of expressions
        // ends at the string list's size.
        if (position != picker.pageTotal - 1) {
            expressions = picker.smileyGroups.get(picker.selectedGroup).subList(position * SmileyParser.REAL_SMILEY_COUNT_EACH_PAGE,
                    (position + 1) * SmileyParser.REAL_SMILEY_COUNT_EACH_PAGE);
            resIds = picker.smileyStringIds.get(picker.selectedGroup).subList(position * SmileyParser.REAL_SMILEY_COUNT_EACH_PAGE,
                    (position + 1) * SmileyParser.REAL_SMILEY_COUNT_EACH_PAGE);
        } else {
            expressions = picker.smileyGroups.get(picker.selectedGroup).subList(position * SmileyParser.REAL_SMILEY_COUNT_EACH_PAGE,
                    picker.smileyStringIds.get(picker.selectedGroup).size());
            resIds = picker.smileyStringIds.get(picker.selectedGroup).subList(position * SmileyParser.REAL_SMILEY_COUNT_EACH_PAGE,
                    picker.smileyStringIds.get(picker.selectedGroup).size());
        }
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        return expressions.size();
    }
    
    @SuppressWarnings("rawtypes")
    public HashMap<String, Integer> getExpression(int position) {
        return expressions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmileyViewHolder holder;

        if (convertView == null) {
            holder = new SmileyViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.smiley_gridview_item, parent, false);
            convertView.setLayoutParams(itemLayoutParams);

            holder.image = (ImageView)convertView.findViewById(R.id.smiley_img);

            convertView.setTag(R.id.view_holder, holder);
        }else{
            holder = (SmileyViewHolder) convertView.getTag(R.id.view_holder);
        }
        // Resolves the resource id to its text, then uses that text as the key into this item's
        // map to find the drawable id.
        holder.image.setImageResource(expressions.get(position).get(
                context.getResources().getString(resIds.get(position))));
        // A new listener on every bind keeps recycled views pointing at their current position.
        convertView.setOnClickListener(new SmileyClickListener(this, position));

        // Reapplies the params only once a height is known and the view does not already have it.
        if (columnHeight > 0 && convertView.getLayoutParams().height != columnHeight) {
            convertView.setLayoutParams(itemLayoutParams);
        }
        return convertView;
    }

    public void setColumnHeight(int height) {
        // Ignoring unchanged heights stops the refresh from repeating on every layout pass.
        if (height != this.columnHeight) {
            this.columnHeight = height;
            itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.columnHeight);
            notifyDataSetChanged();
        }
    }

}
