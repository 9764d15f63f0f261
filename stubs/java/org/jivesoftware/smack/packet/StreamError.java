/*
 * Stand-in for org.jivesoftware.smack.packet.StreamError of the modified Smack 3.x fork the app was
 * written against (replaces the 3.2.1 class). Besides the condition (getCode) the fork keeps the
 * error's text and an application reason. PacketParserUtils.parseStreamError fills them from
 *   <stream:error><CONDITION xmlns="urn:ietf:params:xml:ns:xmpp-streams"/>
 *     <text xmlns="urn:ietf:params:xml:ns:xmpp-streams">TEXT</text>
 *     <reason>REASON</reason>  (or an application element named REASON in another namespace)
 *   </stream:error>
 * The client itself uses the code "server_close_stream" when the server ends the stream.
 */
package org.jivesoftware.smack.packet;

public class StreamError {

    private final String code;
    private String text;
    private String reason;

    public StreamError(String code) {
        this.code = code;
    }

    public StreamError(String code, String text, String reason) {
        this.code = code;
        this.text = text;
        this.reason = reason;
    }

    /** The stream error condition, e.g. conflict, not-authorized, policy-violation. */
    public String getCode() {
        return code;
    }

    /** The human-readable text the server sent, or null. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The application reason (e.g. userDeleted for policy-violation), or null. */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String toString() {
        StringBuilder txt = new StringBuilder();
        txt.append("stream:error (").append(code).append(")");
        if (reason != null) {
            txt.append(" reason: ").append(reason);
        }
        if (text != null) {
            txt.append(" text: ").append(text);
        }
        return txt.toString();
    }
}
