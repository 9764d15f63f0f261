// Stand-in for Baidu location SDK's com.baidu.location.LocationClientOption. The setters still
// under obfuscated names are taken as b(needAddress), c(locationNotify), d(needLocationDescribe),
// e(needPoiList), f(needAltitude), g(ignoreKillProcess). The stand-in LocationClient uses mode,
// coorType, scanSpan, openGps and needAddress; the others are kept only.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean openGps = false;
    boolean needAddress = false;
    boolean locationNotify = false;
    boolean needLocationDescribe = false;
    boolean needPoiList = false;
    boolean needAltitude = false;
    boolean ignoreKillProcess = true;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** "gcj02", "bd09ll" or "bd09"; anything else gives WGS84 as the device reports it. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval of repeated results in ms; below 1000 a single result. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void b(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void c(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void d(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void e(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }

    public void f(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }

    public void g(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }
}
