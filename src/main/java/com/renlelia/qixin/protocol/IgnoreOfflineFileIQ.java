/*
 * Builds a request that adds offline file ids to an ignore list, as file elements inside
 * ignoreOfflineFile in the filesystem jeExtension, or an empty child for a RESULT-type IQ.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 添加离线文件忽略列表IQ
 * 
 */
public class IgnoreOfflineFileIQ extends IQ {

    private List<String> ignoredFileIds = new ArrayList<String>();

    /**
     * Keeps the caller's list object itself, so later addFileId calls change that list. A null
     * list makes addFileId and serialization throw NullPointerException, and an unmodifiable list
     * makes addFileId throw.
     */
    public void setIgnoredFileIds(List<String> ignoredFileIds) {
        this.ignoredFileIds = ignoredFileIds;
    }

    public void addFileId(String fileId) {
        ignoredFileIds.add(fileId);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        if (getType().equals(IQ.Type.RESULT)) {
            return buf.toString();
        }
        buf.append("<jeExtension xmlns=\"http://ejiahe.com/eim/filesystem\">")
            .append("<ignoreOfflineFile>");
        for (String fileId : ignoredFileIds) {
            buf.append("<file")
            .append(" id=\"")
            .append(StringUtils.escapeForXML(fileId))
            .append("\" />");
        }
        buf.append("</ignoreOfflineFile>").append("</jeExtension>");
        return buf.toString();
    }
}
