/*
 * Stand-in for org.jivesoftware.smackx.pubsub.ItemsExtension of the modified Smack 3.x fork the app
 * was written against (replaces the 3.2.1 class; same members, which 3.2.1's ItemsProvider,
 * LeafNode and Node use). The fork adds a() = getItemsElementType, b() = getItems, c() = getNode.
 */
package org.jivesoftware.smackx.pubsub;

import org.jivesoftware.smack.packet.PacketExtension;

import java.util.ArrayList;
import java.util.List;

public class ItemsExtension extends NodeExtension implements EmbeddedPacketExtension {

    protected ItemsElementType type;
    protected Boolean notify;
    protected List<? extends PacketExtension> items;

    public enum ItemsElementType {
        /** An items element, which has an optional max_items attribute when requesting items. */
        items(PubSubElementType.ITEMS, "max_items"),
        /** A retract element, which has an optional notify attribute when publishing deletions. */
        retract(PubSubElementType.RETRACT, "notify");

        private final PubSubElementType elem;
        private final String att;

        ItemsElementType(PubSubElementType nodeElement, String attribute) {
            elem = nodeElement;
            att = attribute;
        }

        public PubSubElementType getNodeElement() {
            return elem;
        }

        public String getElementAttribute() {
            return att;
        }
    }

    public ItemsExtension(ItemsElementType itemsType, String nodeId, List<? extends PacketExtension> items) {
        super(itemsType.getNodeElement(), nodeId);
        type = itemsType;
        this.items = items;
    }

    public ItemsExtension(String nodeId, List<? extends PacketExtension> items, boolean notify) {
        super(ItemsElementType.retract.getNodeElement(), nodeId);
        type = ItemsElementType.retract;
        this.items = items;
        this.notify = notify;
    }

    public ItemsElementType getItemsElementType() {
        return type;
    }

    public ItemsElementType a() {
        return getItemsElementType();
    }

    @SuppressWarnings("unchecked")
    public List<PacketExtension> getExtensions() {
        return (List<PacketExtension>) getItems();
    }

    public List<? extends PacketExtension> getItems() {
        return items;
    }

    /** The items, as the fork hands them out (a List of pubsub.c for parsed items). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List b() {
        return items == null ? new ArrayList() : (List) items;
    }

    public String c() {
        return getNode();
    }

    public boolean getNotify() {
        return notify;
    }

    @Override
    public String toXML() {
        if ((items == null) || (items.size() == 0)) {
            return super.toXML();
        }
        StringBuilder builder = new StringBuilder("<");
        builder.append(getElementName());
        builder.append(" node='");
        builder.append(getNode());
        if (notify != null) {
            builder.append("' ");
            builder.append(type.getElementAttribute());
            builder.append("='");
            builder.append(notify.equals(Boolean.TRUE) ? 1 : 0);
            builder.append("'>");
        } else {
            builder.append("'>");
            for (PacketExtension item : items) {
                builder.append(item.toXML());
            }
        }
        builder.append("</");
        builder.append(getElementName());
        builder.append(">");
        return builder.toString();
    }

    @Override
    public String toString() {
        return getClass().getName() + "Content [" + toXML() + "]";
    }
}
