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

	/**
	 * The header id is 1. Its row appears only while special items exist.
	 */
	private void initHeader() {
		// id为1
		headerItem = ServiceSessionItem.createServiceSessionItem(1L, null, null, null, -1, null);

	}

	/**
	 * Layout with S special and G group items: special at 0..S-1, then the header at S when S > 0,
	 * then groups. With S=2 and G=3, 0-1 are special, 2 is the header and 3-5 are groups, for a
	 * count of 6. With S=0 there is no header and groups start at 0.
	 */
	public int getCount() {
		int count = getGroupCount();
		if (hasGroups()) {
			count += getSpecialCount() + 1;
		}
		return count;
	}

	/**
	 * Returns null for a position outside 0..getCount()-1.
	 */
	public CallLogItem getItem(int paramInt) {
		CallLogItem item = null;
		if (isSpecialPosition(paramInt)) {
			item = specialItems.get(toSpecialIndex(paramInt));
		} else if (isHeaderPosition(paramInt)) {
			item = headerItem;
		} else if (isGroupPosition(paramInt)) {
			item = groupItems.get(toGroupIndex(paramInt));
		}
		return item;
	}

	/**
	 * Returns the item's type, not a count; 0 for a position out of range.
	 */
	public int getItemType(int paramInt) {
		int count = 0;
		if (isSpecialPosition(paramInt)) {
			count = specialItems.get(toSpecialIndex(paramInt)).getItemType();
		} else if (isHeaderPosition(paramInt)) {
			count = headerItem.getItemType();
		} else if (isGroupPosition(paramInt)) {
			count = groupItems.get(toGroupIndex(paramInt)).getItemType();
		}
		return count;
	}

	public long getItemId(int paramInt) {
		long id = 0;
		if (isSpecialPosition(paramInt)) {
			id = specialItems.get(toSpecialIndex(paramInt)).getId();
		} else if (isHeaderPosition(paramInt)) {
			id = headerItem.getId();
		} else if (isGroupPosition(paramInt)) {
			id = groupItems.get(toGroupIndex(paramInt)).getId();
		}
		return id;
	}

	public boolean hasGroups() {
		return getSpecialCount() != 0;
	}

	private int toSpecialIndex(int paramInt) {
		return paramInt;
	}

	/**
	 * Example: with S=2, position 3 gives 3-2-1 = 0, the first group.
	 */
	private int toGroupIndex(int paramInt) {
		int index = paramInt - getSpecialCount();
		if (hasGroups()) {
			index--;
		}
		return index;
	}

	public final boolean isSpecialPosition(int paramInt) {
		int tmpIndex = toSpecialIndex(paramInt);
		return (tmpIndex >= 0) && (tmpIndex < getSpecialCount());
	}

	public final boolean isHeaderPosition(int paramInt) {
		return (hasGroups()) && (paramInt == getSpecialCount() - 1 + 1);
	}

	public final boolean isGroupPosition(int paramInt) {
		int index = toGroupIndex(paramInt);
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
	 * Lists are kept as given, not copied, so changes to them move positions. null counts as
	 * empty.
	 */
	public void swapSpecialItems(List<SingleSessionItem> paramList) {
		specialItems = paramList;
	}

	public List<GroupSessionItem> getGroupItems() {
		return groupItems;
	}

	public void swapGroupItems(List<GroupSessionItem> paramList) {
		groupItems = paramList;
	}
}
