package com.renlelia.qixin.pubsub.avatar;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.extension.avatar.AvatarInfo;
import com.renlelia.qixin.pubsub.event.PubSubEventManager;
import com.renlelia.qixin.service.JeLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The service's avatar manager: publishing and listeners come from the base class; this side
 * listens to the PEP avatar metadata notifications (through PepListener, registered on the
 * PubSubEventManager when PEP is supported) and reports each new avatar to the listeners.
 */
public class AvatarManager extends com.renlelia.qixin.extension.avatar.AvatarManager {

    private static final String TAG = "PepAvatarManager";

    private final PubSubEventManager mPepManager;
    private final boolean mPubsubSupported;
    /**
     * Bare JID to the id of the avatar last announced for it, so a repeated notification (the
     * server resends the last item on every login) is reported once.
     */
    private final Map<String, String> mAvatarIds = new HashMap<String, String>();

    public AvatarManager(CoreService service, XMPPConnection connection,
            PubSubEventManager pepManager, PepListener pepListener, boolean pubsubSupported) {
        super(service, connection);
        this.mPepManager = pepManager;
        this.mPubsubSupported = pubsubSupported;
        if (pubsubSupported && pepManager != null && pepListener != null) {
            pepManager.addListener(pepListener);
        }
    }

    public boolean isPubsubSupported() {
        return mPubsubSupported;
    }

    /**
     * The id of the avatar last announced by jid, or null.
     */
    public String getAvatarId(String jid) {
        synchronized (mAvatarIds) {
            return mAvatarIds.get(StringUtils.parseBareAddress(jid));
        }
    }

    /**
     * One metadata item from jid. The listeners get the item id (the SHA-1 of the image), the mime
     * type of the first info and all infos. Metadata without info turns the avatar off: the id is
     * reported as "" with type "".
     */
    void onMetadataReceived(String jid, String itemId, AvatarMetadataExtension metadata) {
        List<AvatarInfo> infos = metadata.getInfos();
        String avatarId = infos.isEmpty() ? "" : (itemId != null ? itemId : infos.get(0).getId());
        String type = infos.isEmpty() ? "" : infos.get(0).getType();
        String bareJid = StringUtils.parseBareAddress(jid);
        synchronized (mAvatarIds) {
            String last = mAvatarIds.get(bareJid);
            if (avatarId.equals(last)) {
                return;
            }
            mAvatarIds.put(bareJid, avatarId);
        }
        JeLog.d(TAG, "avatar of " + bareJid + " is now [" + avatarId + "]");
        fireAvatarChanged(avatarId, type == null ? "" : type, infos);
    }
}
