/*
 * Scores how well a key fits a string or its separated parts, handing results out from a locked
 * linked pool of up to 50 reusable objects. The caller of match must recycle the result after
 * reading score and matched. totalTimeMs sums time spent in match until reset.
 */
package com.renlelia.qixin.search;

import java.util.Locale;

public class PinyinMatch {
	public static long totalTimeMs = 0;
	static private PinyinMatch sPool;
	private final static Object sPoolLock = new Object();
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 50;
	private PinyinMatch nextPooled;

	float score = -1;
	String matched = null;

	private PinyinMatch() {
	}

	public static PinyinMatch obtain() {
		synchronized (sPoolLock) {
			if (sPool != null) {
				PinyinMatch m = sPool;
				sPool = m.nextPooled;
				m.nextPooled = null;
				sPoolSize--;
				return m;
			}
		}
		return new PinyinMatch();
	}

	public void recycle() {
		reset();
		synchronized (sPoolLock) {
			if (sPoolSize < MAX_POOL_SIZE) {
				nextPooled = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}

	private void reset() {
		score = -1;
		matched = null;
	}

	/**
	 * Scores how closely dst matches src (or each part of src split by
	 * spliter when split is set); lower scores are better.
	 */
	public static PinyinMatch match(String src, String dst, boolean split,
			String spliter) {
		long startTime = System.currentTimeMillis();
		PinyinMatch result = PinyinMatch.obtain();

		src = src.toLowerCase(Locale.ENGLISH);
		dst = dst.toLowerCase(Locale.ENGLISH);
		String[] srcs;
		if (split) {
			srcs = src.split(spliter);
		} else {
			srcs = new String[] { src };
		}
		int dstLength = dst.length();
		float weight = 0, factor = 0;
		for (String s : srcs) {
			if (s.equals(dst)) {
				result.score = 0;
				result.matched = s;
				break;
			}

			weight = 0F;
			int index = s.indexOf(dst);
			// Characters before the hit weigh 10, 100, ... leftward and those after weigh 0.1,
			// 0.01, ...; for example s "abc" and dst "b" give 97*10 + 99*0.1 = 979.9.
			if (index > 0) {
				factor = 1;
				char[] before = s.substring(0, index).toCharArray();// before
				for (int i = before.length - 1; i >= 0; i--) {
					factor = 10 * factor;
					weight = before[i] * factor + weight;
				}
				char[] cs = s.substring(index + dstLength).toCharArray();// after
				factor = 1;
				for (char c : cs) {
					factor = factor / 10F;
					weight = c * factor + weight;
				}
			} else if (index == 0) {
				char[] cs = s.substring(index + dstLength).toCharArray();// after
				factor = 1;
				for (char c : cs) {
					factor = factor / 10F;
					weight = c * factor + weight;
				}
			} else {
				weight = Float.MAX_VALUE;
			}
			// The strict > keeps the earlier part on ties, and a part with no hit still becomes
			// matched if every part misses.
			if (result.score == -1 || result.score > weight) {
				result.score = weight;
				result.matched = s;
			}
		}

		totalTimeMs += System.currentTimeMillis() - startTime;

		return result;
	}

}
