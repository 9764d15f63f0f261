package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * downloadOrg3: asks jeorganization for the address of the organisation file. exportType "all"
 * asks for every department, "custom" only for the departments listed. The reply's downloadURL is
 * kept in departmentId (OrgIQProvider fills it, NewOrgManager reads it as the URL).
 */
public class DownloadOrgIQ extends IQ {

    private String departmentId;
    private String exportType = "all";
    private List<String> departments = new ArrayList<String>();
    private boolean gzip;

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    /**
     * Keeps a copy; a null list means none.
     */
    public void setDepartments(List<String> departments) {
        this.departments = departments == null ? new ArrayList<String>()
                : new ArrayList<String>(departments);
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    /**
     * A RESULT gives an empty child. A request sends exportType and gzip as attributes and one
     * department element per id, only for the custom export.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        if (getType() == Type.RESULT) {
            return buf.toString();
        }
        buf.append("<jeExtension xmlns=\"je:eim:org\">");
        buf.append("<downloadOrg3 exportType=\"").append(StringUtils.escapeForXML(exportType))
                .append("\" gzip=\"").append(gzip).append("\">");
        if ("custom".equals(exportType)) {
            for (String id : departments) {
                buf.append("<department id=\"").append(StringUtils.escapeForXML(id)).append("\"/>");
            }
        }
        buf.append("</downloadOrg3>");
        buf.append("</jeExtension>");
        return buf.toString();
    }
}
