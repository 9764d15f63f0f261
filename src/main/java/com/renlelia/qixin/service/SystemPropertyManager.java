/*
 * An AIDL binder service that applies configuration pushed by the XMPP server and asks the server
 * for URLs. The constructor registers a listener on the connection for normal-type messages that
 * carry a "jeEvent" extension in the privacy namespace, and passes each one to handleMessageRecv.
 * That method walks the extension's key/value pairs and routes each one to the application or to
 * stored properties. Both URL getters send an IQ GET to "jeutils." plus the server's service name
 * and block until a reply arrives or the timeout runs out. The context and connection given at
 * construction are the only state shared by these paths.
 */
package com.renlelia.qixin.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.protocol.ExternalLinkIQ;
import com.renlelia.qixin.protocol.PublicAccountNewsIQ;
import com.renlelia.qixin.protocol.PrivacyExtension;
import com.renlelia.qixin.service.aidl.ISystemPropertyManager;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;

import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class SystemPropertyManager extends ISystemPropertyManager.Stub {
    final static String TAG = SystemPropertyManager.class.getSimpleName();

    private XMPPConnection mConnection;
    private Context mService;

    public SystemPropertyManager(Context service, XMPPConnection connection) {
        mService = service;
        mConnection = connection;
        // Accepts only Message packets of type normal that carry the privacy event extension.
        // Chat, groupchat and IQ packets never reach the listener.
        PacketFilter filter = new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Message) {
                    Message msg = (Message) packet;
                    if (msg.getType() == Message.Type.normal
                            && msg.getExtension("jeEvent", "http://ejiahe.com/eim/privacy") != null) {
                        return true;
                    }
                }
                return false;
            }
        };

        // The listener stays on the connection after construction. The cast below holds because
        // the filter only admits Message packets.
        mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Log.d(TAG, "UpdatePropertyEvent handleMessageRecv");
                Message message = (Message) packet;
                handleMessageRecv(message);
            }
        }, filter);
    }

    protected void handleMessageRecv(Message message) {
        PacketExtension extension;
        // Returns early unless the extension exists and was parsed as a PrivacyExtension, so the
        // cast below cannot fail.
        if ((extension = message.getExtension("jeEvent", "http://ejiahe.com/eim/privacy")) == null
                || !(extension instanceof PrivacyExtension)) {
            return;
        }
        PrivacyExtension privacyExtension = (PrivacyExtension) extension;
        Map<String, String> attrs = privacyExtension.getValues();

        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            // the secret key's value is not written to the log
            Log.d(TAG, "UpdatePropertyEvent Key = " + entry.getKey() + ", Value = "
                    + ("client.secretKey".equals(entry.getKey()) ? "***" : entry.getValue()));
            // The secret key value is assigned to JeApplication.defaultDomain and is not stored as
            // a property.
            if (entry.getKey().equals("client.secretKey")) {
                JeApplication.defaultDomain = entry.getValue();
            } else if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equals("client.ui.skin.color")) {
                // skin color is not stored
            } else {
                // Every other key is stored through ConfigUtils under its own name, so a later
                // push with the same key overwrites the earlier value.
                ConfigUtils.setProperty(mService, entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public String getExternalUrl(String chatJid, String service, String actionKey) {
        // Builds a GET request naming the chat, service and action key, sent from the current user
        // to the "jeutils." component of the server.
        ExternalLinkIQ externalLinkIQ = new ExternalLinkIQ();
        externalLinkIQ.setFrom(mConnection.getUser());
        externalLinkIQ.setTo("jeutils." + mConnection.getServiceName());
        externalLinkIQ.setType(IQ.Type.GET);
        externalLinkIQ.setChatJid(chatJid);
        externalLinkIQ.setService(service);
        externalLinkIQ.setActionKey(actionKey);
        // Blocks the calling binder thread for up to 10,000 ms (10 * 1000L) waiting for the reply.
        IQ response = ChatHelper.sendIqSyncWithTimeout(mConnection, externalLinkIQ, IQ.Type.GET, 10 * 1000L);
        // A timeout (null) and an error reply both reach the caller as null.
        if (response == null || response.getType() == IQ.Type.ERROR) {
            return null;
        }
        // The cast relies on the reply having been parsed as an ExternalLinkIQ.
        return ((ExternalLinkIQ) response).getUrl();
    }

    @Override
    public String getExternalLinkCMS(String publicAccountId) {
        PublicAccountNewsIQ publicAccountNewsIQ = new PublicAccountNewsIQ();
        publicAccountNewsIQ.setFrom(mConnection.getUser());
        publicAccountNewsIQ.setTo("jeutils." + mConnection.getServiceName());
        publicAccountNewsIQ.setType(IQ.Type.GET);
        publicAccountNewsIQ.setPublicAccountId(publicAccountId);
        // Same 10-second synchronous exchange as getExternalUrl. A null or error reply also yields
        // null.
        IQ response = ChatHelper.sendIqSyncWithTimeout(mConnection, publicAccountNewsIQ, IQ.Type.GET, 10 * 1000L);
        if (response == null || response.getType() == IQ.Type.ERROR) {
            return null;
        }
        return ((PublicAccountNewsIQ)response).getUrl();
    }
}
