package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.xyjt.R;

import java.util.List;

/**
 * A bottom sheet listing menu rows (ValueHolder items: separators, text, remarkable text, title
 * text) in a RecyclerView. A tap on a text row reports its position in the list to the adapter's
 * IndexChangeListener; the caller closes the sheet itself. Checked text rows are headers and take
 * no taps.
 */
public class JeRecyclerBottomSheetDialog extends BottomSheetDialog {

    /**
     * Set from createContentView, which runs inside the super constructor, so it has no
     * initializer.
     */
    private RecyclerView recyclerView;

    public JeRecyclerBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setBackgroundColor(0xFFFFFFFF);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return recyclerView;
    }

    public void setAdapter(BottomSheetAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Makes one holder per row type through BottomSheetItemFactory; the row type is the item's
     * value.
     */
    public static class BottomSheetAdapter<T extends ValueHolder> extends RecyclerView.Adapter<BaseViewHolder<T>> {
        private final Context context;
        private final List<T> items;
        private final IndexChangeListener listener;

        public BottomSheetAdapter(Context context, List<T> items, IndexChangeListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getValue();
        }

        @Override
        public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
            return BottomSheetItemFactory.createViewHolder(parent, viewType, listener);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * A row holder. With a listener set, a tap reports the row's position.
     */
    public static class BaseViewHolder<T extends ValueHolder> extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected IndexChangeListener listener;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void setListener(IndexChangeListener listener) {
            this.listener = listener;
            itemView.setOnClickListener(listener == null ? null : this);
        }

        public void bind(T item) {
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onIndexChanged(position);
            }
        }

        /** The label of a text item: its own text, else its string resource (the item id). */
        static CharSequence labelOf(View view, TextItem item) {
            if (item.getLabel() != null) {
                return item.getLabel();
            }
            return view.getContext().getString(item.getItemId());
        }

        /** Header rows (checked items) take no taps. */
        void applyChecked(TextItem item) {
            itemView.setClickable(!item.isChecked() && listener != null);
            itemView.setOnClickListener(item.isChecked() || listener == null ? null : this);
        }
    }

    public static class SeparateViewHolder extends BaseViewHolder<ValueHolder> {
        public SeparateViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class WideSeparateViewHolder extends BaseViewHolder<ValueHolder> {
        public WideSeparateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A text row: the label in the item's colour (labelRes is a colour resource). A checked item is
     * a smaller header.
     */
    public static class TextViewHolder extends BaseViewHolder<ValueHolder> {
        private final TextView textView;

        public TextViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }

        @Override
        public void bind(ValueHolder holder) {
            TextItem item = (TextItem) holder;
            textView.setText(labelOf(textView, item));
            textView.setTextColor(textView.getResources().getColor(item.getLabelRes()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.isChecked() ? 14 : 17);
            applyChecked(item);
        }
    }

    /**
     * An icon, a label and a remark line below it.
     */
    public static class RemarkableTextViewHolder extends BaseViewHolder<ValueHolder> {
        private final ImageView iconView;
        private final TextView labelView;
        private final TextView remarkView;

        public RemarkableTextViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.bottom_sheet_icon);
            labelView = (TextView) itemView.findViewById(R.id.bottom_sheet_label);
            remarkView = (TextView) itemView.findViewById(R.id.bottom_sheet_remark);
        }

        @Override
        public void bind(ValueHolder holder) {
            RemarkableTextItem item = (RemarkableTextItem) holder;
            labelView.setText(labelOf(labelView, item));
            labelView.setTextColor(labelView.getResources().getColor(item.getLabelRes()));
            if (item.getIcon() != 0) {
                iconView.setImageResource(item.getIcon());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (item.getRemark() != -1) {
                remarkView.setText(item.getRemark());
                remarkView.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.GONE);
            }
            applyChecked(item);
        }
    }

    /**
     * A label with a small line (the badge string) under it.
     */
    public static class TitleTextViewHolder extends BaseViewHolder<ValueHolder> {
        private final TextView labelView;
        private final TextView badgeView;

        public TitleTextViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.bottom_sheet_label);
            badgeView = (TextView) itemView.findViewById(R.id.bottom_sheet_badge);
        }

        @Override
        public void bind(ValueHolder holder) {
            TitleTextItem item = (TitleTextItem) holder;
            labelView.setText(labelOf(labelView, item));
            labelView.setTextColor(labelView.getResources().getColor(item.getLabelRes()));
            if (item.getBadge() != -1) {
                badgeView.setText(item.getBadge());
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            applyChecked(item);
        }
    }
}
