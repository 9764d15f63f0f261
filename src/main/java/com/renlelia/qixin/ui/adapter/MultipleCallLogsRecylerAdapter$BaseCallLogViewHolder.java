package com.renlelia.qixin.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.session.message.CallLogItem;

/**
 * Base for every row type. A subclass binds one item and must undo its click wiring in unbind.
 * Bridge methods cast the item, so it must match the subclass type argument.
 */
public abstract class MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder<CALL_LOG extends CallLogItem>
        extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnTreeItemClickListener itemClickListener;

    protected MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void onClick(View view) {
        if (itemClickListener != null) {
            // The adapter position is passed as both position and id. It can be
            // RecyclerView.NO_POSITION (-1) while a row is being removed.
            itemClickListener.onItemClick((ViewGroup) view.getParent(),
                    view, getAdapterPosition(), getAdapterPosition());
        }
    }

    public final void setItemClickListener(OnTreeItemClickListener listener) {
        // The holder registers itself only when there is a listener, so a row without one gets no
        // click handler.
        if (listener != null) {
            itemView.setOnClickListener(this);
        } else {
            itemView.setOnClickListener(null);
        }
        this.itemClickListener = listener;
    }

    public static final MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder createForType(ViewGroup parent, int type) {
        MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder holder;
        // Codes must match the data source item types: 1 conference, 2 divider, 4 call history. A
        // mismatched item class fails with ClassCastException inside bind.
        switch (type) {
            case 1:
                holder = MultipleCallLogsRecylerAdapter$ConfListViewHolder.create(parent);
                break;
            case 2:
                holder = MultipleCallLogsRecylerAdapter$DividerViewHolder.create(parent);
                break;
            case 4:
                holder = MultipleCallLogsRecylerAdapter$CallHistoryViewHolder.create(parent);
                break;
            default:
                throw new IllegalArgumentException("no BaseContactMan.TYPE_***  == " + type);

        }
        return holder;
    }

    public abstract void bind(CALL_LOG callLog, int position);

    public abstract void unbind();
}
