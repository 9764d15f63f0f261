/*
 * Stand-in for org.jivesoftware.smack.packet.Message of the modified Smack 3.x fork the app was
 * written against (replaces the 3.2.1 class; keeps all of its members). The fork's message carries
 * extra fields. Local bookkeeping, never sent: direction, local, processed, remindMe, archiveType,
 * deleted. Read from the stanza by PacketParserUtils.parseMessage and written by toXML:
 *   stamp        the delay element (urn:xmpp:delay, or legacy jabber:x:delay); null when absent
 *   attributes of the message element, in no namespace:
 *     textMsgType="2" (broadcast), notifyMsg="true", smiley="true", noticeTime (XEP-0082 date),
 *     tenementID, needResponse="true", refreshUI="true", showInRecent="true", request="true",
 *     fromOri (original sender), messageId
 *   content      text of a child element content (public-account messages)
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds a message stanza whose subjects and bodies are kept in sets of language-and-text pairs; a
 * null or empty language resolves to the message's own xml:lang, or else to the default language
 * from getDefaultLanguage, and a lookup returns the first pair of that language the set yields.
 * toXML writes the attributes, then the default-language subject and body without xml:lang and the
 * others with it, then thread, content, the error of an error message and the extensions. The
 * fork's stanza fields are written only when set (non-zero, true or non-null), the local ones
 * never, and no fork field takes part in equals or hashCode.
 */
public class Message extends Packet {

    /** Direction values, as AppConstants has them: sent by this account, or received. */
    public static final int DIRECTION_OUTGOING = 1;
    public static final int DIRECTION_INCOMING = 2;

    private Type type = Type.normal;
    private String thread = null;
    private String language;

    private final Set<Subject> subjects = new HashSet<Subject>();
    private final Set<Body> bodies = new HashSet<Body>();

    // Fork fields kept locally
    private int direction = DIRECTION_OUTGOING;
    private boolean isLocal = false;
    private boolean processed = false;
    private boolean remindMe = false;
    private String archiveType;
    private boolean deleted = false;

    // Fork fields carried by the stanza
    private Date stamp;
    private int textMsgType = 0;
    private boolean notifyMsg = false;
    private boolean smiley = false;
    private Date noticeTime;
    private String tenementID;
    private boolean needResponse = false;
    private boolean refreshUI = false;
    private boolean showInRecent = false;
    private boolean request = false;
    private String fromOri;
    private String messageId;
    private String content;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public String getSubject() {
        return getSubject(null);
    }

    public String getSubject(String language) {
        Subject subject = getMessageSubject(language);
        return subject == null ? null : subject.subject;
    }

    private Subject getMessageSubject(String language) {
        language = determineLanguage(language);
        for (Subject subject : subjects) {
            if (language.equals(subject.language)) {
                return subject;
            }
        }
        return null;
    }

    public Collection<Subject> getSubjects() {
        return Collections.unmodifiableCollection(subjects);
    }

    public void setSubject(String subject) {
        if (subject == null) {
            removeSubject("");
            return;
        }
        addSubject(null, subject);
    }

    public Subject addSubject(String language, String subject) {
        language = determineLanguage(language);
        Subject messageSubject = new Subject(language, subject);
        subjects.remove(messageSubject);
        subjects.add(messageSubject);
        return messageSubject;
    }

    public boolean removeSubject(String language) {
        language = determineLanguage(language);
        for (Subject subject : subjects) {
            if (language.equals(subject.language)) {
                return subjects.remove(subject);
            }
        }
        return false;
    }

    public boolean removeSubject(Subject subject) {
        return subjects.remove(subject);
    }

    public Collection<String> getSubjectLanguages() {
        Subject defaultSubject = getMessageSubject(null);
        List<String> languages = new ArrayList<String>();
        for (Subject subject : subjects) {
            if (!subject.equals(defaultSubject)) {
                languages.add(subject.language);
            }
        }
        return Collections.unmodifiableCollection(languages);
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        Body body = getMessageBody(language);
        return body == null ? null : body.message;
    }

    private Body getMessageBody(String language) {
        language = determineLanguage(language);
        for (Body body : bodies) {
            if (language.equals(body.language)) {
                return body;
            }
        }
        return null;
    }

    public Collection<Body> getBodies() {
        return Collections.unmodifiableCollection(bodies);
    }

    public void setBody(String body) {
        if (body == null) {
            removeBody("");
            return;
        }
        addBody(null, body);
    }

    public Body addBody(String language, String body) {
        language = determineLanguage(language);
        Body messageBody = new Body(language, body);
        bodies.remove(messageBody);
        bodies.add(messageBody);
        return messageBody;
    }

    public boolean removeBody(String language) {
        language = determineLanguage(language);
        for (Body body : bodies) {
            if (language.equals(body.language)) {
                return bodies.remove(body);
            }
        }
        return false;
    }

    public boolean removeBody(Body body) {
        return bodies.remove(body);
    }

    public Collection<String> getBodyLanguages() {
        Body defaultBody = getMessageBody(null);
        List<String> languages = new ArrayList<String>();
        for (Body body : bodies) {
            if (!body.equals(defaultBody)) {
                languages.add(body.language);
            }
        }
        return Collections.unmodifiableCollection(languages);
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private String determineLanguage(String language) {
        // empty string is passed by #setSubject() and #setBody() and is the same as null
        language = "".equals(language) ? null : language;
        // if given language is null check if message language is set
        if (language == null && this.language != null) {
            return this.language;
        } else if (language == null) {
            return getDefaultLanguage();
        } else {
            return language;
        }
    }

    // ------------------------------------------------------------------ fork fields

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public boolean isRemindMe() {
        return remindMe;
    }

    public void setRemindMe(boolean remindMe) {
        this.remindMe = remindMe;
    }

    public String getArchiveType() {
        return archiveType;
    }

    public void setArchiveType(String archiveType) {
        this.archiveType = archiveType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** Send or archive time from the delay element; null when the stanza had none. */
    public Date getStamp() {
        return stamp;
    }

    public void setStamp(Date stamp) {
        this.stamp = stamp;
    }

    /** 2 marks a broadcast; 0 a plain message. */
    public int getTextMsgType() {
        return textMsgType;
    }

    public void setTextMsgType(int textMsgType) {
        this.textMsgType = textMsgType;
    }

    public boolean isNotifyMsg() {
        return notifyMsg;
    }

    public void setNotifyMsg(boolean notifyMsg) {
        this.notifyMsg = notifyMsg;
    }

    public boolean isSmiley() {
        return smiley;
    }

    public void setSmiley(boolean smiley) {
        this.smiley = smiley;
    }

    public Date getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(Date noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getTenementID() {
        return tenementID;
    }

    public void setTenementID(String tenementID) {
        this.tenementID = tenementID;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public boolean isRefreshUI() {
        return refreshUI;
    }

    public void setRefreshUI(boolean refreshUI) {
        this.refreshUI = refreshUI;
    }

    public boolean isShowInRecent() {
        return showInRecent;
    }

    public void setShowInRecent(boolean showInRecent) {
        this.showInRecent = showInRecent;
    }

    public boolean isRequest() {
        return request;
    }

    public void setRequest(boolean request) {
        this.request = request;
    }

    /** The original sender of a message relayed by a service; the from address when none. */
    public String getFromOri() {
        return fromOri != null ? fromOri : getFrom();
    }

    public void setFromOri(String fromOri) {
        this.fromOri = fromOri;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // ------------------------------------------------------------------ XML

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(getLanguage()).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        appendAttribute(buf, "textMsgType", textMsgType != 0 ? String.valueOf(textMsgType) : null);
        appendAttribute(buf, "notifyMsg", notifyMsg ? "true" : null);
        appendAttribute(buf, "smiley", smiley ? "true" : null);
        appendAttribute(buf, "noticeTime", noticeTime != null ? StringUtils.formatXEP0082Date(noticeTime) : null);
        appendAttribute(buf, "tenementID", tenementID);
        appendAttribute(buf, "needResponse", needResponse ? "true" : null);
        appendAttribute(buf, "refreshUI", refreshUI ? "true" : null);
        appendAttribute(buf, "showInRecent", showInRecent ? "true" : null);
        appendAttribute(buf, "request", request ? "true" : null);
        appendAttribute(buf, "fromOri", fromOri);
        appendAttribute(buf, "messageId", messageId);
        buf.append(">");

        Subject defaultSubject = getMessageSubject(null);
        if (defaultSubject != null) {
            buf.append("<subject>").append(StringUtils.escapeForXML(defaultSubject.subject)).append("</subject>");
        }
        for (Subject subject : getSubjects()) {
            if (subject.equals(defaultSubject)) {
                continue;
            }
            buf.append("<subject xml:lang=\"").append(subject.language).append("\">");
            buf.append(StringUtils.escapeForXML(subject.subject));
            buf.append("</subject>");
        }
        Body defaultBody = getMessageBody(null);
        if (defaultBody != null) {
            buf.append("<body>").append(StringUtils.escapeForXML(defaultBody.message)).append("</body>");
        }
        for (Body body : getBodies()) {
            if (body.equals(defaultBody)) {
                continue;
            }
            buf.append("<body xml:lang=\"").append(body.getLanguage()).append("\">");
            buf.append(StringUtils.escapeForXML(body.getMessage()));
            buf.append("</body>");
        }
        if (thread != null) {
            buf.append("<thread>").append(thread).append("</thread>");
        }
        if (content != null) {
            buf.append("<content>").append(StringUtils.escapeForXML(content)).append("</content>");
        }
        if (type == Type.error) {
            XMPPError error = getError();
            if (error != null) {
                buf.append(error.toXML());
            }
        }
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }

    private static void appendAttribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Message message = (Message) o;
        if (!super.equals(message)) {
            return false;
        }
        if (bodies.size() != message.bodies.size() || !bodies.containsAll(message.bodies)) {
            return false;
        }
        if (language != null ? !language.equals(message.language) : message.language != null) {
            return false;
        }
        if (subjects.size() != message.subjects.size() || !subjects.containsAll(message.subjects)) {
            return false;
        }
        if (thread != null ? !thread.equals(message.thread) : message.thread != null) {
            return false;
        }
        return type == message.type;
    }

    public int hashCode() {
        int result;
        result = (type != null ? type.hashCode() : 0);
        result = 31 * result + subjects.hashCode();
        result = 31 * result + (thread != null ? thread.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + bodies.hashCode();
        return result;
    }

    public static class Subject {

        private final String subject;
        private final String language;

        private Subject(String language, String subject) {
            if (language == null) {
                throw new NullPointerException("Language cannot be null.");
            }
            if (subject == null) {
                throw new NullPointerException("Subject cannot be null.");
            }
            this.language = language;
            this.subject = subject;
        }

        public String getLanguage() {
            return language;
        }

        public String getSubject() {
            return subject;
        }

        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.language.hashCode();
            result = prime * result + this.subject.hashCode();
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Subject other = (Subject) obj;
            return this.language.equals(other.language) && this.subject.equals(other.subject);
        }
    }

    public static class Body {

        private final String message;
        private final String language;

        private Body(String language, String message) {
            if (language == null) {
                throw new NullPointerException("Language cannot be null.");
            }
            if (message == null) {
                throw new NullPointerException("Message cannot be null.");
            }
            this.language = language;
            this.message = message;
        }

        public String getLanguage() {
            return language;
        }

        public String getMessage() {
            return message;
        }

        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + this.language.hashCode();
            result = prime * result + this.message.hashCode();
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Body other = (Body) obj;
            return this.language.equals(other.language) && this.message.equals(other.message);
        }
    }

    public enum Type {
        normal, chat, groupchat, headline, error;

        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }
}
