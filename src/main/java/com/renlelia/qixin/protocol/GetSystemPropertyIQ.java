/*
 * Requests system property values by key and stores the answers. The map's key set is both the
 * list of keys sent and the lookup table for replies. addPropertyKeys seeds keys with empty
 * values, putProperty fills them in, and getProperty returns "" for any unknown key.
 */
package com.renlelia.qixin.protocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class GetSystemPropertyIQ extends IQ {
	private Map<String,String> properties = new HashMap<String,String>();
	
	
	@Override
    public Object getProperty(String name) {
        return getPropertyValue(name);
    }
	
	public void putProperty(String key, String value){
		// null values are stored as "", so lookups never return null.
		properties.put(key, value ==null?"": value);
	}
	
	public void addPropertyKeys(List<String> keys){
		for(String key : keys){
			properties.put(key, "");
		}
	}
	
	public String getPropertyValue(String name){
		String value = properties.get(name);
		return value == null ?"":value; 
	}
	
	public Map<String, String> getProperties(){
		return this.properties;
	}
	

	@Override
	public String getChildElementXML() {
		StringBuffer str = new StringBuffer();
		str.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/privacy\">");
		str.append("<getSystemProperty>");
		// Writes one property element per key, in HashMap iteration order, which is not defined.
		for(String key : properties.keySet()){
			str.append("<property key=\"").append(key).append("\" />");
		}
		str.append("</getSystemProperty>");
		str.append("</jeExtension>");
		return str.toString();
	}

}
