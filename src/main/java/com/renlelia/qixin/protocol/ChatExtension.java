package com.renlelia.qixin.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One text item in its own x element, in the je:x:richMsg namespace that RichMessageProvider
 * reads. Each content element may carry a lang attribute; the texts are kept per language, and
 * the first text seen is the default body used when no language matches.
 */
public class ChatExtension implements PacketExtension {
    private String type;
    private String body;
    /**
     * Language such as "en-US" (or "" for a content without lang) to the text in that language.
     */
    private Map<String, String> bodies = new LinkedHashMap<String, String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getBodies() {
        return bodies;
    }

    /**
     * A content with no language known yet: the first one becomes the default body.
     */
    public void addContent(String content) {
        if (body == null) {
            body = content;
        }
    }

    /**
     * Keeps the text under its language. A later content with the same language replaces it.
     */
    public void addContent(String lang, String content) {
        bodies.put(lang, content);
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "je:x:richMsg";
    }

    /*<x xmlns="je:x:richMsg">
<item type="text">
<content>hello</content>
<content lang="en-US">hello</content>
</item>
</x>*/
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        buf.append("<item type=\"").append(StringUtils.escapeForXML(type == null ? "text" : type)).append("\">");
        // The default body goes first without lang, then every language that differs from "".
        if (body != null) {
            buf.append("<content>").append(StringUtils.escapeForXML(body)).append("</content>");
        }
        for (Map.Entry<String, String> entry : bodies.entrySet()) {
            if (entry.getKey() == null || entry.getKey().length() == 0) {
                continue;
            }
            buf.append("<content lang=\"").append(StringUtils.escapeForXML(entry.getKey())).append("\">")
                    .append(StringUtils.escapeForXML(entry.getValue())).append("</content>");
        }
        buf.append("</item>");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
