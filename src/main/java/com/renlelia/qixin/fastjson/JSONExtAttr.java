/*
 * A plain bean for one extension attribute, with a no-argument constructor and a getter and setter
 * for each field, so a JSON binder can fill it by property name.
 */
package com.renlelia.qixin.fastjson;

/**
 * One extension attribute of a user in a tenement (an "exts" entry): its id, value and display
 * settings.
 */
public class JSONExtAttr {

    private String id;
    private String dn;
    private String value;
    private String showMode;
    private String category;
    /**
     * An int, so an entry without an order value reads as 0, never null.
     */
    private int order;

    public JSONExtAttr() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getShowMode() {
        return showMode;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
