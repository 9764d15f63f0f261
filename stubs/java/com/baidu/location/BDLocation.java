// Stand-in for Baidu location SDK's com.baidu.location.BDLocation: one location result.
package com.baidu.location;

public class BDLocation {

    /** Result types (Baidu's values). */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private int locType;
    private String address;
    private String coorType;
    private long time;

    public BDLocation() {
    }

    BDLocation(int locType) {
        this.locType = locType;
        this.time = System.currentTimeMillis();
    }

    /** Latitude in the coordinate type of the option. */
    public double getLatitude() {
        return latitude;
    }

    /** Longitude in the coordinate type of the option. */
    public double getLongitude() {
        return longitude;
    }

    /** Result type, e.g. 61 GPS, 161 network, 62 no location possible. */
    public int getLocType() {
        return locType;
    }

    /** The address, or null when none was asked for or found. */
    public String getAddrStr() {
        return address;
    }

    public String getCoorType() {
        return coorType;
    }

    public long getTime() {
        return time;
    }

    void set(double latitude, double longitude, String coorType, String address, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.address = address;
        this.time = time;
    }
}
