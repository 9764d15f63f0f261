/*
 * A Parcelable wrapper around a string-to-string HashMap, so a set of keys with a string value per
 * key can cross an AIDL boundary. It is written out as one map and read back into the object's own
 * HashMap. The constructors seed it with one key or many, and each key gets the value "0" unless a
 * value is passed.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JeMap implements Parcelable {

	public static final Parcelable.Creator<JeMap> CREATOR = new Parcelable.Creator<JeMap>() {
		public JeMap createFromParcel(Parcel in) {
			return new JeMap(in);
		}

		public JeMap[] newArray(int size) {
			return new JeMap[size];
		}
	};

	private Map<String, String> map = new HashMap<String, String>();

	public JeMap() {
		super();
	}

	public JeMap(Parcel in) {
		// readMap fills the map field that already exists, so a parcel made by writeToParcel comes
		// back with the same entries.
		in.readMap(this.map, HashMap.class.getClassLoader());
	}

	public JeMap(String name) {
		this.put(name, "0");
	}
	
	public JeMap(String name, String state) {
		this.put(name, state);
	}

	public JeMap(List<String> jids) {
		for (String jid : jids) {
			this.put(jid, "0");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(this.map);
	}

	public void put(String key, String value) {
		this.map.put(key, value);
	}

	public String get(String key) {
		return this.map.get(key);
	}

	public Set<String> keySet() {
		return this.map.keySet();
	}
	
	public boolean isEmpty(){
		return this.map.isEmpty();
	}
}
