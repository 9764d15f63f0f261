/*
 * Pages through the friend list. The request is a single getFriends element in the je:eim:friend
 * namespace, with startIndex and resultRows attributes. FriendIQProvider stores the reply's friend
 * entries and totalItems through addFriend and setTotalItems, matching names by TAG_GET_FRIENDS
 * and the ELEMENT_ constants.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * <getFriends>操作解析
 * 
 */
public class GetFriendsIQ extends IQ {
    /** 联系人默认开始位置 */
    private static final int DEFAULT_STARTINDEX = 0;
    /** 联系人默认获取最大结果条数 */
    private static final int DEFAULT_RESULTROWS = 0;
    /** 联系人总条数 */
    private static final int DEFAULT_TOTALITEMS = 0;
    /** friend元素名称 */
    public static final String ELEMENT_FRIEND = "friend";
    /** totalItems元素名称 */
    public static final String ELEMENT_TOTALITEMS = "totalItems";
    /** items元素名称 */
    public static final String ELEMENT_ITEMS = "items";
    /** 存储自身订阅联系人的列表 */
    private List<String> friends;

    /** 联系人起始位置 */
    private int startIndex = DEFAULT_STARTINDEX;

    /** 联系人结果最大条数 */
    private int resultRows = DEFAULT_RESULTROWS;

    /** 联系人总条数 */
    private int totalItems = DEFAULT_TOTALITEMS;

    /**
     * 设置联系人起始位置
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * 设置联系人结果最大条数
     */
    public void setResultRows(int resultRows) {
        this.resultRows = resultRows;
    }

    /**
     * 向列表中添加联系人项
     */
    public void addFriend(String friend) {
        // Created on the first add, so an IQ with no friends keeps a null list.
        if (friends == null) {
            friends = new ArrayList<String>();
        }
        friends.add(friend);
    }

    /**
     * 获取好友列表
     */
    public List<String> getFriends() {
        // Never returns null: with no friends it returns an empty, unmodifiable list.
        return friends == null ? Collections.<String> emptyList() : friends;
    }

    /**
     * 设置联系人项总条数
     */
    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * 根据协议要求拼接xml元素
     */
    @Override
    public String getChildElementXML() {
        StringBuffer str = new StringBuffer();
        str.append("<jeExtension xmlns=\"je:eim:friend\">");
        // With the defaults this writes <getFriends startIndex="0"  resultRows="0" />; both values
        // are ints, so they need no escaping.
        str.append("<" + GetFriendsIQ.TAG_GET_FRIENDS + " startIndex=\""
                + this.startIndex + "\"" + "  resultRows=\"" + this.resultRows
                + "\" />");
        str.append("</jeExtension>");
        return str.toString();
    }

    /** 元素 getFriends */
    public static final String TAG_GET_FRIENDS = "getFriends";
}
