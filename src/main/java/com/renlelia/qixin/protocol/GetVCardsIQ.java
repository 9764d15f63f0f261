/*
 * Requests a page of vCards in the je:eim:org namespace. getChildElementXML writes a getVCards
 * element whose type attribute and child elements come from the fields, leaving out tenementId and
 * endTime when they are empty. total, params and vcards hold reply data and are not written into
 * the request.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.Vcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class GetVCardsIQ extends IQ {
    private String type = "mainVersion";
    private String scope = "all";
    private String tenementId = "";
    private String startTime = "";
    private String endTime = "";
    private boolean includeVCard = true;
    private boolean withDn = true;
    private int startIndex = 0;
    private int maxNumber = 30;

    private int total = 0;
    private Map<String, String> params = new HashMap<String, String>();
    private List<Vcard> vcards = new ArrayList<Vcard>();

    public void setType(String type) {
        this.type = type;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTenementId(String tenementId) {
        this.tenementId = tenementId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setIncludeVCard(boolean includeVCard) {
        this.includeVCard = includeVCard;
    }

    public void setWithDn(boolean withDn) {
        this.withDn = withDn;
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

    public void addVCard(Vcard vcard) {
        this.vcards.add(vcard);
    }

    public void putParam(String key, String value) {
        this.params.put(key, value);
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<jeExtension xmlns=\"je:eim:org\">");
        // With the defaults this produces <getVCards
        // type="mainVersion"><scope>all</scope><startTime></startTime><includeVCard>true</includeVCard><withDn>true</withDn><startIndex>0</startIndex><maxNumber>30</maxNumber></getVCards>.
        sb.append("<getVCards type=\"").append(this.type).append("\">");
        sb.append("<scope>").append(this.scope).append("</scope>");
        // TextUtils.isEmpty treats null like "", so a null tenementId is left out, whereas
        // startTime is always written, as an empty element when left at its default.
        if (!TextUtils.isEmpty(this.tenementId)) {
            sb.append("<tenementId>").append(this.tenementId)
                    .append("</tenementId>");
        }
        sb.append("<startTime>").append(this.startTime).append("</startTime>");
        if (!TextUtils.isEmpty(this.endTime)) {
            sb.append("<endTime>").append(this.endTime).append("</endTime>");
        }
        // Booleans are appended as the text true or false.
        sb.append("<includeVCard>").append(this.includeVCard)
                .append("</includeVCard>");
        sb.append("<withDn>").append(this.withDn).append("</withDn>");
        sb.append("<startIndex>").append(this.startIndex).append("</startIndex>");
        sb.append("<maxNumber>").append(this.maxNumber).append("</maxNumber>");
        sb.append("</getVCards>");
        sb.append("</jeExtension>");
        return sb.toString();
    }

}
