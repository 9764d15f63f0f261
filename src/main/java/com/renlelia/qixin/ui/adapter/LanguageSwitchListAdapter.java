/*
 * Shows a single-choice list of languages in a RecyclerView and reports the chosen one.
 * replaceItems swaps in a new list, empties the previous one and marks the given language as
 * chosen. Each bound row gets a RowClick holding its position, and a tap runs selectItem, which
 * moves the selected flag, redraws the list and calls the LanguageSelectListener. Selection state
 * lives both in selectedItem and in each entity's selected flag, which the holder reads to show
 * the check mark.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

import java.util.List;
import android.widget.ImageView;
import android.widget.TextView;

public class LanguageSwitchListAdapter extends RecyclerView.Adapter {
    private LanguageSelectListener listener;
    private Context context;
    private List<LanguageEntity> items;
    /**
     * The single chosen entry; selectItem clears the flag on the previous one before setting it
     * here.
     */
    private LanguageEntity selectedItem;
    public LanguageSwitchListAdapter(Context context){
        this.context = context;
    }

    public void setLanguageSwitchListener(LanguageSelectListener listener){
        this.listener = listener;
    }

    public void replaceItems(List<LanguageEntity> list,LanguageEntity language){
        // The old list is cleared after the swap, so any caller still holding it sees it emptied.
        List<LanguageEntity> lastItems = swapItems(list);
        if (lastItems != null) {
            lastItems.clear();
        }
        // 切换当前选定的语种。
        switchLanguage(language);
    }

    private List<LanguageEntity> swapItems(List<LanguageEntity> list){
        List<LanguageEntity> lastItems = null;
        // Passing the current list again changes nothing and returns null, so nothing gets
        // cleared.
        if (list != items) {
            lastItems = items;
            items = list;
            if (list != null) {
                notifyDataSetChanged();
            }
        }
        return lastItems;

    }
    private void switchLanguage(LanguageEntity entity) {
        // Relies on LanguageEntity equality and needs items to be non-null. A language not in the
        // list only logs an error and leaves the old selection in place.
        int position = items.indexOf(entity);
        if (position != -1) {
            selectItem(position);
        } else {
            LogWrapper.error(LanguageSwitchListAdapter.class.getSimpleName(), "#switchLanguage: Switch language fail!");
        }
    }

    final void selectItem(int position) {
        // 由于采用单选模式，所以只需要保持最新的选定的语种就行。
        LanguageEntity lastSelectedItem = selectedItem;
        if (lastSelectedItem != null) {
            lastSelectedItem.setSelected(false);
        }
        // setSelected returns the entity, so it is flagged and stored in one step.
        selectedItem = getItem(position).setSelected(true);
        // Tapping the row that is already chosen clears and resets its flag but triggers neither a
        // redraw nor the listener.
        if (selectedItem != null && !selectedItem.equals(lastSelectedItem)) {
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLanguageSelected(selectedItem);
            }
        }
    }

    public LanguageViewHolder createLanguageViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewUtils.inflate(parent.getContext(), R.layout.gzb_list_item_language, parent, false);
        return  new LanguageViewHolder(itemView);
    }

    /**
     * Both the row view's listener and the holder's stored one are dropped, so a recycled holder
     * cannot fire a RowClick for its old position.
     */
    public void recycleViewHolder(LanguageViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clearClickListener();
        holder.setClickListener(null);
    }

    public void bindLanguageViewHolder(LanguageViewHolder holder, final int position){

        LanguageEntity item = items.get(position);
        // The position is fixed when the row is bound; a rebind after the data changes replaces
        // the listener with one for the new position.
        View.OnClickListener clickListener = new RowClick(this, position);
        holder.setClickListener(clickListener);
        holder.bindItem(item,position);
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((LanguageViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLanguageViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLanguageViewHolder((LanguageViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {

        // Returns 0 before replaceItems has supplied a list.
        return items != null ? items.size() : 0;
    }

    public LanguageEntity getItem(int position){
        return items != null ? items.get(position) : null;
    }


    static class RowClick
        implements View.OnClickListener {

        RowClick(final LanguageSwitchListAdapter adapter, final int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            adapter.selectItem(position);
        }

        final LanguageSwitchListAdapter adapter;
        final int position;
    }

    public static class LanguageViewHolder<L extends LanguageEntity> extends RecyclerView.ViewHolder {
        protected Context context;
        protected ImageView iconView;
        protected TextView titleView;
        protected ImageView checkView;
        private View.OnClickListener clickListener;
        public LanguageViewHolder(View itemView) {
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

        /**
         * The click listener is attached here rather than in setClickListener, so it must be set
         * before bindItem, as bindLanguageViewHolder does.
         */
        public void bindItem(L item,int position){
            iconView.setImageDrawable(item.getIcon());
            titleView.setText(item.getDescription());
            // Resource 0 clears the image, so only the selected row shows a check mark.
            checkView.setImageResource(item.isSelected() ? R.drawable.gzb_icon_language_select : 0);
            itemView.setOnClickListener(clickListener);
        }
    }
}
