/*
 * Pairs any value with a name; toString shows the value, not the name, so value must be non-null
 * there.
 */
package com.renlelia.qixin.ui.widget;

public class NamedValue {
	private Object value;
	private String name;

	public NamedValue(Object value, String name){
		this.value = value;
		this.name = name;
	}

	public Object getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return value.toString();
	}

}
