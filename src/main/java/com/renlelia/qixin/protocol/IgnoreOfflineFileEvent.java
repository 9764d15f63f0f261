/*
 * Signals that a filesystem jeEvent held an ignoreOfflineFile element. It carries no data, and
 * JeEventProvider returns a fresh instance without reading that element's children.
 */
package com.renlelia.qixin.protocol;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 离线文件忽略事件
 *
 */
public class IgnoreOfflineFileEvent implements PacketExtension {

    @Override
    public String getElementName() {
        return "jeEvent";
    }

    @Override
    public String getNamespace() {
        return "http://ejiahe.com/eim/filesystem";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        return buf.toString();
    }

}
