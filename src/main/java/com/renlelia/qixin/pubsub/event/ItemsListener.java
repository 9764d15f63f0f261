package com.renlelia.qixin.pubsub.event;

import java.util.List;

import org.jivesoftware.smackx.pubsub.Item;

public interface ItemsListener {
    /**
     * only care about item created event, retract event is not supported.
     */
    void onItemsReceived(String pubSubServiceId, String nodeId, List<Item> items);
}
