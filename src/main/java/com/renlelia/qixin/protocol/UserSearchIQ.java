/*
 * Sends a paged user search keyed by a search string in the utils jeExtension namespace, and also
 * holds returned contacts and a total count that addContact and setTotal fill. getChildElementXML
 * writes the same request for every IQ type, RESULT included.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.SearchContact;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class UserSearchIQ extends IQ {

    private String userKey;
    /**
     * Starts empty and grows only through addContact; getSearchResults hands out this same list.
     */
    private List<SearchContact> searchResults = new ArrayList<SearchContact>();
    private int startIndex;
    private int maxNumber;
    private int total;

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public List<SearchContact> getSearchResults() {
        return searchResults;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void addContact(String name, String sex, String pos) {

        searchResults.add(new SearchContact(name, sex, pos));
    }

    @Override
    public String getChildElementXML() {
        StringBuffer builder = new StringBuffer();
        builder.append("<jeExtension xmlns=\"http://ejiahe.com/eim/utils\">");
        builder.append("<queryUserBaseInfo>");
        builder.append("<user key=\"" + StringUtils.escapeForXML(userKey) + "\" />");
        // Numbers are appended as decimal text, e.g. startIndex 20 and maxNumber 10 give
        // <startIndex>20</startIndex><maxNumber>10</maxNumber>; both are 0 when never set.
        builder.append("<startIndex>" + startIndex + "</startIndex>");
        builder.append("<maxNumber>" + maxNumber + "</maxNumber>");
        builder.append("</queryUserBaseInfo>");
        builder.append("</jeExtension>");

        return builder.toString();
    }
}
