package com.renlelia.qixin.pubsub.avatar;

import com.renlelia.qixin.extension.avatar.AvatarInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * The metadata payload of an avatar PEP item (XEP-0084): one info per available form of the
 * avatar. No info means the publisher has turned its avatar off.
 */
public class AvatarMetadataExtension implements PacketExtension {

    private final List<AvatarInfo> infos = new ArrayList<AvatarInfo>();

    public void addInfo(AvatarInfo info) {
        infos.add(info);
    }

    public List<AvatarInfo> getInfos() {
        return infos;
    }

    @Override
    public String getElementName() {
        return "metadata";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:avatar:metadata";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<metadata xmlns=\"").append(getNamespace()).append("\">");
        for (AvatarInfo info : infos) {
            buf.append(info.toXML());
        }
        buf.append("</metadata>");
        return buf.toString();
    }
}
