/*
 * Turns incoming XMPP publish-subscribe event packets into callbacks: each constructor hooks a
 * packet listener onto the connection, filtered to pubsub#event extensions. The listener unwraps
 * items events whose element type is items and hands the sender address, node id and item list to
 * every registered ItemsListener through notifyListeners. Listeners can be added at any time,
 * including while packets are being dispatched.
 */
package com.renlelia.qixin.pubsub.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.EventElementType;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.d;
import org.jivesoftware.smackx.pubsub.h;

public class PubSubEventManager extends h {

    /**
     * Copy-on-write list: notifyListeners iterates a snapshot, so an addListener call during
     * dispatch does not throw ConcurrentModificationException.
     */
    private List<ItemsListener> listeners = new CopyOnWriteArrayList<ItemsListener>();
    private PacketFilter eventFilter = new PacketExtensionFilter("event", "http://jabber.org/protocol/pubsub#event");
    public PubSubEventManager(Connection connection) {
        super(connection);

        registerListener(connection);
    }
    public PubSubEventManager(Connection connection, String to) {
        super(connection, to);

        registerListener(connection);
    }

    public void addListener(ItemsListener listener) {
        // A listener already present by equals is skipped, so one object is called only once per
        // packet.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Builds a d from the inherited a and nodeId, then passes the inherited b to its a method
     * before returning it.
     */
    public d createNode(String nodeId) {
        d node = new d(a, nodeId);
        node.a(b);
        return node;
    }

    private void registerListener(Connection connection) {
        connection.addPacketListener(new PacketListener(){

            @Override
            public void processPacket(Packet packet) {
                EventElement eventExtension = (EventElement)packet.getExtension("event", "http://jabber.org/protocol/pubsub#event");
                // The filter ensures the event extension is present; only items events pass, and
                // other event types are dropped.
                if(eventExtension.getEventType() == EventElementType.items) {
                    ItemsExtension itemsExtension = (ItemsExtension)eventExtension.getEvent();
                    // Other items element types, such as retract, are ignored.
                    if(itemsExtension.getItemsElementType() == ItemsExtension.ItemsElementType.items) {
                        List items = itemsExtension.getItems();
                        // The packet's sender address serves as the pubsub service id passed to
                        // listeners.
                        notifyListeners(packet.getFrom(), itemsExtension.getNode(), items);
                    }
                }
            }
        }, eventFilter);
    }

    final void notifyListeners(String pubSubServiceId, String nodeId, List<Item> items) {
        for(ItemsListener listener: listeners) {
            listener.onItemsReceived(pubSubServiceId, nodeId, items);
        }
    }
}
