/*
 * Requests the full department list for a user and tenement, or describes a received result. For a
 * RESULT IQ, getChildElementXML returns plain text, not XML; for other types it builds a
 * getFullDepartment request in the je:eim:org namespace.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;

/**
 * 
 * getFullDepartment操作构成的IQ包
 * 
 */
public class GetFullDepartmentIQ extends IQ {

    private List<String> departments;
    private String tenementId;
    private String jid;

    public GetFullDepartmentIQ() {
    }

    public GetFullDepartmentIQ(String tenementId, String jid) {
        this.tenementId = tenementId;
        this.jid = jid;
    }

    public List<String> getDepartments() {
        return departments == null ? Collections.<String> emptyList()
                : departments;
    }

    public void addDepartment(String department) {
        if (departments == null) {
            departments = new ArrayList<String>();
        }
        departments.add(department);
    }

    @Override
    public String getChildElementXML() {
        // Example: departments [a, b] gives "getFullDepartment: [a, b]", and with nothing added
        // the text is "getFullDepartment: null".
        if (this.getType() == Type.RESULT) {
            String deptments = departments == null ? "null" : departments
                    .toString();
            return "getFullDepartment: " + deptments;
        } else {
            StringBuffer content = new StringBuffer();
            content.append("<jeExtension xmlns=\"je:eim:org\">");
            content.append("<getFullDepartment>");
            // TextUtils.isEmpty is true for both null and "", so an unset jid or tenement id
            // leaves its element out; user is always written before tenement.
            if (!TextUtils.isEmpty(jid)) {
                content.append("<user jid=\"" + jid + "\"/>");
            }
            if (!TextUtils.isEmpty(tenementId)) {
                content.append("<tenement id=\"" + tenementId + "\"/>");
            }
            content.append("</getFullDepartment>");
            content.append("</jeExtension>");
            return content.toString();
        }
    }
}
