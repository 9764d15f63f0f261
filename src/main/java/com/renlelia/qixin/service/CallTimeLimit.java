/*
 * Holds, for local, national and international calls, an enabled flag and a companion int, and
 * moves the six values across Parcels as three flag-then-int pairs in that order. A new object
 * enables local and national calls with the int at -1, and disables international calls with the
 * int at 0. The setters store any value, and nothing here gives -1 a special meaning.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CallTimeLimit  implements Parcelable{
	
	private boolean isLocalCallEnable = true;
	private int localCallMin = -1;

	private boolean isNationalCallEnable = true;
	private int nationalCallMin = -1;
	
	private boolean isInternationalCallEnable = false;
	private int internationalCallMin = 0;
	
	
	public CallTimeLimit() {
		super();
	}


	/**
	 * One array of length 1 is reused for all three flags, because readBooleanArray fills an
	 * existing array whose length must equal the written length. The default copied into a[0]
	 * before each read is replaced by the value from the Parcel.
	 */
	public CallTimeLimit( Parcel in ) {
		boolean[] a =new boolean[]{isLocalCallEnable};
		in.readBooleanArray(a);
		isLocalCallEnable=a[0];
		// Each int is read right after its flag, mirroring writeToParcel: flag, int, flag, int,
		// flag, int.
		localCallMin=in.readInt();
		
		a[0]=isNationalCallEnable;
		in.readBooleanArray(a);
		isNationalCallEnable=a[0];
		nationalCallMin = in.readInt();
		
		a[0]=isInternationalCallEnable;
		in.readBooleanArray(a);
		isInternationalCallEnable=a[0];
		internationalCallMin=in.readInt();
	}

	public boolean isLocalCallEnable() {
		return isLocalCallEnable;
	}


	public void setLocalCallEnable(boolean isLocalCallEnable) {
		this.isLocalCallEnable = isLocalCallEnable;
	}


	public int getLocalCallMin() {
		return localCallMin;
	}


	public void setLocalCallMin(int localCallMin) {
		this.localCallMin = localCallMin;
	}


	public boolean isNationalCallEnable() {
		return isNationalCallEnable;
	}


	public void setNationalCallEnable(boolean isNationalCallEnable) {
		this.isNationalCallEnable = isNationalCallEnable;
	}


	public int getNationalCallMin() {
		return nationalCallMin;
	}


	public void setNationalCallMin(int nationalCallMin) {
		this.nationalCallMin = nationalCallMin;
	}


	public boolean isInternationalCallEnable() {
		return isInternationalCallEnable;
	}


	public void setInternationalCallEnable(boolean isInternationalCallEnable) {
		this.isInternationalCallEnable = isInternationalCallEnable;
	}


	public int getInternationalCallMin() {
		return internationalCallMin;
	}


	public void setInternationalCallMin(int internationalCallMin) {
		this.internationalCallMin = internationalCallMin;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag is wrapped in a one-element array so it matches the length-1 array the reader
		// fills.
		dest.writeBooleanArray( new boolean[]{isLocalCallEnable});
		dest.writeInt(localCallMin);
		
		dest.writeBooleanArray( new boolean[]{isNationalCallEnable});
		dest.writeInt(nationalCallMin);
		
		dest.writeBooleanArray( new boolean[]{isInternationalCallEnable});
		dest.writeInt(internationalCallMin);
	}

    public static final Parcelable.Creator<CallTimeLimit> CREATOR = new Parcelable.Creator<CallTimeLimit>() {
        @Override
        public CallTimeLimit createFromParcel(Parcel in) {
            return new CallTimeLimit(in);
        }

        @Override
        public CallTimeLimit[] newArray(int size) {
        	return new CallTimeLimit[size];
        }
    };
    
    @Override
    public String toString() {
    	// Lists all six values, flag before int for each call kind, in the same order they are
    	// parcelled.
    	return "CallTimeLimit [isLocalCallEnable=" + isLocalCallEnable +
    			", localCallMin=" + localCallMin + ", isNationalCallEnable=" +
    			isNationalCallEnable + ", nationalCallMin=" + nationalCallMin +
    			", isInternationalCallEnable=" + isInternationalCallEnable +
    			", internationalCallMin=" + internationalCallMin + "]";
    }
}
