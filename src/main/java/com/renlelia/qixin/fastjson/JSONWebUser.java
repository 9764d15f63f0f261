package com.renlelia.qixin.fastjson;

/**
 * 网页应用 openContact 传入的已选用户: 只带用户 id (jid 的用户名部分)。
 */
public class JSONWebUser {

    private String id;

    public JSONWebUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
