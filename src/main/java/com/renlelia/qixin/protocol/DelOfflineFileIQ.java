/*
 * Builds a request that deletes offline files by id. Callers queue ids with addFileId.
 * getChildElementXML writes one file element per id inside delOfflineFile in the filesystem
 * jeExtension, or an empty child for a RESULT-type IQ.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 删除离线文件
 * 
 */
public class DelOfflineFileIQ extends IQ {

    /**
     * 请求删除的离线文件ID集合
     */
    private ArrayList<String> fileIds;

    public DelOfflineFileIQ() {
        fileIds = new ArrayList<String>();
    }

    public void addFileId(String fileId) {
        fileIds.add(fileId);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();

        if (getType().equals(IQ.Type.RESULT)) {
            return buf.toString();
        } else {
            buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">");
            buf.append("<delOfflineFile>");
            for (String field : fileIds) {
                String fileXml = new StringBuilder("<file")
                        .append(" id=\"")
                        .append(StringUtils.escapeForXML(field))
                        .append("\"")
                        .append(" />")
                        .toString();
                buf.append(fileXml);
            }
            buf.append("</delOfflineFile>").append("</jeExtension>");
            return buf.toString();
        }

    }

}
