/*
 * Represents one attribute record as a Parcelable: an id, a dn, a value, a display category, a
 * show mode, a list order, and whether it is a reserved or an extension attribute. The getters
 * replace null strings with fixed defaults, so getDn, getValue, getCategory and getShowMode never
 * return null. The Parcel constructor reads the seven fields in the order writeToParcel writes
 * them.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtAttr implements Parcelable{

	/**
	 * String keys for known attributes; RESERVER and EXTENSION below are the two values meant for
	 * type.
	 */
	public final static String EXTPHONE = "extTelephone";
	public final static String POSITION = "position";
	public final static String TELEPHONE = "telephone";
	public final static String WORKEMAIL= "workEmail";
	public final static String JOBNUMBER = "jobNumber";
	public final static String DEPARTMENT = "orgunit";
	
	public final static int RESERVER = 1;
	public final static int EXTENSION = 2;
	
	private String mId;
	private String mDn;
	// the value of the attribute
	private String mValue;
	// "normal" when not set
	private String mCategory;
	// "show" when not set
	private String mShowMode = "show";
	// show order in the list view
	private int mOrder;
	// RESERVER or EXTENSION
	private int type = EXTENSION; 
	
	public ExtAttr(){
		
	}
	/**
	 * Leaves mCategory null and keeps mShowMode at "show", so getCategory reports "normal".
	 */
	public ExtAttr(String id, String dn, String value,
			int type, int order){
		mId = id;
		mDn = dn;
		mValue = value;
		this.type = type;
		mOrder = order;
		
	}

	/**
	 * May set mShowMode to null, which getShowMode turns back into "show".
	 */
	public ExtAttr(String id, String dn, String value,
			String showmode,String category, int type, int order) {
		mId = id;
		mDn = dn;
		mValue = value;
		mShowMode = showmode;
		mCategory = category;
		mOrder = order;
		this.type = type;
	}
	
	/**
	 * Reads in the writeToParcel order: id, dn, value, show mode, category, order, type.
	 */
	public ExtAttr(Parcel in){
		mId = in.readString();
		mDn = in.readString();
		mValue = in.readString();
		mShowMode = in.readString();
		mCategory = in.readString();
		mOrder = in.readInt();
		type = in.readInt();
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mDn);
		dest.writeString(mValue);
		dest.writeString(mShowMode);
		dest.writeString(mCategory);
		dest.writeInt(mOrder);
		dest.writeInt(type);
	}

	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		this.mId= id;
		
	}

	public String getDn() {
		// A null dn comes back as an empty string; for example, an object made with the
		// no-argument constructor returns "".
		return (mDn == null ? "": mDn) ;
	}

	public void setDn(String mDn) {
		this.mDn = mDn;
	}

	public String getCategory() {
		// Falls back to "normal" whenever no category was set, including after the five-argument
		// constructor.
		return (mCategory == null ? "normal" : mCategory);
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public String getValue() {
		return (mValue== null ? "" : mValue);
	}

	public void setValue(String mValue) {
		this.mValue = mValue;
	}

	public String getShowMode() {
		return (mShowMode == null ? "show":mShowMode) ;
	}

	public void setShowMode(String mShowMode) {
		this.mShowMode = mShowMode;
	}

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int mOrder) {
		this.mOrder = mOrder;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) { 
		this.type = type;
	}
	
	@SuppressWarnings("rawtypes")
	public static final Creator<ExtAttr> CREATOR = new Creator<ExtAttr>() {
		public ExtAttr createFromParcel(Parcel in) {
			return new ExtAttr(in);
		}

		public ExtAttr[] newArray(int size) {
			return new ExtAttr[size];
		}
	};
	@Override
	public String toString() {
		// Prints the raw fields, so nulls appear as null rather than the getters' defaults, and
		// type is not shown.
		return "{id: " + mId + ", dn: " + mDn + ", mCategory: " + mCategory
				+ ", value: " + mValue + ", showMode: " + mShowMode + ", order: " 
				+ mOrder + "}";
	}
	

}
