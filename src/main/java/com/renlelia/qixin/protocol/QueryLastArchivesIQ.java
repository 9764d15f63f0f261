package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

/**
 * Builds a queryLastArchives request for the latest archived records, optionally for a single peer
 * given through setWith.
 */
public class QueryLastArchivesIQ extends IQ {

	/**
	 * Defaults: start at index 0, ask for 20 records, include both directions, and return
	 * processed records as well.
	 */
	public QueryLastArchivesIQ() {
		with = null;
		lastIndex = 0;
		maxNumber = 20;
		inOrOutBound = "both";
		onlyUnProcessed = false;
	}

	public void setWith(String with) {
		this.with = with;
	}

	public void setLastIndex(int lastIndex) {
		// A negative index is ignored and the old value kept; for example, setLastIndex(-1) leaves
		// 0.
		if (lastIndex < 0)
			return;
		this.lastIndex = lastIndex;
	}

	public void setMaxNumber(int maxNumber) {
		// Zero or negative counts are ignored, so maxNumber stays positive, 20 unless set
		// otherwise.
		if (maxNumber <= 0) {
			return;
		}
		this.maxNumber = maxNumber;
	}

	public void setInOrOutBound(String inOrOutBound) {
		this.inOrOutBound = inOrOutBound;
	}

	public void setOnlyUnProcessed(boolean onlyUnProcessed) {
		this.onlyUnProcessed = onlyUnProcessed;
	}

	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		if (getType().equals(Type.RESULT)) {
			return buf.toString();
		}
		buf.append("<jeExtension xmlns='http://ejiahe.com/eim/jemessage'>");
		buf.append("<queryLastArchives>");
		// with is written only when non-empty; the other four fields are always written.
		if (!TextUtils.isEmpty(with)) {
			buf.append("<with>").append(with).append("</with>");
		}
		buf.append("<lastIndex>").append(lastIndex).append("</lastIndex>");
		buf.append("<maxNumber>").append(maxNumber).append("</maxNumber>");
		buf.append("<inOrOutBound>").append(inOrOutBound).append(
				"</inOrOutBound>");
		buf.append("<onlyUnProcessed>").append(onlyUnProcessed).append(
				"</onlyUnProcessed>");
		buf.append("</queryLastArchives>");
		buf.append("</jeExtension>");

		return buf.toString();
	}

	private String with;
	private int lastIndex;
	private int maxNumber;
	private String inOrOutBound;
	private boolean onlyUnProcessed;
}
