/*
 * replaceItems installs each new loader list, and a null list reads as an empty adapter.
 * onCreateViewHolder attaches the adapter itself as each row's click and long-click listener.
 * onBindViewHolder tags the row with its SessionBaseInfo before binding, so clicks pass the
 * current session to the registered listener. SessionViewHolder.bind fills a row and uses
 * getSessionName for the title and bindAvatar for the image.
 */
package com.renlelia.qixin.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.model.session.SessionBaseInfo;
import com.renlelia.xyjt.R;

import java.util.List;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PreferenceStore;

/**
 * Recent conversations list of SessionFragment. Rows come from SessionCursorLoader as
 * SessionBaseInfo; each row view is tagged with its SessionBaseInfo, so the click and long-click
 * listeners read the session from view.getTag().
 */
public class SessionNormalRecylerAdapter extends RecyclerView.Adapter<SessionNormalRecylerAdapter.SessionViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Supplies strings in getSessionName; holders use their own view's context.
     */
    final FragmentActivity activity;
    /**
     * Owned by the adapter once passed to replaceItems: the next replacement clears it.
     */
    private List<SessionBaseInfo> items;
    private ItemActionListener clickListener;
    private ItemSelectListener longClickListener;

    public SessionNormalRecylerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(ItemActionListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(ItemSelectListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Shows list and empties the list it replaces (the loader's previous result). null empties the
     * adapter; the same list again changes nothing.
     */
    public void replaceItems(List<SessionBaseInfo> list) {
        // Identity, not equality: a different list with the same rows still swaps and clears the
        // old one.
        if (list == items) {
            return;
        }
        // The old list is kept until after notifyDataSetChanged, so the view is told about the new
        // list before the old one empties.
        List<SessionBaseInfo> lastItems = items;
        items = list;
        notifyDataSetChanged();
        // Clearing the replaced list empties it for its other holders too, such as the loader's
        // previous result.
        if (lastItems != null) {
            lastItems.clear();
        }
    }

    public SessionBaseInfo getItem(int position) {
        // Null before the first list; a position beyond the list still throws from List.get.
        return items != null ? items.get(position) : null;
    }

    /**
     * The name shown for a session, by kind of participant (the same tests as the row click):
     * group chat subject, public account name, verification or system messages, tenement name,
     * application name, contact nickname; else the name stored with the session.
     */
    public String getSessionName(SessionBaseInfo info) {
        // A null participant becomes "", so each contains/equals test below simply fails.
        String participant = info.participant == null ? "" : info.participant;
        String name = null;
        // Order decides the case: "conference" is tested first. A participant containing both
        // "conference" and "@" therefore takes chatRoomName, not personalName.
        if (participant.contains("conference")) {
            name = info.chatRoomName;
        } else if (participant.contains("@jepublic")) {
            name = info.extraText2;
        } else if (participant.equals("verfication_message")) {
            name = activity.getString(R.string.session_validate_message);
        } else if (participant.equals("system_message")) {
            name = activity.getString(R.string.session_system_message);
        } else if (!TextUtils.isEmpty(info.existTenement)) {
            // A non-empty existTenement wins over the "@jeapp" and plain "@" tests after it.
            name = info.tenementName;
        } else if (participant.contains("@jeapp")) {
            name = info.extraText3;
        } else if (participant.contains("@")) {
            name = info.personalName;
        }
        // Any empty result, including an empty chatRoomName, falls back to participantName, for
        // example for a participant with no "@".
        if (TextUtils.isEmpty(name)) {
            name = info.participantName;
        }
        // Last fallback, so the title is never empty.
        if (TextUtils.isEmpty(name)) {
            name = activity.getString(R.string.unknown_name);
        }
        return name;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_session_item, parent, false);
        // Listeners are set once per view, not per bind; they read the session from the tag at
        // click time.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new SessionViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        // Only called for positions below getItemCount, so items is non-null here.
        SessionBaseInfo info = items.get(position);
        // Tagging before bind keeps the tag in step with the row when a view is recycled to a new
        // position.
        holder.itemView.setTag(info);
        holder.bind(info);
    }

    @Override
    public int getItemCount() {
        // Zero rows until the first non-null list arrives.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the session's rowId; with no list there is no id to report.
        return items != null ? items.get(position).rowId : RecyclerView.NO_ID;
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click does nothing.
        if (clickListener != null) {
            clickListener.onAction(view, view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The listener gets the row view and its tagged SessionBaseInfo.
        if (longClickListener != null) {
            longClickListener.onSelect(view, view.getTag());
            // Returning true consumes the long press so no click follows.
            return true;
        }
        // Unhandled, so the view falls back to its default long-press handling.
        return false;
    }

    /**
     * One row of the recent conversations list: avatar with unread badge, name, time, and the last
     * message preceded by its send state and by a draft or "mentioned" mark.
     */
    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Back-reference used only for getSessionName, so titles follow the adapter's naming
         * rules.
         */
        final SessionNormalRecylerAdapter adapter;
        public ImageView avatarView;
        public TextView unreadText;
        public TextView titleText;
        public TextView timeText;
        public ImageView stateIcon;
        public TextView remindText;
        public TextView lastMessageText;

        /**
         * Views are looked up once here and reused on every bind.
         */
        public SessionViewHolder(SessionNormalRecylerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            avatarView = (ImageView) itemView.findViewById(R.id.session_participant_avatar);
            unreadText = (TextView) itemView.findViewById(R.id.session_unread_number);
            titleText = (TextView) itemView.findViewById(R.id.session_title);
            timeText = (TextView) itemView.findViewById(R.id.session_timestamp);
            stateIcon = (ImageView) itemView.findViewById(R.id.session_participant_status);
            remindText = (TextView) itemView.findViewById(R.id.session_remind_text);
            lastMessageText = (TextView) itemView.findViewById(R.id.session_last_message);
        }

        public void bind(SessionBaseInfo info) {
            Context context = itemView.getContext();
            String participant = info.participant == null ? "" : info.participant;
            // The name is also passed to bindAvatar as the input for generated avatars.
            String name = adapter.getSessionName(info);
            titleText.setText(name);
            timeText.setText(info.timeStamp);

            // Pinned sessions (priority > 0) keep a tinted background.
            itemView.setBackgroundResource(info.priority > 0 ? R.color.session_top_bg : R.color.white);

            // The plain participant string, never null, selects the placeholder image.
            bindAvatar(context, participant, name, info.avatarUrl);

            // Counts above 99 are capped: 150 shows "99+", 99 shows "99", and 0 or below hides the
            // badge.
            int unread = info.unreadMsgCount;
            if (unread > 0) {
                unreadText.setVisibility(View.VISIBLE);
                unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                unreadText.setVisibility(View.GONE);
            }

            // 1 sending, 3 failed; sent messages show no mark.
            if (info.sendState == 1) {
                // Each case sets visibility as well as the image, because recycled rows keep the
                // previous row's state.
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.session_sending);
            } else if (info.sendState == 3) {
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.session_send_fail);
            } else {
                stateIcon.setVisibility(View.GONE);
            }

            // An unsent draft replaces the last message; otherwise a mention is marked.
            String draft = PreferenceStore.getDraftText(context, participant);
            // A null last message becomes "", which also blocks the sender prefix below.
            String message = info.lastMessage == null ? "" : info.lastMessage;
            // A whitespace-only draft such as "   " fails the trim test and counts as no draft.
            if (!TextUtils.isEmpty(draft) && !TextUtils.isEmpty(draft.trim())) {
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(R.string.session_draft);
                // Overrides the send-state icon set above; moving this before that block would let
                // the icon show beside the draft.
                stateIcon.setVisibility(View.GONE);
                message = draft;
            } else if (info.remindmeFlag == 1) {
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(R.string.session_remind_me);
            } else {
                remindText.setVisibility(View.GONE);
                // In a group chat the sender's name goes before the message.
                if (participant.contains("conference") && !TextUtils.isEmpty(info.senderName) && !TextUtils.isEmpty(message)) {
                    // Only when there is no draft or mention: for example sender "Li" and "hi" are
                    // put into the session_room_who_say format.
                    message = String.format(context.getString(R.string.session_room_who_say), info.senderName, message);
                }
            }
            lastMessageText.setText(message);
        }

        private void bindAvatar(Context context, String participant, String name, String avatarUrl) {
            // Chosen by the same participant tests as getSessionName, but here
            // "verfication_message" and "system_message" are checked first.
            Bitmap placeholder;
            if (participant.equals("verfication_message")) {
                placeholder = DefaultImages.getNoticeBitmap(context);
            } else if (participant.equals("system_message")) {
                placeholder = DefaultImages.getAnnounceBitmap(context);
            } else if (participant.contains("conference")) {
                placeholder = DefaultImages.getRoomBitmap(context);
            } else if (participant.contains("@jeapp")) {
                placeholder = DefaultImages.getDefaultAppBitmap(context);
            } else {
                // Ordinary contacts get a bitmap made from participant and name instead of a fixed
                // default.
                placeholder = AvatarUtils.getAvatarBitmap(context, participant, name);
            }
            // The placeholder is passed along with avatarUrl, which may be absent, so the row has
            // an image either way.
            GlideImageLoader.loadCircleBitmap(context, avatarView, placeholder, avatarUrl);
        }
    }
}
