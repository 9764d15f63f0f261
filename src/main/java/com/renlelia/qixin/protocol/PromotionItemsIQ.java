/*
 * Requests a page of promotion items by sending its start index and maximum count; the item list,
 * empty at first, receives the returned promotions.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class PromotionItemsIQ extends IQ {

	private int startIndex;
	private int maxNumber;
	private int promotionType;
	private List<Promotion> items = new ArrayList<Promotion>();

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	public void setPromotionType(int promotionType) {
		this.promotionType = promotionType;
	}

	public List<Promotion> getItems() {
		return items;
	}

	public void setItems(List<Promotion> items) {
		this.items = items;
	}

	@Override
	public String getChildElementXML() {
		// For example, startIndex 0 and maxNumber 20 give
		// <startIndex>0</startIndex><maxNumber>20</maxNumber> inside getPromotionItems, with the
		// namespace in single quotes.
		return "<jeExtension xmlns='je:eim:promotionPlatform'><getPromotionItems><startIndex>"
				+ this.getStartIndex()
				+ "</startIndex>"
				+ "<maxNumber>"
				+ this.getMaxNumber() + "</maxNumber>" + "</getPromotionItems></jeExtension>";
	}
}
