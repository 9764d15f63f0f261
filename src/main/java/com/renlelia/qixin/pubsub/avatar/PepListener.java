package com.renlelia.qixin.pubsub.avatar;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.pubsub.event.ItemsListener;
import com.renlelia.qixin.service.JeLog;

import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.PayloadItem;

/**
 * Receives the PEP item notifications that PubSubEventManager hands on and passes the avatar
 * metadata items to the service's AvatarManager (CoreService.pubSubManager). Items of other nodes
 * are ignored.
 */
public class PepListener implements ItemsListener {

    private static final String TAG = PepListener.class.getSimpleName();

    private final CoreService mService;

    public PepListener(CoreService service) {
        this.mService = service;
    }

    @Override
    public void onItemsReceived(String pubSubServiceId, String nodeId, List<Item> items) {
        if (!"urn:xmpp:avatar:metadata".equals(nodeId) || items == null) {
            return;
        }
        AvatarManager manager = mService.pubSubManager;
        if (manager == null) {
            return;
        }
        // Items are read as plain objects: a parsed payload comes as a PayloadItem, whose payload
        // the metadata provider has already turned into an AvatarMetadataExtension.
        List<?> list = items;
        for (Object item : list) {
            if (!(item instanceof PayloadItem)) {
                continue;
            }
            PayloadItem<?> payloadItem = (PayloadItem<?>) item;
            PacketExtension payload = payloadItem.getPayload();
            if (payload instanceof AvatarMetadataExtension) {
                JeLog.d(TAG, "avatar metadata from " + pubSubServiceId + ", item " + payloadItem.getId());
                manager.onMetadataReceived(pubSubServiceId, payloadItem.getId(),
                        (AvatarMetadataExtension) payload);
            }
        }
    }
}
