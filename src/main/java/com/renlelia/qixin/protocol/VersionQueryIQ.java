/*
 * For any type other than RESULT, builds a version request, a queryVersion element with type
 * android inside jeExtension. A RESULT instance carries the version, url, description and features
 * list, which are filled through the setters and addFeature.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public class VersionQueryIQ extends IQ {

	private String version;
	
	private String url;
	
	private String description;
	
	private ArrayList<String> features;

	public VersionQueryIQ() {
		features = new ArrayList<String>();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the live list, so callers see and can change the stored features.
	 */
	public ArrayList<String> getFeatures() {
		return features;
	}

	public void addFeature(String featureDesc) {
		this.features.add(featureDesc);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buffer = new StringBuilder();
		// A RESULT-type IQ produces an empty child element string.
		if (getType().equals(IQ.Type.RESULT)) {
		} else {
			buffer.append("<jeExtension xmlns=\"http://ejiahe.com/eim/version\">");
			buffer.append("<queryVersion type=\"android\" />");
			buffer.append("</jeExtension>");
		}
		return buffer.toString();
	}
}
