/*
 * Stand-in server (not part of the app): a small XML element tree and a streaming tokenizer for the
 * XMPP stream the stand-in server speaks. Own code; handles what XMPP needs (no DTDs, no CDATA).
 */
package standin.server;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Xml {

    private Xml() {
    }

    /** One element: name, attributes, child elements and text. */
    public static final class El {
        public final String name;
        public final Map<String, String> attrs = new LinkedHashMap<String, String>();
        public final List<El> children = new ArrayList<El>();
        public final StringBuilder text = new StringBuilder();

        public El(String name) {
            this.name = name;
        }

        public El attr(String k, Object v) {
            if (v != null) {
                attrs.put(k, String.valueOf(v));
            }
            return this;
        }

        public String attr(String k) {
            return attrs.get(k);
        }

        public El add(El child) {
            children.add(child);
            return this;
        }

        /** Adds a new child element and returns it. */
        public El child(String name) {
            El c = new El(name);
            children.add(c);
            return c;
        }

        public El text(Object t) {
            if (t != null) {
                text.append(t);
            }
            return this;
        }

        public String text() {
            return text.toString();
        }

        /** First child with this local name, or null. */
        public El find(String name) {
            for (El c : children) {
                if (c.name.equals(name) || c.name.endsWith(":" + name)) {
                    return c;
                }
            }
            return null;
        }

        public List<El> findAll(String name) {
            List<El> out = new ArrayList<El>();
            for (El c : children) {
                if (c.name.equals(name)) {
                    out.add(c);
                }
            }
            return out;
        }

        /** Text of the first child with this name, or null. */
        public String childText(String name) {
            El c = find(name);
            return c == null ? null : c.text();
        }

        /** The first child element (the payload of an IQ), or null. */
        public El first() {
            return children.isEmpty() ? null : children.get(0);
        }

        public String ns() {
            return attrs.get("xmlns");
        }

        public El copy() {
            El e = new El(name);
            e.attrs.putAll(attrs);
            e.text.append(text);
            for (El c : children) {
                e.children.add(c.copy());
            }
            return e;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            }
            if (children.isEmpty() && text.length() == 0) {
                sb.append("/>");
                return;
            }
            sb.append('>').append(escape(text.toString()));
            for (El c : children) {
                c.write(sb);
            }
            sb.append("</").append(name).append('>');
        }
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0) {
                sb.append(c);
                i++;
                continue;
            }
            String ent = s.substring(i + 1, semi);
            if (ent.equals("lt")) sb.append('<');
            else if (ent.equals("gt")) sb.append('>');
            else if (ent.equals("amp")) sb.append('&');
            else if (ent.equals("quot")) sb.append('"');
            else if (ent.equals("apos")) sb.append('\'');
            else if (ent.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
            else if (ent.startsWith("#")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
            else sb.append('&').append(ent).append(';');
            i = semi + 1;
        }
        return sb.toString();
    }

    /** Receives the stream: its opening tag, each complete top-level stanza, and its end. */
    public interface StreamHandler {
        void streamOpened(El header) throws IOException;

        void stanza(El stanza) throws IOException;

        void streamClosed() throws IOException;
    }

    /**
     * Reads an XMPP stream from the reader: depth-0 element is the stream; a <stream:stream> start tag
     * inside it (stream restart after SASL) is reported as a new opening. Returns at end of input.
     */
    public static void readStream(Reader in, StreamHandler h) throws IOException {
        List<El> stack = new ArrayList<El>();
        StringBuilder buf = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '<') {
                buf.setLength(0);
                buf.append((char) c);
                while ((c = in.read()) != -1 && c != '<') {
                    buf.append((char) c);
                }
                if (stack.size() > 1) {
                    stack.get(stack.size() - 1).text.append(unescape(buf.toString()));
                }
                if (c == -1) {
                    break;
                }
            }
            // c == '<': read the tag up to '>' (quotes respected)
            buf.setLength(0);
            char quote = 0;
            while ((c = in.read()) != -1) {
                if (quote != 0) {
                    if (c == quote) quote = 0;
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
                buf.append((char) c);
            }
            if (c == -1) {
                break;
            }
            String tag = buf.toString();
            if (tag.startsWith("?") || tag.startsWith("!")) {
                continue;
            }
            if (tag.startsWith("/")) {
                String name = tag.substring(1).trim();
                if (name.equals("stream:stream") || stack.isEmpty()) {
                    h.streamClosed();
                    return;
                }
                El done = stack.remove(stack.size() - 1);
                if (stack.size() == 1) {
                    h.stanza(done);
                }
                continue;
            }
            boolean selfClosing = tag.endsWith("/");
            if (selfClosing) {
                tag = tag.substring(0, tag.length() - 1);
            }
            El el = parseTag(tag);
            if (el.name.equals("stream:stream")) {
                stack.clear();
                stack.add(el);
                h.streamOpened(el);
                continue;
            }
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.size() >= 2) {
                stack.get(stack.size() - 1).children.add(el);
            }
            if (selfClosing) {
                if (stack.size() == 1) {
                    h.stanza(el);
                }
            } else {
                stack.add(el);
            }
        }
        h.streamClosed();
    }

    static El parseTag(String tag) {
        int i = 0;
        int n = tag.length();
        while (i < n && !Character.isWhitespace(tag.charAt(i))) i++;
        El el = new El(tag.substring(0, i));
        while (i < n) {
            while (i < n && Character.isWhitespace(tag.charAt(i))) i++;
            int eq = tag.indexOf('=', i);
            if (eq < 0) break;
            String key = tag.substring(i, eq).trim();
            int q = eq + 1;
            while (q < n && Character.isWhitespace(tag.charAt(q))) q++;
            if (q >= n) break;
            char quote = tag.charAt(q);
            int end = tag.indexOf(quote, q + 1);
            if (end < 0) break;
            el.attrs.put(key, unescape(tag.substring(q + 1, end)));
            i = end + 1;
        }
        return el;
    }

    /** Parses one complete XML fragment (used for stored payloads). */
    public static El parse(String xml) {
        final El[] out = new El[1];
        try {
            readStream(new java.io.StringReader("<stream:stream>" + xml + "</stream:stream>"), new StreamHandler() {
                public void streamOpened(El header) {
                }

                public void stanza(El stanza) {
                    if (out[0] == null) out[0] = stanza;
                }

                public void streamClosed() {
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out[0];
    }
}
