/*
 * Builds bottom-sheet menu items and the view holders that display them. Each item class passes a
 * numeric type code to ValueHolder: 1 for a separator, 2 for a wide separator, 4 for text, 8 for
 * remarkable text and 16 for title text. createViewHolder switches on that same code to inflate a
 * layout and wrap it in the matching holder from JeRecyclerBottomSheetDialog. Only the three
 * text-based holders receive the IndexChangeListener; separators get none. A new item kind needs a
 * new code, a constructor that passes it and a matching switch case here.
 */
package com.renlelia.qixin.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.BaseViewHolder;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.RemarkableTextViewHolder;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.SeparateViewHolder;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.TextViewHolder;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.TitleTextViewHolder;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog.WideSeparateViewHolder;
import com.renlelia.xyjt.R;

/**
 * A factory to help to construct the bottom sheet menu items.
 */
public class BottomSheetItemFactory {
    public static SeparateItem createSeparateItem() {
        return new SeparateItem();
    }

    public static WideSeparateItem createWideSeparateItem() {
        return new WideSeparateItem();
    }

    public static TextItem createTextItem(int id, int labelRes) {
        return new TextItem(id, labelRes);
    }

    /**
     * The item is identified by its int id; the checked flag is stored on the TextItem for its
     * holder to read.
     */
    public static TextItem createCheckableItem(int id, int labelRes, boolean checked) {
        return new TextItem(id, labelRes, checked);
    }

    /**
     * The item is identified by a label string rather than an id, so its itemId stays at -1.
     */
    public static TextItem createCheckableLabelItem(String label, int labelRes, boolean checked) {
        return new TextItem(label, labelRes, checked);
    }

    public static RemarkableTextItem createRemarkableTextItem(int id, int labelRes, int remark, int icon) {
        return new RemarkableTextItem(id, labelRes, remark, icon);
    }

    public static TitleTextItem createTitleTextItem(int id, int labelRes, int badge) {
        return new TitleTextItem(id, labelRes, badge);
    }

    /**
     * viewType must be one of the codes the item constructors pass (1, 2, 4, 8 or 16). The raw
     * BaseViewHolder is returned through an unchecked conversion to the generic type.
     */
    public static <MenuItem extends ValueHolder>BaseViewHolder<MenuItem> createViewHolder(ViewGroup parent, int viewType,
                                                                                          IndexChangeListener indexChangeListener) {
        BaseViewHolder holder;
        View itemView;
        switch (viewType) {
            case 1:
                // attachToRoot is false because the RecyclerView adds the item view to the parent
                // itself.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sheet_separate, parent, false);
                holder = new SeparateViewHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wide_separate, parent, false);
                holder = new WideSeparateViewHolder(itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
                // The cast requires the root of bottom_sheet_item to be a TextView; any other root
                // throws ClassCastException.
                holder = new TextViewHolder((TextView) itemView);
                holder.setListener(indexChangeListener);
                break;
            case 8:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_icon_item, parent, false);
                holder = new RemarkableTextViewHolder(itemView);
                holder.setListener(indexChangeListener);
                break;
            case 16:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_title_item, parent, false);
                holder = new TitleTextViewHolder(itemView);
                holder.setListener(indexChangeListener);
                break;
            default:
                // Any code outside the five cases, such as 3, ends here.
                throw new IllegalArgumentException("No such menu type");
        }

        return holder;
    }

}
