/*
 * Maps a flat list position onto special items, a fixed header and group items for a list adapter.
 * With S special items and G groups, positions 0 to S-1 are special, S is the header and the
 * groups follow. When S is 0 the header disappears and the groups start at 0. hasGroups tests only
 * the special count, and getCount and toGroupIndex use the same rule, so they stay in step.
 */
package com.renlelia.qixin.model.contactlist;

import android.content.Context;

import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.model.session.message.ServiceSessionItem;
import com.renlelia.qixin.model.session.message.CallLogItem;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.service.aidl.ICoreService;

import java.util.List;

/**
 * MODEL，存储ListView展示的数据
 * 
 */
public class ContactListModel {
	private Context context;
	private ICoreService coreService;
	private List<SingleSessionItem> specialItems;
	private ServiceSessionItem headerItem;
	private List<GroupSessionItem> groupItems;

	public ContactListModel(Context context, ICoreService coreService) {
		this.context = context;
		this.coreService = coreService;

		initHeader();
	}

	private void initHeader() {
		// id为1
		headerItem = ServiceSessionItem.createServiceSessionItem(1L, null, null, null, -1, null);

	}

	/**
	 * Example: 2 special items and 3 groups give 3 + 2 + 1 = 6 rows; with no special items the
	 * count is just the group count.
	 */
	public int getCount() {
		int count = getGroupCount();
		if (hasGroups()) {
			count += getSpecialCount() + 1;
		}
		return count;
	}

	/**
	 * Returns null for a position past the end.
	 */
	public CallLogItem getItem(int position) {
		CallLogItem item = null;
		if (isSpecialPosition(position)) {
			item = specialItems.get(toSpecialIndex(position));
		} else if (isHeaderPosition(position)) {
			item = headerItem;
		} else if (isGroupPosition(position)) {
			item = groupItems.get(toGroupIndex(position));
		}
		return item;
	}

	/**
	 * Returns the item's type; 0 for a position out of range.
	 */
	public int getItemType(int position) {
		int type = 0;
		if (isSpecialPosition(position)) {
			type = specialItems.get(toSpecialIndex(position)).getItemType();
		} else if (isHeaderPosition(position)) {
			type = headerItem.getItemType();
		} else if (isGroupPosition(position)) {
			type = groupItems.get(toGroupIndex(position)).getItemType();
		}
		return type;
	}

	/**
	 * Returns 0 for a position that matches no row.
	 */
	public long getItemId(int position) {
		long id = 0;
		if (isSpecialPosition(position)) {
			id = specialItems.get(toSpecialIndex(position)).getId();
		} else if (isHeaderPosition(position)) {
			id = headerItem.getId();
		} else if (isGroupPosition(position)) {
			id = groupItems.get(toGroupIndex(position)).getId();
		}
		return id;
	}

	public boolean hasGroups() {
		return getSpecialCount() != 0;
	}

	private int toSpecialIndex(int position) {
		return position;
	}

	/**
	 * In the example, position 3 gives 3 - 2 - 1 = 0, the first group; with no special items the
	 * index equals the position.
	 */
	private int toGroupIndex(int position) {
		int index = position - getSpecialCount();
		if (hasGroups()) {
			index--;
		}
		return index;
	}

	public final boolean isSpecialPosition(int position) {
		int index = toSpecialIndex(position);
		return (index >= 0) && (index < getSpecialCount());
	}

	public final boolean isHeaderPosition(int position) {
		// The header sits right after the last special item, at position S.
		return (hasGroups()) && (position == getSpecialCount() - 1 + 1);
	}

	public final boolean isGroupPosition(int position) {
		int index = toGroupIndex(position);
		return ((index >= 0) && (index < getGroupCount()));
	}

	public int getSpecialCount() {
		return specialItems != null ? specialItems.size() : 0;
	}

	public int getGroupCount() {
		return groupItems != null ? groupItems.size() : 0;
	}

	public List<SingleSessionItem> getSpecialItems() {
		return specialItems;
	}

	/**
	 * Stores the list reference as given; null counts as empty.
	 */
	public void swapSpecialItems(List<SingleSessionItem> items) {
		specialItems = items;
	}

	public List<GroupSessionItem> getGroupItems() {
		return groupItems;
	}

	public void swapGroupItems(List<GroupSessionItem> items) {
		groupItems = items;
	}
}
