package com.renlelia.qixin.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.session.entry.SessionListItem;

/**
 * Base row holder. It routes item-view clicks to an optional listener; subclasses do the binding
 * and release.
 */
public abstract class MultipleContactRecylerAdapter$BaseContactViewHolder<CONTACT_MAN extends SessionListItem> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnTreeItemSelectListener clickListener;

    protected MultipleContactRecylerAdapter$BaseContactViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View v) {
        if (clickListener != null) {
            // v is the item view, so its parent is the list. The adapter position is passed as
            // both the index and the id.
            clickListener.onItemSelect((ViewGroup) v.getParent(), v, getAdapterPosition(),getAdapterPosition());
        }
    }

    /**
     * A null listener also detaches this holder from the item view's clicks.
     */
    public final void setClickListener(OnTreeItemSelectListener l) {
        if (l != null) {
            this.itemView.setOnClickListener(this);
        } else {
            this.itemView.setOnClickListener(null);
        }
        this.clickListener = l;
    }

    public abstract void bind(CONTACT_MAN contact, int positon);

    public abstract void recycle();

    /**
     * Maps view type to holder: 8 label, 1 simple, 2 tenement, 16 public account, 4 friend. Any
     * other value throws.
     */
    public final static MultipleContactRecylerAdapter$BaseContactViewHolder createViewHolder(ViewGroup parent, int layout_idx) {
        MultipleContactRecylerAdapter$BaseContactViewHolder holder = null;
        // each item view type maps to its own holder
        switch (layout_idx) {
            case 8:
                holder = MultipleContactRecylerAdapter$LabelContactViewHolder.create(parent);
                break;
            case 1:
                holder = MultipleContactRecylerAdapter$SimpleContactViewHolder.create(parent);
                break;
            case 2:
                holder = MultipleContactRecylerAdapter$TenementContactViewHolder.create(parent);
                break;
            case 16:
                holder = MultipleContactRecylerAdapter$PublicAccountContactViewHolder.create(parent);
                break;
            case 4:
                holder = MultipleContactRecylerAdapter$FriendContactViewHolder.create(parent);
                break;
            default:
                throw new IllegalArgumentException("no BaseContactMan.TYPE_***  == " + layout_idx);
        }
        return holder;
    }
}
