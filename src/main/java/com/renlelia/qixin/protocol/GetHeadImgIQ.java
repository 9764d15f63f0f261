/*
 * Asks for one user's head image under the organization namespace. Only non-result IQs produce the
 * getHeadImg request; a RESULT IQ yields an empty child element string.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.Avatar;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;

/**
 * 
 * 获取头像的IQ结构
 * 
 */
public class GetHeadImgIQ extends IQ {
    private String jid;
    private Avatar avatar;
    private String imageType = "";

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    @Override
    public String getChildElementXML() {
        final StringBuilder buffer = new StringBuilder();
        if (getType().equals(Type.RESULT)) {
        } else {
            buffer.append("<jeExtension  xmlns=\"http://ejiahe.com/eim/organization\" >");
            buffer.append("<getHeadImg>");
            // Call setJid first: string concatenation writes a null jid as the text null.
            buffer.append("<user jid=\"" + jid + "\" />");
            buffer.append("</getHeadImg>");
            buffer.append("</jeExtension>");
        }
        return buffer.toString();
    }
}
