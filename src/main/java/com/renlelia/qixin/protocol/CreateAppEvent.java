/*
 * Holds the app agents carried by a jeEvent in the je:eim:app namespace. addAppAgent fills the
 * list and getAppAgents reads it back. toXML returns null, so this extension produces no XML of
 * its own.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.AppAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class CreateAppEvent implements PacketExtension {
    
    private List<AppAgent> appAgents = new ArrayList<AppAgent>();
    
    /**
     * Returns the backing list itself, so a caller's changes to it show up here.
     */
    public List<AppAgent> getAppAgents() {
        return appAgents == null ? Collections.<AppAgent>emptyList() : appAgents;
    }

    /**
     * Recreates the list if it is null, then appends. Duplicates and null entries are kept.
     */
    public void addAppAgent(AppAgent appInfo) {
        if (appAgents == null) {
            appAgents = new ArrayList<AppAgent>();
        }
        appAgents.add(appInfo);
    }
    
    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#getElementName()
     */
    @Override
    public String getElementName() {
        return "jeEvent";
    }

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#getNamespace()
     */
    @Override
    public String getNamespace() {
        return "je:eim:app";
    }

    /**
     * @see org.jivesoftware.smack.packet.PacketExtension#toXML()
     */
    @Override
    public String toXML() {
        return null;
    }

    @Override
    public String toString() {
        // The list prints through its own toString and is labelled appList.
        return "CreateAppEvent{" + "appList=" + appAgents + '}';
    }
}
