package com.renlelia.qixin.fastjson;

/**
 * Display settings of one vcard field in the organisation file (a "metas" entry of a user or a
 * tenement): id, display name (dn), showMode, category and sort order.
 */
public class JSONMeta {

    private String id;
    private String dn;
    private String showMode;
    private String category;
    private int order;

    public JSONMeta() {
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
