/*
 * Orders call-log items by the natural order of their keys; each argument is cast to CallLogItem,
 * and a pair where either key is null compares equal.
 */
package com.renlelia.qixin.ui.fragment;

import com.renlelia.qixin.model.session.message.CallLogItem;

import java.util.Comparator;

class ItemKeyComparator<T> implements Comparator<T> {
    public ItemKeyComparator() {
    }

    @Override
    public int compare(T lhs, T rhs) {
        CallLogItem item1 = (CallLogItem) lhs;
        CallLogItem item2 = (CallLogItem) rhs;
        if (item1.getKey() != null && item2.getKey() != null) {
            return item1.getKey().compareTo(item2.getKey());
        }
        return 0;
    }
}
