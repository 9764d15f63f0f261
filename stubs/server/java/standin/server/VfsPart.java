/*
 * Stand-in server (not part of the app): the file server part `jeVFS.<domain>` (NS/filesystem).
 * Hands out upload URLs for temporary files and chat images (applyUploadTempFile, applyUploadImg,
 * queryUploadURL) and for offline files (applySendOfflineFile); a file already kept with the same
 * digest needs no upload. When the offline file has been PUT, the receiver gets a createOfflineFile
 * event (kept for later when offline). Also: download tokens, isFileExisted, received / refused /
 * ignored / deleted offline files (the sender learns of the first two), and forwarding a kept file
 * to another user (transpondOfflineFile).
 */
package standin.server;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VfsPart {

    static final String PART = "jeVFS";
    static final String NS = XmppServer.NS_ROOT + "/filesystem";

    /** One kept file (temporary, image or offline). */
    static class VFile {
        String id;
        String name;
        long size;
        String digest;
        String path;
        String sender;
        String receiver;
        String status = "active";
        boolean uploaded;
        final long created = System.currentTimeMillis();
    }

    final StandInServer server;
    final Store store;
    final XmppServer xmpp;
    final Map<String, VFile> files = new ConcurrentHashMap<String, VFile>();

    VfsPart(StandInServer server) {
        this.server = server;
        this.store = server.store;
        this.xmpp = server.xmpp;
    }

    String url(VFile f) {
        return server.baseUrl() + f.path;
    }

    VFile byDigest(String digest) {
        if (digest == null || digest.isEmpty() || digest.equals("null")) {
            return null;
        }
        for (VFile f : files.values()) {
            if (f.uploaded && digest.equals(f.digest)) {
                return f;
            }
        }
        return null;
    }

    VFile newFile(String kind, Xml.El file, String sender) {
        VFile f = new VFile();
        f.id = UUID.randomUUID().toString().replace("-", "");
        f.name = file == null || file.attr("name") == null ? "file" : file.attr("name");
        f.size = file == null ? 0 : MessagePart.parseInt(file.attr("size"), 0);
        f.digest = file == null ? null : file.attr("digest");
        String ext = f.name.lastIndexOf('.') > 0 ? f.name.substring(f.name.lastIndexOf('.')) : "";
        f.path = "/files/" + kind + "/" + f.id + ext;
        f.sender = sender;
        files.put(f.id, f);
        return f;
    }

    void register() {
        xmpp.register(PART, NS, new XmppServer.IqHandler() {
            public Xml.El handle(XmppServer.Session from, Xml.El iq, Xml.El payload) throws XmppServer.IqError {
                Xml.El req = payload.first();
                if (req == null) {
                    throw new XmppServer.IqError("modify", "bad-request", 400);
                }
                Xml.El out = new Xml.El("jeExtension").attr("xmlns", NS);
                String n = req.name;
                if (n.equals("applyUploadTempFile") || n.equals("applyUploadImg") || n.equals("queryUploadURL")) {
                    Xml.El file = req.find("file");
                    String type = req.attr("type");
                    VFile same = byDigest(file == null ? null : file.attr("digest"));
                    Xml.El r = out.child(n);
                    if (same != null && !n.equals("queryUploadURL")) {
                        r.attr("isNeedUpload", "false");
                        r.child("file").attr("id", same.id).attr("name", same.name).attr("size", same.size)
                                .attr("accessableURL", url(same));
                        return out;
                    }
                    final VFile f = newFile(type == null ? "temp" : type, file, from.bareJid());
                    awaitUpload(f, null);
                    r.attr("isNeedUpload", "true");
                    r.child("file").attr("id", f.id).attr("name", f.name).attr("size", f.size);
                    r.child("uploadURL").text(url(f));
                } else if (n.equals("applySendOfflineFile")) {
                    Xml.El file = req.find("file");
                    Xml.El receiver = req.find("receiver");
                    if (file == null || receiver == null || store.user(XmppServer.Jid.node(receiver.attr("jid"))) == null) {
                        throw new XmppServer.IqError("modify", "item-not-found", 404).text("no such receiver");
                    }
                    VFile f = newFile("offline", file, from.bareJid());
                    f.receiver = XmppServer.Jid.bare(receiver.attr("jid"));
                    Xml.El r = out.child(n);
                    VFile same = byDigest(f.digest);
                    if (same != null) {
                        // the bytes are here already: no upload, the receiver is told now
                        f.path = same.path;
                        f.uploaded = true;
                        r.attr("isNeedUpload", "false");
                        r.child("file").attr("id", f.id).attr("name", f.name).attr("size", f.size)
                                .attr("accessableURL", url(f));
                        offer(f);
                        return out;
                    }
                    awaitUpload(f, "offline");
                    r.attr("isNeedUpload", "true");
                    r.child("file").attr("id", f.id).attr("name", f.name).attr("size", f.size);
                    r.child("uploadURL").text(url(f));
                } else if (n.equals("applyDownloadToken")) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    server.web.tokens.put(token, Boolean.TRUE);
                    out.child(n).child("token").text(token);
                } else if (n.equals("isFileExisted")) {
                    Xml.El r = out.child(n);
                    for (Xml.El fe : req.findAll("file")) {
                        VFile f = files.get(String.valueOf(fe.attr("id")));
                        boolean there = f != null && f.uploaded && !"dead".equals(f.status);
                        r.child("file").attr("id", fe.attr("id")).attr("isExisted", there);
                    }
                } else if (n.equals("receivedOfflineFile") || n.equals("refuseOfflineFile")) {
                    VFile f = fileOf(req);
                    if (f == null || !from.bareJid().equals(f.receiver)) {
                        throw new XmppServer.IqError("cancel", "item-not-found", 404);
                    }
                    f.status = n.equals("receivedOfflineFile") ? "received" : "refused";
                    Xml.El ev = new Xml.El("jeEvent").attr("xmlns", NS);
                    ev.child(n).child("file").attr("id", f.id).attr("name", f.name).attr("sender", f.sender)
                            .attr("receiver", f.receiver).attr("size", f.size);
                    event(f.sender, ev);
                    return null;
                } else if (n.equals("ignoreOfflineFile")) {
                    for (Xml.El fe : req.findAll("file")) {
                        VFile f = files.get(String.valueOf(fe.attr("id")));
                        if (f != null && from.bareJid().equals(f.receiver) && "active".equals(f.status)) {
                            f.status = "ignore";
                        }
                    }
                    return null;
                } else if (n.equals("delOfflineFile")) {
                    for (Xml.El fe : req.findAll("file")) {
                        VFile f = files.get(String.valueOf(fe.attr("id")));
                        if (f != null && (from.bareJid().equals(f.sender) || from.bareJid().equals(f.receiver))) {
                            f.status = "dead";
                        }
                    }
                    return null;
                } else if (n.equals("transpondOfflineFile")) {
                    Xml.El of = req.find("offlineFile");
                    VFile src = of == null ? null : files.get(String.valueOf(of.attr("srcId")));
                    String to = of == null ? null : of.attr("receiver");
                    if (src == null || !src.uploaded || "dead".equals(src.status)) {
                        throw new XmppServer.IqError("cancel", "item-not-found", 404).text("file gone");
                    }
                    if (to == null || store.user(XmppServer.Jid.node(to)) == null) {
                        throw new XmppServer.IqError("modify", "item-not-found", 404).text("no such receiver");
                    }
                    VFile f = newFile("offline", null, from.bareJid());
                    f.name = src.name;
                    f.size = src.size;
                    f.digest = src.digest;
                    f.path = src.path;
                    f.uploaded = true;
                    f.receiver = XmppServer.Jid.bare(to);
                    offer(f);
                    out.child(n).child("file").attr("id", f.id).attr("name", f.name).attr("size", f.size)
                            .attr("accessableURL", url(f));
                } else {
                    throw new XmppServer.IqError("cancel", "feature-not-implemented", 501);
                }
                return out;
            }
        });
    }

    VFile fileOf(Xml.El req) {
        Xml.El fe = req.find("file");
        return fe == null ? null : files.get(String.valueOf(fe.attr("id")));
    }

    /** The PUT of this file ends with its id and download URL; an offline file is then offered. */
    void awaitUpload(final VFile f, final String kind) {
        server.web.uploads.put(f.path, new WebServer.Upload() {
            public String done(String path, byte[] data) {
                f.uploaded = true;
                f.size = data.length;
                if ("offline".equals(kind)) {
                    offer(f);
                }
                com.alibaba.fastjson.JSONObject j = new com.alibaba.fastjson.JSONObject(true);
                j.put("id", f.id);
                j.put("downloadURL", url(f));
                return j.toJSONString();
            }
        });
    }

    /** createOfflineFile to the receiver (from the sender), sendOfflineFile to the sender's other connections. */
    void offer(VFile f) {
        Xml.El m = new Xml.El("message").attr("type", "normal").attr("from", f.sender).attr("to", f.receiver)
                .attr("id", xmpp.nextId());
        Xml.El ev = m.child("jeEvent").attr("xmlns", NS);
        ev.child("createOfflineFile").child("file").attr("id", f.id).attr("name", f.name).attr("sender", f.sender)
                .attr("receiver", f.receiver).attr("size", f.size).attr("accessableURL", url(f))
                .attr("status", f.status).attr("creationDate", MessagePart.utc().format(new Date(f.created)));
        // stamped with the offer's time, as the client files the offer by the message's stamp
        m.child("delay").attr("xmlns", "urn:xmpp:delay").attr("stamp", MessagePart.utc().format(new Date(f.created)));
        xmpp.sendOrStore(m);
        Xml.El sent = new Xml.El("jeEvent").attr("xmlns", NS);
        sent.child("sendOfflineFile").child("file").attr("id", f.id).attr("name", f.name).attr("sender", f.sender)
                .attr("receiver", f.receiver).attr("size", f.size).attr("accessableURL", url(f));
        event(f.sender, sent);
    }

    void event(String to, Xml.El ev) {
        Xml.El m = new Xml.El("message").attr("type", "normal").attr("from", PART + "." + store.domain)
                .attr("to", to).attr("id", xmpp.nextId());
        m.add(ev);
        xmpp.sendOrStore(m);
    }
}
