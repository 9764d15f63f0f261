/*
 * Adds item click and long-click handling to a RecyclerView, with one instance per view kept as a
 * view tag under R.id.gzb_item_click_support. attachTo reuses that tag or builds a new instance.
 * The constructor of a new instance adds an ItemClickTouchListener to the view. That touch
 * listener reads the package-private listener fields when each event happens, so a listener set
 * after attaching still works from the next touch on.
 */
package com.renlelia.qixin.utils;

import android.support.v7.widget.RecyclerView;

import com.renlelia.xyjt.R;

public class ItemClickSupport {
    /**
     * 获取ItemClickSupport对象
     *
     * @param view 列表视图对象
     * @return ItemClickSupport对象
     */
    public static ItemClickSupport getFrom(RecyclerView view) {
        // A null view gives null here rather than throwing.
        if (view == null) {
            return null;
        }
        return (ItemClickSupport) view.getTag(R.id.gzb_item_click_support);
    }

    /**
     * 设置列表视图中Item被单机时的处理程序
     *
     * @param listener 事件处理程序
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 将ItemClickSupport附加到列表视图上
     *
     * @param view 列表对象
     * @return 列表对象
     */
    public static ItemClickSupport attachTo(RecyclerView view) {
        // 获取已经存在的ItemClickSupport对象
        ItemClickSupport support = getFrom(view);
        // 不存在，创建新的实例
        if (support == null) {
            support = new ItemClickSupport(view);
            // Storing the instance as a tag is what stops a second attachTo call on the same view
            // from adding another touch listener.
            view.setTag(R.id.gzb_item_click_support, support);
        }
        return support;
    }

    /**
     * 构造函数，初始化ItemClickSupport，并增加触摸监听器ItemClickTouchListener
     *
     * @param recyclerView 列表对象
     */
    private ItemClickSupport(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.touchListener = new ItemClickTouchListener(this, recyclerView);
        recyclerView.addOnItemTouchListener(touchListener);
    }

    /**
     * 列表视图
     */
    private final RecyclerView recyclerView;
    /**
     * 事件触摸处理程序
     */
    private final ItemClickTouchListener touchListener;
    /**
     * 列表项的单击时间处理程序
     */
    OnItemClickListener itemClickListener;
    /**
     * 列表项的长按事件处理程序
     */
    OnItemLongClickListener itemLongClickListener;
}
