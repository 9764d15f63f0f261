/*
 * Per-tenant profile data for a member: tenant id, company name, member status, icon, a list of
 * extended attributes and a map of Meta values. The department, position, telephone, extension,
 * work email and job number fields are not separate fields. They are ExtAttr entries of type 1
 * with fixed ids, found through getReversedAttr. Each named getter returns "" when its entry is
 * missing. Each named setter updates an existing entry's value and order, or appends a new type-1
 * entry. sort orders the attributes by order and then by id, and the parcel form keeps tid,
 * company, status, icon, the list and the map in that sequence.
 */
package com.renlelia.qixin.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlelia.qixin.exception.NotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenementInfo implements Parcelable {
    /**
     * Start as "" rather than null. The tid-only constructor leaves the other three empty.
     */
    private String mTid = "", mCompanyName = "", mStatus = "", mIcon = "";
    private List<ExtAttr> mExtAttrs = new ArrayList<ExtAttr>();
    private Map<String, Meta> mMetaMap = new HashMap<String, Meta>();

    public static final Creator<TenementInfo> CREATOR = new Creator<TenementInfo>() {
        public TenementInfo createFromParcel(Parcel source) {
            return new TenementInfo(source);
        }

        public TenementInfo[] newArray(int size) {
            return new TenementInfo[size];
        }
    };

    /**
     * readList and readMap append into the already-created empty collections, in the same order
     * writeToParcel writes them.
     */
    public TenementInfo(Parcel source) {
        this.mTid = source.readString();
        this.mCompanyName = source.readString();
        this.mStatus = source.readString();
        this.mIcon = source.readString();
        source.readList(mExtAttrs, ExtAttr.class.getClassLoader());
        source.readMap(mMetaMap, Meta.class.getClassLoader());
    }

    public TenementInfo(String tid) {
        this.mTid = tid;
    }

    public TenementInfo(String tid, String name, String status) {
        this.mTid = tid;
        this.mCompanyName = name;
        this.mStatus = status;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTid);
        dest.writeString(mCompanyName);
        dest.writeString(mStatus);
        dest.writeString(mIcon);

        dest.writeList(mExtAttrs);
        dest.writeMap(mMetaMap);
    }

    public String getTid() {
        return mTid;
    }

    public void setTid(String tid) {
        this.mTid = tid;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    /**
     * A missing "orgunit" entry throws NotFoundException, which is swallowed, so the result is "".
     */
    public String getDepartment() {
        String department = "";
        try {
            department = getReversedAttr("orgunit").getValue();
        } catch (NotFoundException e) {
        }
        return department;
    }

    /**
     * With no "orgunit" entry, this appends new ExtAttr("orgunit", nameId, value, 1, order). With
     * an existing entry, only its value and order change, and nameId is ignored.
     */
    public void setDepartment(String nameId, String value, int order) {
        try {
            ExtAttr extAttr = getReversedAttr("orgunit");
            extAttr.setValue(value);
            extAttr.setOrder(order);
        } catch (NotFoundException e) {
            addExtAttr(new ExtAttr("orgunit", nameId, value, 1,
                    order));
        }
    }

    public String getPosition() {
        String position = "";
        try {
            position = getReversedAttr("position").getValue();
        } catch (NotFoundException e) {
        }
        return position;
    }

    /**
     * Same update-or-append rule as setDepartment, using the "position" id.
     */
    public void setPosition(String nameId, String value, int order) {
        try {
            ExtAttr extAttr = getReversedAttr("position");
            extAttr.setValue(value);
            extAttr.setOrder(order);
        } catch (NotFoundException e) {
            addExtAttr(new ExtAttr("position", nameId, value, 1, order));
        }
    }

    public String getTelePhone() {
        String telephone = "";
        try {
            telephone = getReversedAttr("telephone").getValue();
        } catch (NotFoundException e) {
        }
        return telephone;
    }

    public void setTelePhone(String nameId, String value, int order) {
        try {
            ExtAttr extAttr = getReversedAttr("telephone");
            extAttr.setValue(value);
            extAttr.setOrder(order);
        } catch (NotFoundException e) {
            addExtAttr(new ExtAttr("telephone", nameId, value, 1, order));
        }
    }

    public String getExtPhone() {
        String extTelephone = "";
        try {
            extTelephone = getReversedAttr("extTelephone").getValue();
        } catch (NotFoundException e) {
        }
        return extTelephone;
    }

    /**
     * Same update-or-append rule, using the "extTelephone" id. getExtPhone reads this entry back.
     */
    public void setExtPhone(String nameId, String value, int order) {
        try {
            ExtAttr extAttr = getReversedAttr("extTelephone");
            extAttr.setValue(value);
            extAttr.setOrder(order);
        } catch (NotFoundException e) {
            addExtAttr(new ExtAttr("extTelephone", nameId, value, 1,
                    order));
        }
    }

    public String getWorkEmail() {
        String workEmail = "";
        try {
            workEmail = getReversedAttr("workEmail").getValue();
        } catch (NotFoundException e) {
        }
        return workEmail;
    }

    public void setWorkEmail(String nameId, String value, int order) {
        try {
            ExtAttr extAttr = getReversedAttr("workEmail");
            extAttr.setValue(value);
            extAttr.setOrder(order);
        } catch (NotFoundException e) {
            addExtAttr(new ExtAttr("workEmail", nameId, value, 1, order));
        }
    }

    public String getJobNumber() {
        String jobNumber = "";
        try {
            jobNumber = getReversedAttr("jobNumber").getValue();
        } catch (NotFoundException e) {
        }
        return jobNumber;
    }

    public void setJobNumber(String nameId, String value, int order) {
        try {
            ExtAttr extAttr = getReversedAttr("jobNumber");
            extAttr.setValue(value);
            extAttr.setOrder(order);
        } catch (NotFoundException e) {
            addExtAttr(new ExtAttr("jobNumber", nameId, value, 1, order));
        }
    }

    /**
     * A null or empty status is reported as "joined", so this getter never returns an empty value.
     */
    public String getStatus() {
        return TextUtils.isEmpty(this.mStatus) ? "joined" : mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public List<ExtAttr> getExtAttrs() {
        return mExtAttrs;
    }

    public void setExtAttrs(List<ExtAttr> extAttrs) {
        this.mExtAttrs = extAttrs;
    }

    public void addAllExtAttrs(List<ExtAttr> extAttrs) {
        if (mExtAttrs == null) {
            mExtAttrs = new ArrayList<ExtAttr>();
        }
        mExtAttrs.addAll(extAttrs);
    }

    public void addExtAttr(ExtAttr attr) {
        if (mExtAttrs == null) {
            mExtAttrs = new ArrayList<ExtAttr>();
        }
        mExtAttrs.add(attr);
    }

    /**
     * Returns the first entry whose type is 1 and whose id equals name. Entries of other types
     * with the same id are skipped. Absence is signalled by NotFoundException, never by null.
     */
    public ExtAttr getReversedAttr(String name) throws NotFoundException {
        if (!mExtAttrs.isEmpty()) {
           for (ExtAttr extAttr : mExtAttrs) {
                if (extAttr.getType() == 1 && extAttr.getId().equals(name)) {
                    return extAttr;
                }
            }

        }
        throw new NotFoundException("not found");
    }

    public void clearMetaMap() {
        mMetaMap.clear();
    }

    public Map<String, Meta> getMetaMap() {
        // Returns an immutable empty map when the field is null, so callers must not put into the
        // result in that case.
        return mMetaMap == null ? Collections.<String, Meta> emptyMap() : mMetaMap;
    }

    public void setMetaMap(Map<String, Meta> metaMap) {
        this.mMetaMap = metaMap;
    }

    public void addMeta(String key, Meta meta) {
        if (mMetaMap == null) {
            mMetaMap = new HashMap<String, Meta>();
        }
        mMetaMap.put(key, meta);
    }

    public void addAllMetaMap(Map<String, Meta> metaMap) {
        // putAll overwrites any existing entries that share a key with the incoming map.
        mMetaMap.putAll(metaMap);
    }

    public void sort() {
        if (mExtAttrs.isEmpty()) {
            return;
        }
        // Sorts in place by ascending order. For example, orders 2 and 5 give 2 - 5 = -3, so the
        // order-2 entry comes first. Equal orders fall back to a case-insensitive id compare, so
        // "email" sorts before "Phone".
        Collections.sort(mExtAttrs, new Comparator<ExtAttr>() {
            @Override
            public int compare(ExtAttr attr, ExtAttr that) {
                int c = attr.getOrder() - that.getOrder();
                if (c == 0) {
                    c = attr.getId().compareToIgnoreCase(that.getId());
                }
                return c;
            }
        });
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Used for logging. The meta map is not included.
     */
    @Override
    public String toString() {
        return "tenementId: " + mTid + ", Company: " + mCompanyName + ", memberStatus: "
                + mStatus + ", icon: " + mIcon + ", ext: " + mExtAttrs;
    }
}
