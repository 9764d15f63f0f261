/*
 * A bean for one user record, where each setter stores its argument as it is. A user's data splits
 * into flat vcard strings, a user-wide metas list, and one JSONTenement for each organisation the
 * user belongs to.
 */
package com.renlelia.qixin.fastjson;

import java.util.List;

/**
 * One record of the "users" array of the organisation file, read by fastjson through the setters:
 * the vcard fields, pinyin (full_py, short_py), the vcard versions, the global metas and the
 * tenements the user belongs to.
 */
public class JSONUser {

    private String jid;
    private String name;
    private String englishName;
    private String gender;
    private String signature;
    private String email;
    private String mobile;
    private String sipAccount;
    /**
     * full_py and short_py keep the underscore in their getter and setter names, so the bean
     * property names are full_py and short_py, the same as the fields.
     */
    private String full_py;
    private String short_py;
    /**
     * Stored as a string as received; nothing here loads or checks it.
     */
    private String avatar;
    /**
     * version and mainVersion are both kept as strings; nothing here parses or compares them.
     */
    private String version;
    private String mainVersion;
    private List<JSONMeta> metas;
    /**
     * Null until setTenements is called.
     */
    private List<JSONTenement> tenements;

    public JSONUser() {
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public String getFull_py() {
        return full_py;
    }

    public void setFull_py(String full_py) {
        this.full_py = full_py;
    }

    public String getShort_py() {
        return short_py;
    }

    public void setShort_py(String short_py) {
        this.short_py = short_py;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public List<JSONMeta> getMetas() {
        // Returns the stored list, not a copy, so edits by a caller change this user.
        return metas;
    }

    public void setMetas(List<JSONMeta> metas) {
        this.metas = metas;
    }

    public List<JSONTenement> getTenements() {
        // Returns the stored list itself, or null when it was never set.
        return tenements;
    }

    public void setTenements(List<JSONTenement> tenements) {
        this.tenements = tenements;
    }
}
