/*
 * Builds a tenement lookup request in the je:eim:org namespace and keeps a list of Tenement
 * objects for the caller to fill and read back. Unlike the other IQ classes here, it writes the
 * request body for every IQ type, including results.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.Tenement;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GetTenementsIQ extends IQ {

	private String tenementId = null;
	/**
	 * Written as the literal true or false in the includeDeps attribute of either request form.
	 */
	private boolean includeDeps;
	private ArrayList<Tenement> tenements;

	public GetTenementsIQ() {
		tenements = new ArrayList<Tenement>();
	}

	public boolean isIncludeDeps() {
		return includeDeps;
	}

	public void setIncludeDeps(boolean includeDeps) {
		this.includeDeps = includeDeps;
	}

	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
	}

	public ArrayList<Tenement> getTenements() {
		return tenements;
	}

	public void addTenement(Tenement tenement) {
		if (tenements == null) {
			tenements = new ArrayList<Tenement>();
		}
		tenements.add(tenement);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<jeExtension xmlns='je:eim:org'> ");
		// Null and empty ids both select the all-tenements form. For example, id t1 with
		// includeDeps true yields <getTenement id="t1" includeDeps="true" />, while no id yields
		// <getTenements includeDeps="true" />.
		if (TextUtils.isEmpty(tenementId)) {
			buf.append("<getTenements includeDeps=\"").append(isIncludeDeps())
					.append("\" />");
		} else {
			buf.append("<getTenement id=\"").append(StringUtils.escapeForXML(tenementId))
					.append("\" includeDeps=\"").append(isIncludeDeps())
					.append("\" />");
		}
		buf.append("</jeExtension>");
		return buf.toString();
	}
}
