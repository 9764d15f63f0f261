package com.renlelia.qixin.extension.avatar;

import java.util.List;

/**
 * Told when an avatar (XEP-0084 metadata) is published: the avatar id, the kind of change and the
 * infos of the published avatar.
 */
public interface AvatarChangeListener {

    void onAvatarChange(String avatarId, String type, List<AvatarInfo> avatars);
}
