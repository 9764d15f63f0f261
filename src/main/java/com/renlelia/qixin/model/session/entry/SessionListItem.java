/*
 * Base for session list rows; it holds an id, a type code chosen by each subclass factory, and
 * text.
 */
package com.renlelia.qixin.model.session.entry;

public abstract class SessionListItem {
	private long id;
	private int type;
	private String text;

	protected SessionListItem(long id, int type,String text){
		this.id = id;
		this.type = type;
		this.text = text;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * String.valueOf turns a null text into the string "null" rather than returning null.
	 */
	public String getText(){
		return String.valueOf(text);
	}
}
