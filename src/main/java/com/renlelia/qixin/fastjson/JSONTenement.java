/*
 * A bean filled through its setters, holding one user's membership in a tenement. Its contact
 * fields are plain strings, and it has two nested lists of JSONMeta and JSONExtAttr beans. No
 * field is checked or given a default, so any key missing from the input leaves its field null.
 */
package com.renlelia.qixin.fastjson;

import java.util.List;

/**
 * One tenement (organisation) a user of the organisation file belongs to: the tenement id, org and
 * org unit, position and work contact fields, member status, and the per-tenement metas and
 * extension attributes.
 */
public class JSONTenement {

    private String tenementId;
    private String org;
    private String orgunit;
    private String position;
    private String telephone;
    private String extTelephone;
    private String workEmail;
    private String jobNumber;
    /**
     * Kept as the raw string from the input; no values are checked here.
     */
    private String memberStatus;
    /**
     * Display settings for this tenement alone, separate from the user-wide metas held in
     * JSONUser.
     */
    private List<JSONMeta> metas;
    private List<JSONExtAttr> exts;

    public JSONTenement() {
    }

    public String getTenementId() {
        return tenementId;
    }

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getOrgunit() {
        return orgunit;
    }

    public void setOrgunit(String orgunit) {
        this.orgunit = orgunit;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getExtTelephone() {
        return extTelephone;
    }

    public void setExtTelephone(String extTelephone) {
        this.extTelephone = extTelephone;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public List<JSONMeta> getMetas() {
        // Returns the stored list itself, not a copy, so changes made by a caller show up in this
        // object. Returns null when metas was never set.
        return metas;
    }

    public void setMetas(List<JSONMeta> metas) {
        this.metas = metas;
    }

    public List<JSONExtAttr> getExts() {
        // Same as getMetas: returns the stored list itself, or null.
        return exts;
    }

    public void setExts(List<JSONExtAttr> exts) {
        this.exts = exts;
    }
}
