/*
 * Stand-in server (not part of the app): the utilities server part `jeutils.<domain>`
 * (NS/utils): getTime answers the server's clock in UTC with milliseconds.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsPart {

    static final String PART = "jeutils";
    static final String NS = XmppServer.NS_ROOT + "/utils";

    void register(XmppServer xmpp) {
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null || !req.name.equals("getTime")) {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                out.child("getTime").child("UTC").text(utcNow());
                return out;
            }
        });
    }

    static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
