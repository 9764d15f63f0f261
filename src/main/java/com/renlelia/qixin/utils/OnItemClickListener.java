package com.renlelia.qixin.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {

    /**
     * RecyclerView项被单击的回调函数，层级结构为：RecyclerView(列表视图)-->
     * ViewGroup(列表项目)-->View(列表项中的具体视图)
     *
     * @param parent   列表视图，即RecyclerView
     * @param view     列表中每一项，即ViewGroup
     * @param position 列表项的下标
     * @param id       不重要
     */
    void onItemClick(RecyclerView parent, View view, int position, long id);
}
