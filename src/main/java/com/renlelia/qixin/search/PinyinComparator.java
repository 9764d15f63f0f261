/*
 * Orders SearchItems by sort key in reverse String order, so "b" comes before "a"; if either key
 * is null the pair counts as equal.
 */
package com.renlelia.qixin.search;

import java.util.Comparator;

class PinyinComparator implements Comparator<Object> {

	@Override
	public int compare(Object obj1, Object obj2) {
		SearchItem item1 = (SearchItem) obj1;
		SearchItem item2 = (SearchItem) obj2;
		return this.comparePinyin(item1, item2);
	}

	public int comparePinyin(SearchItem item1, SearchItem item2) {
		String pinyin1 = item1.getSortKey();
		String pinyin2 = item2.getSortKey();
		if(pinyin1 == null || pinyin2 == null)
			return 0;
		else
		return -pinyin1.compareTo(pinyin2);
	}
}
