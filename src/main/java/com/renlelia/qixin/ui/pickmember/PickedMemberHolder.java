/*
 * Caches the avatar view of one picked-member item and keeps a reference to the adapter that
 * created it.
 */
package com.renlelia.qixin.ui.pickmember;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class PickedMemberHolder {

    final PickedMemberAdapter adapter;
    public PickedMemberHolder(PickedMemberAdapter adapter){
        this.adapter = adapter;
    }

    public CircleImageView avatarView;
}
