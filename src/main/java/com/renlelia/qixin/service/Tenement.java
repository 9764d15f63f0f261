/*
 * A Parcelable record for one tenant: ids, names, voice gateway and "has newer" flags, creation
 * date, user count, status, super admin, icon, and lists of admin names and departments. The
 * Parcel constructor and writeToParcel must keep the same field order and types. Status is not
 * part of the parcel form. Both lists start as synchronized ArrayLists. The list setters store
 * whatever list they are given, and the add methods create a plain ArrayList when the list is
 * null.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tenement implements Parcelable {
    public static int TYPE_NOT_LOAD_DB = 0;
    public static int TYPE_LOAD_DB = 1;

    private String tid;
    private String sipCode;
    private String name;
    private String shortName;
    private boolean isVoiceGatewayEnable;
    private boolean hasNewer;
    private String creationDate;
    private int userCount;
    private String status;

    private String superAdmin;
    private String icon;
    /**
     * Starts as a synchronized list so that concurrent addAdmin calls do not corrupt it.
     * setAdminList replaces it with the caller's list, which may lack that wrapping.
     */
    private List<String> adminList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Same wrapping as adminList. setDepartmentList replaces it in the same way.
     */
    private List<Department> departList = Collections.synchronizedList(new ArrayList<Department>());

    public static final Creator<Tenement> CREATOR = new Creator<Tenement>() {
        public Tenement createFromParcel(Parcel source) {
            return new Tenement(source);
        }

        public Tenement[] newArray(int size) {
            return new Tenement[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes. Each flag travels as a one-element boolean
     * array, so the reused array must have length 1 to match the written length. Its value is
     * copied out before the second read overwrites it.
     */
    public Tenement(Parcel source) {
        tid = source.readString();
        sipCode = source.readString();
        name = source.readString();
        shortName = source.readString();
        boolean[] booleans = new boolean[1];
        source.readBooleanArray(booleans);
        isVoiceGatewayEnable = booleans[0];
        source.readBooleanArray(booleans);
        hasNewer = booleans[0];
        creationDate = source.readString();
        userCount = source.readInt();
        superAdmin = source.readString();
        icon = source.readString();
        // Field initializers have already run, so readList appends into empty lists and the result
        // holds only the parcel's elements. The class loader given is the one used to unmarshal
        // the elements.
        source.readList(adminList, String.class.getClassLoader());
        source.readList(departList, Group.class.getClassLoader());
    }

    /**
     * Creates a tenant with only an id. The other strings stay null, the flags false, the count 0
     * and the lists empty.
     */
    public Tenement(String tid) {
        this.tid = tid;
    }

    /**
     * Status is not written, so a copy rebuilt from the parcel has a null status.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(sipCode);
        dest.writeString(name);
        dest.writeString(shortName);
        // same order and array sizes as read in Tenement(Parcel)
        dest.writeBooleanArray(new boolean[] { isVoiceGatewayEnable });
        dest.writeBooleanArray(new boolean[] { hasNewer });
        dest.writeString(creationDate);
        dest.writeInt(userCount);
        dest.writeString(superAdmin);
        dest.writeString(icon);
        // writeList writes each element by its runtime type, so every Department must be a type
        // Parcel can marshal, or the write throws.
        dest.writeList(adminList);
        dest.writeList(departList);
    }

    /**
     * Get Tenement id.
     */
    public String getTid() {
        return tid;
    }

    /**
     * Set Tenement id.
     */
    public void setTid(String tenementId) {
        this.tid = tenementId;
    }

    /**
     * Get Tenement sip code.
     */
    public String getSipCode() {
        return sipCode;
    }

    /**
     * Set Tenement sip code.
     */
    public void setSipCode(String sipCode) {
        this.sipCode = sipCode;
    }

    /**
     * Get Tenement name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set Tenement name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get Tenement short name.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Set Tenement short name.
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Is Tenement voice gateway enable.
     */
    public boolean isVoiceGatewayEnable() {
        return isVoiceGatewayEnable;
    }

    /**
     * Set Tenement voice gateway enable.
     */
    public void setVoiceGatewayEnable(boolean isVoiceGatewayEnable) {
        this.isVoiceGatewayEnable = isVoiceGatewayEnable;
    }

    /**
     * Whether Tenement has Newer.
     */
    public boolean hasNewer() {
        return hasNewer;
    }

    /**
     * Set Tenement whether has Newer.
     */
    public void setHasNewer(boolean hasNewer) {
        this.hasNewer = hasNewer;
    }

    /**
     * Get Tenement creation date.
     */
    public String getCreationDate() {
        return creationDate;
    }

    /**
     * Set Tenement creation date.
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Get Tenement user count.
     */
    public int getUserCount() {
        return userCount;
    }

    /**
     * Set Tenement user count.
     */
    public void setUserCount(int total) {
        this.userCount = total;
    }

    /**
     * Get Tenement status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Set Tenement status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(String superAdmin) {
        this.superAdmin = superAdmin;
    }

    public String getIcon() {
        // A null or empty icon is returned as "", so callers never get null here.
        return TextUtils.isEmpty(icon) ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getAdminList() {
        return adminList;
    }

    /**
     * Stores the caller's reference, so later changes to that list show up here. Passing null is
     * allowed, and the next addAdmin then creates an ArrayList.
     */
    public void setAdminList(List<String> adminList) {
        this.adminList = adminList;
    }

    /**
     * Appends without checking for duplicates. Adding the same name twice gives two entries.
     */
    public void addAdmin(String admin) {
        if (adminList == null) {
            adminList = new ArrayList<String>();
        }
        adminList.add(admin);
    }

    public List<Department> getDepartmentList() {
        return departList;
    }

    public void setDepartmentList(List<Department> departments) {
        this.departList = departments;
    }

    /**
     * Same lazy creation and duplicate behaviour as addAdmin.
     */
    public void addDepartment(Department department) {
        if (departList == null) {
            departList = new ArrayList<Department>();
        }
        departList.add(department);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Builds one line for logging. Status is not included, and each list is printed through its
     * own toString.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("tid: ").append(tid);
        sb.append(", sipCode: ").append(sipCode);
        sb.append(", name: ").append(name);
        sb.append(", shortName: ").append(shortName);
        sb.append(", isVoiceGatewayEnable: ").append(isVoiceGatewayEnable);
        sb.append(", hasNewer: ").append(hasNewer);
        sb.append(", creationDate: ").append(creationDate);
        sb.append(", userCount: ").append(userCount);

        sb.append(", superAdmin: ").append(superAdmin);
        sb.append(", icon: ").append(icon);
        sb.append(", adminList: ").append(adminList);
        sb.append(", departList: ").append(departList.toString());
        return sb.toString();
    }
}
