/*
 * Holds a session's row id, kind, participant, pinned and muted flags, priority and count, all of
 * them set once in the constructor. Only pinned and muted have getters.
 */
package com.renlelia.qixin.model.session.basic;

public class SessionRecord {
	private long rowId;
	private int kind;
	private String participant;
	private boolean pinned;
	private boolean muted;
	private int priority;
	private int count;

	protected SessionRecord(long id, int kind, String participant, boolean pinned, boolean muted, int priority, int count) {
		this.rowId = id;
		this.kind = kind;
		this.participant = participant;
		this.pinned = pinned;
		this.muted = muted;
		this.priority = priority;
		this.count = count;
	}
	
	/**
	 * Factory for the default kind: it always passes 0 as kind.
	 */
	public static SessionRecord createRecord(long id,String participant, boolean pinned, boolean muted, int priority, int count){
		return new SessionRecord(id, 0, participant, pinned, muted, priority, count);
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isMuted() {
		return muted;
	}


}
