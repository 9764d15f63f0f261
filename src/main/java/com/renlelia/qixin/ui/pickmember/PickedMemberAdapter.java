/*
 * Adapter for the row of picked-member avatars, backed directly by the activity's pickedJids list.
 * getView reuses a PickedMemberHolder and chooses an animation from animateFrom. It then resolves
 * a display name for the jid through a chain of fallbacks and loads the avatar with Glide. By
 * default animateFrom is -1, and then only the last item plays the enter animation. Once
 * animateFrom is set to a position, that item and every later one slide in from one avatar width
 * to the right.
 */
package com.renlelia.qixin.ui.pickmember;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.LocalContactStore;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

class PickedMemberAdapter extends BaseAdapter {

    final PickMemberActivity activity;
    /**
     * -1 selects enter mode for the last item; any other value is the first position that slides
     * in.
     */
    private int animateFrom = -1;
    public PickedMemberAdapter(PickMemberActivity context) {
        this.activity = context;
    }

    @Override
    public int getCount() {
        return activity.pickedJids.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the jid; callers read pickedJids for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickedMemberHolder holder = null;

        if (convertView == null) {
            holder = new PickedMemberHolder(this);
            convertView = LayoutInflater.from(activity).inflate(R.layout.pick_member_item_image, null);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        }else{
            holder = (PickedMemberHolder) convertView.getTag();
        }

        if (animateFrom==-1) {
            // Example: with 3 picks, only position 2 animates. The animation starts each time that
            // position is drawn, not only once.
            if (position==getCount()-1) {
                convertView.startAnimation(createEnterAnimation());
            }
        } else {
            if (position>=animateFrom) {
                // The offset is the avatar's layout width in pixels, so each shifted item moves in
                // from one slot to the right.
                convertView.startAnimation(createSlideAnimation(holder.avatarView.getLayoutParams().width));
            }
        }

        // Guards against a position past the end of pickedJids.
        if (position<activity.pickedJids.size()) {
            String userId = (String) activity.pickedJids.get(position);
            holder.avatarView.setBackgroundColor(userId);
            holder.avatarView.setCharacterview(true);
            try {
                String username = "";
                // Name fallback order: vcard nickname, then vcard work cell, then the local
                // contact name if the jid is in the local store, then the phone number stored in
                // the pick list. If none is found, the name stays empty.
                if (!TextUtils.isEmpty(userId)) {
                    username= VcardHelper.getInstance(activity).getNickName(userId);
                    if (TextUtils.isEmpty(username)) {
                        username= VcardHelper.getInstance(activity).getWorkCell(userId);
                        if (TextUtils.isEmpty(username)) {
                            if (LocalContactStore.getInstance(activity).existsWhereColumn("jid", userId)) {
                                username =LocalContactStore.getInstance(activity).getNameByJidOrContactId(userId);
                            }
                            if (TextUtils.isEmpty(username)) {
                                PhoneNum phone = activity.contactManager.getPickList().getPhoneByJid(userId);
                                if (null!=phone) {
                                    username = phone.getPhoneNum();
                                }
                            }
                        }
                    }
                    // The title is set only for a non-empty jid; for an empty jid the name stays
                    // empty and the placeholder below is built from it.
                    holder.avatarView.setTitleText(username);
                }
                String avatarUrl = VcardHelper.getInstance(activity).getAvatarUrl(userId);
                Drawable drawable = AvatarUtils.getAvatarDrawable(activity, userId, username);
                GlideImageLoader.loadImage(activity, holder.avatarView, drawable, avatarUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;

    }

    public AnimationSet createEnterAnimation() {
        // The set shares one interpolator across both animations. The alpha fades from 0 to 1 over
        // 200 ms. The translation starts at 30 times the view's own width and reaches 0 after 300
        // ms; for a 40 px avatar it starts 1200 px to the right.
        AnimationSet set = new AnimationSet(true);
        Animation animation = null;

        animation = new AlphaAnimation(0, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 30f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        set.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
        set.addAnimation(animation);

        return set;
    }

    /**
     * Slides a view in horizontally from the given x offset.
     */
    public AnimationSet createSlideAnimation(float startXValue) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = null;

        // startXValue is in absolute pixels, not relative to the view, and ends at 0.
        animation = new TranslateAnimation(startXValue,0f,0f,0f);
        animation.setDuration(300);
        set.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
        set.addAnimation(animation);

        return set;
    }

    /**
     * The value stays until set again; pass -1 to return to enter mode.
     */
    public void setAnimateFrom(int animateFrom) {
        this.animateFrom = animateFrom;
    }

}
