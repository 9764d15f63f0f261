/*
 * Orders SearchItems by ascending score, so the lowest PinyinMatch weight comes first; equal
 * scores and NaN compare as 0.
 */
package com.renlelia.qixin.search;

import java.util.Comparator;

class ScoreComparator implements Comparator<Object> {

	@Override
	public int compare(Object obj1, Object obj2) {
		SearchItem item1 = (SearchItem) obj1;
		SearchItem item2 = (SearchItem) obj2;
		return this.compareScore(item1, item2);
	}

	public int compareScore(SearchItem item1, SearchItem item2) {
		float score1 = item1.getScore();
		float score2 = item2.getScore();
		return score1 > score2 ? 1 : ((score1 < score2) ? -1 : 0);
	}
}
