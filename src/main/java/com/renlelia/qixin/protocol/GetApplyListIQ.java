/*
 * Asks the server for friend applications and carries the reply list. getChildElementXML writes a
 * getApplyList element in the je:eim:friend namespace, with startTime and applyStatus children
 * taken from the two fields; these keep their defaults until the setters change them.
 * FriendIQProvider fills applies through addApply when it parses the reply, matching element and
 * attribute names by these public constants.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.FriendApply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * getApplyList操作解析
 *
 */
public class GetApplyListIQ extends IQ {
    /** 获取申请列表开始时间默认值 */
    private static final String DEFAULT_STARTTIME = "";
    /** 获取指定状态的好友申请默认值 */
    private static final String DEFAULT_APPLYSTATUS = FriendApply.STATUS_ALL;
    /** 获取好友申请最大条数私有成员 */
    private static final int DEFAULT_COUNT = 0;
    /** startTime节点变量 */
    private static final String ELEMENT_STARTTIME = "startTime";
    /** applyStatus节点变量 */
    private static final String ELEMENT_APPLYSTATUS = "applyStatus";
    /** getApplyList节点元素 */
    public static final String ELEMENT_GET_APPLYLIST = "getApplyList";
    /** friendApply 属性from */
    public static final String ATTR_FROM = "from";
    /** friendApply 属性to */
    public static final String ATTR_TO = "to";
    /** friendApply 属性applyStatus */
    public static final String ATTR_APPLYSTATUS = "applyStatus";
    /** friendApply 属性modificationTime */
    public static final String ATTR_MODIFICATIONTIME = "modificationTime";
    /** friendApply 属性isChecked */
    public static final String ATTR_ISCHECKED = "isChecked";

    /** 存储申请好友项列表 */
    private List<FriendApply> applies;

    /** 默认获取从<startTime>节点写入时间（StartTime）开始的好友申请 */
    private String startTime = DEFAULT_STARTTIME;

    /** 默认获取指定状态的好友申请 */
    private String applyStatus = DEFAULT_APPLYSTATUS;

    /** 获取好友申请最大条数 */
    private int count = DEFAULT_COUNT;

    /**
     * 向申请列表中添加
     */
    public void addApply(FriendApply apply) {
        // Created on the first add, so an IQ with no entries keeps a null list.
        if (applies == null) {
            applies = new ArrayList<FriendApply>();
        }
        applies.add(apply);
    }

    /**
     * 获取回复请求的所有申请列表
     */
    public List<FriendApply> getApplies() {
        // Never returns null: with no entries it returns an empty, unmodifiable list.
        return applies == null ? Collections.<FriendApply>emptyList() : applies;
    }

    /**
     * 获取开始时间
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * 按照协议要求拼接字符串
     */
    @Override
    public String getChildElementXML() {
        StringBuffer str = new StringBuffer();
        str.append("<jeExtension xmlns=\"je:eim:friend\">");
        str.append("<" + ELEMENT_GET_APPLYLIST + ">");
        // Field values go in as raw element text, so they must not contain XML markup characters;
        // for example, startTime "t0" becomes <startTime>t0</startTime>.
        str.append("<" + ELEMENT_STARTTIME + ">" + this.getStartTime() + "</"
                + ELEMENT_STARTTIME + ">");
        str.append("<" + ELEMENT_APPLYSTATUS + ">" + this.getApplyStatus()
                + "</" + ELEMENT_APPLYSTATUS + ">");
        str.append("</" + ELEMENT_GET_APPLYLIST + ">");
        str.append("</jeExtension>");
        return str.toString();
    }
}
