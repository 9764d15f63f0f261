/*
 * Holds a pair of address strings, src and dst, and carries them across Android Parcels by writing
 * and then reading src before dst. Both default to empty strings when the object is built with no
 * arguments.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AddrPair implements Parcelable {

	public AddrPair(){
	}
	
	/**
	 * Reads in the same order writeToParcel writes, so swapping these two lines would swap the
	 * addresses.
	 */
	public AddrPair(Parcel in){
		src=in.readString();
		dst=in.readString();
	}
	
	public AddrPair(String src, String dst){
		this.src = src;
		this.dst = dst;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(src);
		dest.writeString(dst);
	}
	
	public static final Parcelable.Creator<AddrPair> CREATOR = new Parcelable.Creator<AddrPair>() {
		@Override
		public AddrPair createFromParcel(Parcel in) {
			return new AddrPair(in);
		}

		@Override
		public AddrPair[] newArray(int size) {
			return new AddrPair[size];
		}
	};

	public String src="";
	public String dst="";

	@Override
	public String toString() {
		return "{src='" + src + '\'' +
				", dst='" + dst + '\'' +
				'}';
	}
}
