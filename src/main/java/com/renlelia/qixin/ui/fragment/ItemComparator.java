/*
 * Orders CallLogItem entries by ascending time, and treats an item with a null time as equal to
 * any other item. Every element must be a CallLogItem, because both arguments are cast.
 */
package com.renlelia.qixin.ui.fragment;

import java.util.Comparator;

import com.renlelia.qixin.model.session.message.CallLogItem;

class ItemComparator<T> implements Comparator<T> {
    public ItemComparator() {}

    @Override
    public int compare(T item, T item1) {
        CallLogItem lastTime = (CallLogItem) item;
        CallLogItem currentTime = (CallLogItem) item1;

        if(lastTime.getTime() != null && currentTime.getTime() != null)
        {
            return lastTime.getTime().compareTo(currentTime.getTime());
        } else
        {
            return 0;
        }
    }
}
