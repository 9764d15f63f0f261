/*
 * Single-chat session row that extends CallLogItem with a title, rank and remark.
 * createSingleSessionItem fixes type at 1.
 */
package com.renlelia.qixin.model.session.message;

public class SingleSessionItem extends CallLogItem{

	private String title;
	private int rank;
	private String remark;

	public SingleSessionItem(long id, String text, int type, String name,
                             String subtitle, String title, int rank, String remark) {
		super(id, text, type, name, subtitle);
		this.rank = rank;
		this.remark = remark;
		this.title = title;
	}

	public static SingleSessionItem createSingleSessionItem(long id, String text,
                                            String name, String subtitle, String title, int rank, String remark){
		// Type 1 here sits beside 2 for service session items and 4 for group session items.
		return new SingleSessionItem(id, text, 1,name,subtitle,title,rank, remark);
	}

	public String getTitle() {
		return title;
	}

	public int getRank() {
		return rank;
	}
	
}
