/*
 * Maps list positions to sections from per-section item counts, storing each section's first
 * position as a running sum.
 */
package com.renlelia.qixin.ui.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

public class SectionedIndexer implements SectionIndexer {
	private final String[] sections;
	private final int[] sectionOffsets;

	/**
	 * Example: counts {3, 5, 2} give offsets {0, 3, 8}. The caller's sections array is edited in
	 * place, nulls becoming empty strings and the rest trimmed.
	 */
	public SectionedIndexer(String[] sections, int[] counts) {
		if (sections == null || counts == null) {
			throw new NullPointerException();
		}

		if (sections.length != counts.length) {
			throw new IllegalArgumentException("The sections and counts "
					+ "arrays must have the same length");
		}

		this.sections = sections;
		this.sectionOffsets = new int[counts.length];

		int offset = 0;
		for (int i = 0; i < counts.length; i++) {
			if (this.sections[i] == null) {
				this.sections[i] = "";
			} else {
				this.sections[i] = this.sections[i].trim();
			}

			this.sectionOffsets[i] = offset;
			offset += counts[i];
		}
	}

	@Override
	public Object[] getSections() {
		return this.sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || this.sectionOffsets.length == 0) {
			return -1;
		}

		// A section past the end falls back to the first section's offset.
		if (section > this.sectionOffsets.length - 1) {
			return this.sectionOffsets[0];
		}
		return this.sectionOffsets[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0) {
			return -1;
		}

		int index = Arrays.binarySearch(this.sectionOffsets, position);
		// A miss returns -(insertion point) - 1, so -index - 2 is the section before that point:
		// with offsets {0, 3, 8}, position 4 gives -3 and then 1.
		return index >= 0 ? index : -index - 2;
	}
}
