/*
 * Stand-in for org.jivesoftware.smack.util.PacketParserUtils of the modified Smack 3.x fork the app
 * was written against (replaces the 3.2.1 class). parseMessage returns a List<Packet>, as the
 * fork's does (one Message per message element), and fills the fork's Message fields (see
 * packet.Message). Stream errors keep their text and application reason (see
 * packet.StreamError). IQ children and extensions are parsed by the providers registered in
 * ProviderManager; an IQ get/set nobody parses is answered with feature-not-implemented.
 */
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads stanzas from an XmlPullParser that is on their start tag and stops on their end tag.
 * parseMessage, parsePresence and parseIQ loop over the child start tags and hand each known child
 * to its own reader. Any other child goes to a ProviderManager provider; for a message or presence
 * child with no provider, it becomes a DefaultPacketExtension of name/value pairs. Error children
 * go to parseError in all three, and properties blocks go to parseProperties in messages and
 * presences. A provider registered as a Class is filled by parseWithIntrospection through its
 * setters.
 */
public class PacketParserUtils {

    private static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";
    private static final String NS_STREAMS = "urn:ietf:params:xml:ns:xmpp-streams";
    private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /**
     * Parses the message element the parser is on and returns the packets it carries: the
     * Message, with the fork's fields read from its attributes, content and delay elements.
     */
    public static List<Packet> parseMessage(XmlPullParser parser) throws XmlPullParserException, IOException {
        try {
            return readMessage(parser);
        } catch (XmlPullParserException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // an extension provider failed: reported as a parse error, as the callers expect
            throw new XmlPullParserException(e.toString(), parser, e);
        }
    }

    private static List<Packet> readMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        message.setDirection(Message.DIRECTION_INCOMING);
        String id = parser.getAttributeValue("", "id");
        message.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        message.setTo(parser.getAttributeValue("", "to"));
        message.setFrom(parser.getAttributeValue("", "from"));
        message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        String language = getLanguageAttribute(parser);

        String defaultLanguage = null;
        if (language != null && !"".equals(language.trim())) {
            message.setLanguage(language);
            defaultLanguage = language;
        } else {
            defaultLanguage = Packet.getDefaultLanguage();
        }

        // The fork's fields carried as attributes.
        String value = parser.getAttributeValue("", "textMsgType");
        if (value != null) {
            try {
                message.setTextMsgType(Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                // stays 0
            }
        }
        message.setNotifyMsg(isTrue(parser.getAttributeValue("", "notifyMsg")));
        message.setSmiley(isTrue(parser.getAttributeValue("", "smiley")));
        value = parser.getAttributeValue("", "noticeTime");
        if (value != null) {
            message.setNoticeTime(parseDate(value));
        }
        message.setTenementID(parser.getAttributeValue("", "tenementID"));
        message.setNeedResponse(isTrue(parser.getAttributeValue("", "needResponse")));
        message.setRefreshUI(isTrue(parser.getAttributeValue("", "refreshUI")));
        message.setShowInRecent(isTrue(parser.getAttributeValue("", "showInRecent")));
        message.setRequest(isTrue(parser.getAttributeValue("", "request")));
        message.setFromOri(parser.getAttributeValue("", "fromOri"));
        message.setMessageId(parser.getAttributeValue("", "messageId"));

        String delayStamp = null;
        String legacyStamp = null;
        boolean done = false;
        String thread = null;
        Map<String, Object> properties = null;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if (elementName.equals("subject")) {
                    String xmlLang = getLanguageAttribute(parser);
                    if (xmlLang == null) {
                        xmlLang = defaultLanguage;
                    }
                    String subject = parseContent(parser);
                    if (message.getSubject(xmlLang) == null) {
                        message.addSubject(xmlLang, subject);
                    }
                } else if (elementName.equals("body")) {
                    String xmlLang = getLanguageAttribute(parser);
                    if (xmlLang == null) {
                        xmlLang = defaultLanguage;
                    }
                    String body = parseContent(parser);
                    if (message.getBody(xmlLang) == null) {
                        message.addBody(xmlLang, body);
                    }
                } else if (elementName.equals("thread")) {
                    if (thread == null) {
                        thread = parser.nextText();
                    }
                } else if (elementName.equals("error")) {
                    message.setError(parseError(parser));
                } else if (elementName.equals("properties") && namespace.equals(PROPERTIES_NAMESPACE)) {
                    properties = parseProperties(parser);
                } else if (elementName.equals("content") && (namespace == null || namespace.length() == 0
                        || namespace.equals("jabber:client"))) {
                    message.setContent(parser.nextText());
                } else {
                    if (elementName.equals("delay") && "urn:xmpp:delay".equals(namespace)) {
                        delayStamp = parser.getAttributeValue("", "stamp");
                    } else if (elementName.equals("x") && "jabber:x:delay".equals(namespace)) {
                        legacyStamp = parser.getAttributeValue("", "stamp");
                    }
                    message.addExtension(parsePacketExtension(elementName, namespace, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("message")) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Stream ended inside a message");
            }
        }

        message.setThread(thread);
        if (properties != null) {
            for (String name : properties.keySet()) {
                message.setProperty(name, properties.get(name));
            }
        }
        if (delayStamp != null) {
            message.setStamp(parseDate(delayStamp));
        } else if (legacyStamp != null) {
            message.setStamp(parseDate(legacyStamp));
        }
        List<Packet> packets = new ArrayList<Packet>(1);
        packets.add(message);
        return packets;
    }

    private static boolean isTrue(String value) {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private static java.util.Date parseDate(String value) {
        try {
            return StringUtils.parseXEP0082Date(value);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** The text and markup inside the current element, up to its end tag. */
    private static String parseContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder content = new StringBuilder();
        int parserDepth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == parserDepth)) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                content.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                content.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                content.append(parser.getText());
            }
        }
        return content.toString();
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence.Type type = Presence.Type.available;
        String typeString = parser.getAttributeValue("", "type");
        if (typeString != null && !typeString.equals("")) {
            try {
                type = Presence.Type.valueOf(typeString);
            } catch (IllegalArgumentException iae) {
                System.err.println("Found invalid presence type " + typeString);
            }
        }
        Presence presence = new Presence(type);
        presence.setTo(parser.getAttributeValue("", "to"));
        presence.setFrom(parser.getAttributeValue("", "from"));
        String id = parser.getAttributeValue("", "id");
        presence.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);

        String language = getLanguageAttribute(parser);
        if (language != null && !"".equals(language.trim())) {
            presence.setLanguage(language);
        }

        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if (elementName.equals("status")) {
                    presence.setStatus(parser.nextText());
                } else if (elementName.equals("priority")) {
                    try {
                        int priority = Integer.parseInt(parser.nextText().trim());
                        presence.setPriority(priority);
                    } catch (NumberFormatException nfe) {
                        // ignore
                    } catch (IllegalArgumentException iae) {
                        // Presence priority is out of range so assume priority to be zero
                        presence.setPriority(0);
                    }
                } else if (elementName.equals("show")) {
                    String modeText = parser.nextText().trim();
                    try {
                        presence.setMode(Presence.Mode.valueOf(modeText));
                    } catch (IllegalArgumentException iae) {
                        System.err.println("Found invalid presence mode " + modeText);
                    }
                } else if (elementName.equals("error")) {
                    presence.setError(parseError(parser));
                } else if (elementName.equals("properties") && namespace.equals(PROPERTIES_NAMESPACE)) {
                    Map<String, Object> properties = parseProperties(parser);
                    for (String name : properties.keySet()) {
                        presence.setProperty(name, properties.get(name));
                    }
                } else {
                    presence.addExtension(parsePacketExtension(elementName, namespace, parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("presence")) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Stream ended inside a presence");
            }
        }
        return presence;
    }

    public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception {
        IQ iqPacket = null;

        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        XMPPError error = null;

        boolean done = false;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                String namespace = parser.getNamespace();
                if (elementName.equals("error")) {
                    error = parseError(parser);
                } else if (iqPacket == null && elementName.equals("query") && namespace.equals("jabber:iq:auth")) {
                    iqPacket = parseAuthentication(parser);
                } else if (iqPacket == null && elementName.equals("query") && namespace.equals("jabber:iq:roster")) {
                    iqPacket = parseRoster(parser);
                } else if (iqPacket == null && elementName.equals("query") && namespace.equals("jabber:iq:register")
                        && ProviderManager.getInstance().getIQProvider(elementName, namespace) == null) {
                    iqPacket = parseRegistration(parser);
                } else if (iqPacket == null && elementName.equals("bind")
                        && namespace.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
                    iqPacket = parseResourceBinding(parser);
                } else if (iqPacket == null) {
                    Object provider = ProviderManager.getInstance().getIQProvider(elementName, namespace);
                    if (provider != null) {
                        if (provider instanceof IQProvider) {
                            iqPacket = ((IQProvider) provider).parseIQ(parser);
                        } else if (provider instanceof Class) {
                            iqPacket = (IQ) parseWithIntrospection(elementName, (Class) provider, parser);
                        }
                    } else {
                        skipElement(parser);
                    }
                } else {
                    skipElement(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("iq")) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Stream ended inside an IQ");
            }
        }

        if (iqPacket == null) {
            if (IQ.Type.GET == type || IQ.Type.SET == type) {
                // No provider for the request: answer feature-not-implemented.
                iqPacket = new IQ() {
                    public String getChildElementXML() {
                        return null;
                    }
                };
                iqPacket.setPacketID(id);
                iqPacket.setTo(from);
                iqPacket.setFrom(to);
                iqPacket.setType(IQ.Type.ERROR);
                iqPacket.setError(new XMPPError(XMPPError.Condition.feature_not_implemented));
                // The error reply is sent only when the connection is non-null and connected;
                // Smack 3.2.1 calls sendPacket on the connection it is given without these checks.
                if (connection != null && connection.isConnected()) {
                    connection.sendPacket(iqPacket);
                }
                return null;
            } else {
                iqPacket = new IQ() {
                    public String getChildElementXML() {
                        return null;
                    }
                };
            }
        }

        iqPacket.setPacketID(id);
        iqPacket.setTo(to);
        iqPacket.setFrom(from);
        iqPacket.setType(type);
        iqPacket.setError(error);

        return iqPacket;
    }

    /** Moves the parser past the end tag of the element it is on. */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return;
            }
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    private static Authentication parseAuthentication(XmlPullParser parser) throws Exception {
        Authentication authentication = new Authentication();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("username")) {
                    authentication.setUsername(parser.nextText());
                } else if (parser.getName().equals("password")) {
                    authentication.setPassword(parser.nextText());
                } else if (parser.getName().equals("digest")) {
                    authentication.setDigest(parser.nextText());
                } else if (parser.getName().equals("resource")) {
                    authentication.setResource(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }
        return authentication;
    }

    private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
        RosterPacket roster = new RosterPacket();
        boolean done = false;
        RosterPacket.Item item = null;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    String jid = parser.getAttributeValue("", "jid");
                    String name = parser.getAttributeValue("", "name");
                    item = new RosterPacket.Item(jid, name);
                    String ask = parser.getAttributeValue("", "ask");
                    item.setItemStatus(RosterPacket.ItemStatus.fromString(ask));
                    String subscription = parser.getAttributeValue("", "subscription");
                    item.setItemType(RosterPacket.ItemType.valueOf(subscription != null ? subscription : "none"));
                }
                if (parser.getName().equals("group") && item != null) {
                    final String groupName = parser.nextText();
                    if (groupName != null && groupName.trim().length() > 0) {
                        item.addGroupName(groupName);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    roster.addRosterItem(item);
                }
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }
        return roster;
    }

    private static Registration parseRegistration(XmlPullParser parser) throws Exception {
        Registration registration = new Registration();
        Map<String, String> fields = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getNamespace().equals("jabber:iq:register")) {
                    String name = parser.getName();
                    String value = "";
                    if (fields == null) {
                        fields = new HashMap<String, String>();
                    }
                    if (parser.next() == XmlPullParser.TEXT) {
                        value = parser.getText();
                    }
                    if (!name.equals("instructions")) {
                        fields.put(name, value);
                    } else {
                        registration.setInstructions(value);
                    }
                } else {
                    registration.addExtension(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }
        registration.setAttributes(fields);
        return registration;
    }

    private static Bind parseResourceBinding(XmlPullParser parser) throws IOException, XmlPullParserException {
        Bind bind = new Bind();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("resource")) {
                    bind.setResource(parser.nextText());
                } else if (parser.getName().equals("jid")) {
                    bind.setJid(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("bind")) {
                    done = true;
                }
            }
        }
        return bind;
    }

    public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception {
        List<String> mechanisms = new ArrayList<String>();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                if (elementName.equals("mechanism")) {
                    mechanisms.add(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("mechanisms")) {
                    done = true;
                }
            }
        }
        return mechanisms;
    }

    public static Collection<String> parseCompressionMethods(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        List<String> methods = new ArrayList<String>();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                if (elementName.equals("method")) {
                    methods.add(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("compression")) {
                    done = true;
                }
            }
        }
        return methods;
    }

    /** Properties (http://www.jivesoftware.com/xmlns/xmpp/properties) of simple types. */
    public static Map<String, Object> parseProperties(XmlPullParser parser) throws Exception {
        Map<String, Object> properties = new HashMap<String, Object>();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("property")) {
                boolean done = false;
                String name = null;
                String type = null;
                String valueText = null;
                Object value = null;
                while (!done) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        String elementName = parser.getName();
                        if (elementName.equals("name")) {
                            name = parser.nextText();
                        } else if (elementName.equals("value")) {
                            type = parser.getAttributeValue("", "type");
                            valueText = parser.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("property")) {
                            if ("integer".equals(type)) {
                                value = Integer.valueOf(valueText);
                            } else if ("long".equals(type)) {
                                value = Long.valueOf(valueText);
                            } else if ("float".equals(type)) {
                                value = Float.valueOf(valueText);
                            } else if ("double".equals(type)) {
                                value = Double.valueOf(valueText);
                            } else if ("boolean".equals(type)) {
                                value = Boolean.valueOf(valueText);
                            } else if ("string".equals(type)) {
                                value = valueText;
                            }
                            // java-object values are not deserialized
                            if (name != null && value != null) {
                                properties.put(name, value);
                            }
                            done = true;
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("properties")) {
                    break;
                }
            }
        }
        return properties;
    }

    /**
     * Parses the stream error the parser is on: the condition in the streams namespace, its text,
     * and the application reason (a reason element's text, or the name of an element in another
     * namespace).
     */
    public static StreamError parseStreamError(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String firstElement = null;
        String text = null;
        String reason = null;
        int depth = parser.getDepth();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if (firstElement == null) {
                    firstElement = name;
                }
                // The code is the first element in the streams namespace other than text, with the
                // first child's name as fallback; Smack 3.2.1 builds a new StreamError from every
                // start tag it meets, so there the last child, such as text, becomes the code.
                if (NS_STREAMS.equals(namespace)) {
                    if (name.equals("text")) {
                        text = parser.nextText();
                    } else if (code == null) {
                        code = name;
                    }
                } else if (name.equals("reason")) {
                    reason = parser.nextText();
                } else if (name.equals("text")) {
                    text = parser.nextText();
                } else if (reason == null) {
                    reason = name;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("error") && parser.getDepth() == depth) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }
        if (code == null) {
            code = firstElement;
        }
        return new StreamError(code, text, reason);
    }

    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        String errorCode = "-1";
        String type = null;
        String message = null;
        String condition = null;
        List<PacketExtension> extensions = new ArrayList<PacketExtension>();

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals("code")) {
                errorCode = parser.getAttributeValue("", "code");
            }
            if (parser.getAttributeName(i).equals("type")) {
                type = parser.getAttributeValue("", "type");
            }
        }
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("text")) {
                    message = parser.nextText();
                } else {
                    String elementName = parser.getName();
                    String namespace = parser.getNamespace();
                    if (NS_STANZAS.equals(namespace)) {
                        condition = elementName;
                        skipElement(parser);
                    } else {
                        extensions.add(parsePacketExtension(elementName, namespace, parser));
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("error")) {
                    done = true;
                }
            }
        }
        XMPPError.Type errorType = XMPPError.Type.CANCEL;
        try {
            if (type != null) {
                errorType = XMPPError.Type.valueOf(type.toUpperCase());
            }
        } catch (IllegalArgumentException iae) {
            // keep CANCEL
        }
        int code;
        try {
            // A code attribute that is not a number gives -1 here; Smack 3.2.1 passes it straight
            // to Integer.parseInt, so such an error throws NumberFormatException there.
            code = Integer.parseInt(errorCode.trim());
        } catch (NumberFormatException e) {
            code = -1;
        }
        return new XMPPError(code, errorType, condition, message, extensions);
    }

    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser)
            throws Exception {
        Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider != null) {
            if (provider instanceof PacketExtensionProvider) {
                return ((PacketExtensionProvider) provider).parseExtension(parser);
            } else if (provider instanceof Class) {
                return (PacketExtension) parseWithIntrospection(elementName, (Class) provider, parser);
            }
        }
        // No provider: a DefaultPacketExtension with the child elements as name/value pairs.
        DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        int depth = parser.getDepth();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (parser.isEmptyElementTag()) {
                    extension.setValue(name, "");
                } else {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        String value = parser.getText();
                        extension.setValue(name, value);
                    } else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                        done = true;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(elementName) && parser.getDepth() == depth) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }
        return extension;
    }

    private static String getLanguageAttribute(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            if ("xml:lang".equals(attributeName)
                    || ("lang".equals(attributeName) && "xml".equals(parser.getAttributePrefix(i)))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Builds an instance of the class and sets each child element through the bean setter of the
     * same name, converting the text to the setter's parameter type.
     */
    public static Object parseWithIntrospection(String elementName, Class objectClass, XmlPullParser parser)
            throws Exception {
        boolean done = false;
        Object object = objectClass.newInstance();
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String stringValue = parser.nextText();
                String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // The setter is looked up as a public one-argument method named set plus the
                // element name with its first letter capitalized, and a child with no such method
                // is passed over. Smack 3.2.1 finds the property through
                // java.beans.PropertyDescriptor, which throws IntrospectionException when the
                // class lacks the getter or the setter.
                for (Method method : objectClass.getMethods()) {
                    if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                        Object value = decode(method.getParameterTypes()[0], stringValue);
                        method.invoke(object, value);
                        break;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(elementName)) {
                    done = true;
                }
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
        }
        return object;
    }

    private static Object decode(Class type, String value) throws Exception {
        if (type.getName().equals("java.lang.String")) {
            return value;
        }
        if (type.getName().equals("boolean") || type.getName().equals("java.lang.Boolean")) {
            return Boolean.valueOf(value);
        }
        if (type.getName().equals("int") || type.getName().equals("java.lang.Integer")) {
            return Integer.valueOf(value);
        }
        if (type.getName().equals("long") || type.getName().equals("java.lang.Long")) {
            return Long.valueOf(value);
        }
        if (type.getName().equals("float") || type.getName().equals("java.lang.Float")) {
            return Float.valueOf(value);
        }
        if (type.getName().equals("double") || type.getName().equals("java.lang.Double")) {
            return Double.valueOf(value);
        }
        if (type.getName().equals("java.lang.Class")) {
            return Class.forName(value);
        }
        return null;
    }
}
