/*
 * Holds one search result: type code, display name, jid, score, highlight and optional sort key,
 * note and pinyin fields, filled by searchers and read by comparators.
 */
package com.renlelia.qixin.search;

public class SearchItem {
	
	private int type;
	private String name;
	/**
	 * Stays -1 until set; ScoreComparator sorts lower scores first, and PinyinMatch gives 0 for an
	 * exact match.
	 */
	private float score = -1f;
	private String highlight;
	private String jid;
	/**
	 * Null unless set, and PinyinComparator treats a null key as equal to anything.
	 */
	private String sortKey;
	private String note = "";
	
	private String pinyin = "";
	private String shortPinyin = "";
	
	public SearchItem(int type, String name, String jid) {
		this.type = type;
		this.name = name;
		this.jid = jid;
	}
	
	public SearchItem(int type, String name, String jid, String note) {
		this.type = type;
		this.name = name;
		this.jid = jid;
		this.note = note;
	}

	public SearchItem(int type, String name, float score,String highlight, String jid) {
		this.type = type;
		this.name = name;
		this.score = score;
		this.highlight = highlight;
		this.jid = jid;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}
	
	public String getJid() {
		return jid;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getNote()
	{
		return note;
	}
	
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getShortPinyin() {
		return shortPinyin;
	}

	public void setShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}
	
	
}
