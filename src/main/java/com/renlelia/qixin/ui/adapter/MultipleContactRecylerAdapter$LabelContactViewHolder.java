package com.renlelia.qixin.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.model.session.entry.HeaderListItem;
import com.renlelia.xyjt.R;

 /**
  * Header row that shows only text. No click listener is set and no image is loaded, so recycle
  * has nothing to release.
  */
 public  class MultipleContactRecylerAdapter$LabelContactViewHolder extends MultipleContactRecylerAdapter$BaseContactViewHolder<HeaderListItem>{

    public TextView nameView;

    protected MultipleContactRecylerAdapter$LabelContactViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
    }

    public static MultipleContactRecylerAdapter$LabelContactViewHolder create(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item_muti_label, parent, false);
        return new MultipleContactRecylerAdapter$LabelContactViewHolder(view);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void bind(HeaderListItem item, int position) {
        nameView.setText(item.getText());
    }

}
