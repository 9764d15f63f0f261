/*
 * Shows validation messages from a cursor, one validate_message_item row each. A row shows the
 * avatar, display name, message body and formatted time, plus either accept/refuse controls or a
 * status text chosen by validateState. Those controls call refuseInvite and acceptInvite on the
 * bind context, so the adapter must be used from a ValidateMessageActivity. Tapping a row of
 * validateType 0 opens a profile screen; any other type opens an invite screen, first moving a
 * pending state 0 to 5 in the database. The core service handle is used to compare the participant
 * with the current XMPP user.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.ValidateMessageHelper;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.InviteFriendActivity;
import com.renlelia.qixin.ui.InviteFriendActivityQyy;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.ValidateMessageActivity;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

public class ValidateMessageAdapter extends CursorAdapter {

    private static final String TAG = ValidateMessageAdapter.class.getSimpleName();
    private final boolean clickable, characterEnabled;
    private final AbsListView.OnScrollListener scrollListener;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the last bound row only; bindView reassigns it for every row.
     */
    private ContactViewHolder3 holder = null;
    ICoreService coreService;

    public ValidateMessageAdapter(Context context, ICoreService cs) {
        // Starts without a cursor. Flags 0 means no auto-requery and no content observer, so new
        // data arrives only through a swapped cursor.
        super(context, null, 0);
        coreService = cs;
        characterEnabled = true;
        clickable = true;
        scrollListener = null;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent. Each child view is looked up once here and kept on the
        // holder that becomes the view's tag.
        View view = inflater.inflate(R.layout.validate_message_item, null);

        ContactViewHolder3 holder = new ContactViewHolder3();
        holder.avatar = (CircleImageView) view.findViewById(R.id.validate_avatar);
        holder.container = (RelativeLayout) view.findViewById(R.id.validate_btn_lyt);
        holder.secondContainer = (RelativeLayout) view.findViewById(R.id.validate_state_lyt);
        holder.actionButton = (Button) view.findViewById(R.id.validate_accept);
        holder.labelText = (TextView) view.findViewById(R.id.validate_refuse);
        holder.nameText = (TextView) view.findViewById(R.id.validate_name);
        holder.phoneText = (TextView) view.findViewById(R.id.validate_msg);
        holder.timeText = (TextView) view.findViewById(R.id.validate_timestamp);
        holder.statusText = (TextView) view.findViewById(R.id.validate_status);
        holder.countText = (TextView) view.findViewById(R.id.validate_unread);
        view.setTag(holder);
        return view;
    }

    /**
     * Resources, avatars and activity launches use the adapter's mContext, while the button
     * handlers cast the context argument to ValidateMessageActivity. Values held in final locals
     * are captured by the listeners below. Those listeners are replaced on every bind, so a
     * recycled view acts on its current row.
     */
    public void bindView(View view, final Context context, Cursor cursor) {
        holder = (ContactViewHolder3) view.getTag();
        final String participant = cursor.getString(cursor.getColumnIndex("participant"));
        String mImageUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
        String message = cursor.getString(cursor.getColumnIndex("body"));
        String nick = cursor.getString(cursor.getColumnIndex("name"));
        String vcard_name = cursor.getString(cursor.getColumnIndex("vcard_name"));
        final int validateState = cursor.getInt(cursor.getColumnIndex("validateState"));
        cursor.getInt(cursor.getColumnIndex("unread"));
        final String adminJid = cursor.getString(cursor.getColumnIndex("operator_jid"));
        final int validateType = cursor.getInt(cursor.getColumnIndex("validateType"));
        holder.avatar.setCharacterview(true);
        Drawable drawable;
        // Type 1 shows the name column and other types the vcard_name column, each falling back to
        // unknown_name when empty. The avatar placeholder is built from the participant and that
        // shown name.
        if (validateType == 1)
        {
            holder.nameText.setText(TextUtils.isEmpty(nick) ? mContext.getResources().getString(R.string.unknown_name) : nick);
            drawable = AvatarUtils.getAvatarDrawable(mContext, participant, holder.nameText.getText().toString());
        } else {
            nick = !TextUtils.isEmpty(vcard_name) ? vcard_name : mContext.getResources().getString(R.string.unknown_name);
            holder.nameText.setText(nick);
            drawable = AvatarUtils.getAvatarDrawable(mContext, participant, nick);
        }
        GlideImageLoader.loadImage(mContext,holder.avatar,drawable,mImageUrl);
        // For type 1 both handlers pass adminJid and then participant; for other types they pass
        // participant and then an empty string.
        holder.labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateType == 1) {
                    ((ValidateMessageActivity) context).refuseInvite(validateType, adminJid, participant);
                } else {
                    ((ValidateMessageActivity) context).refuseInvite(validateType, participant, "");
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (validateType == 1) {
                    ((ValidateMessageActivity) context).acceptInvite(validateType, adminJid, participant);
                } else {
                    ((ValidateMessageActivity) context).acceptInvite(validateType, participant, "");
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For type 0, a participant equal to the connection's bare user opens
                // MyNameCardActivity and stops there. A RemoteException from the service is
                // printed and falls through. Otherwise, participants containing "@jepublic" or
                // "conference" open nothing, and the rest open OfficeVcardActivity.
                if (validateType == 0) {
                    try {
                        if (validateType == 1 && participant.equals(coreService
                                .getXmppConnection().getServiceName()))
                            return;
                        if (participant.equals(coreService.getXmppConnection().getBareXmppUser())) {
                            ChatHelper.startProfileActivity(mContext, MyNameCardActivity.class, participant, coreService);
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if( !participant.contains("@jepublic") && !participant.contains("conference")){
                        ChatHelper.startProfileActivity(mContext, OfficeVcardActivity.class, participant, coreService);
                    }
                } else {
                    // The version_type string picks the screen: "gzb" in any letter case means
                    // InviteFriendActivity, and anything else means InviteFriendActivityQyy.
                    Class cls = mContext.getResources().getString(R.string.version_type).equalsIgnoreCase("gzb") ? InviteFriendActivity.class : InviteFriendActivityQyy.class;
                    Intent intent = new Intent(mContext, cls);
                    // A pending row (state 0) is stored as 5 before launching, and the screen also
                    // receives 5, so the next bind shows it as waiting. Other states are passed as
                    // they are.
                    if (validateState == 0) {
                        ValidateMessageHelper.getInstance(mContext).setValidateState(participant, 5);
                        intent.putExtra("validateState", 5);
                    } else {
                        intent.putExtra("validateState", validateState);
                    }
                    intent.putExtra("isValidate", true);
                    intent.putExtra("participant", participant);
                    intent.putExtra("validateType", validateType);
                    intent.putExtra("adminJid", adminJid);
                    mContext.startActivity(intent);

                }
            }
        });


        // States 0 and 5 show the accept/refuse container; all others show the status container.
        // Status text is empty for 0, 1 and 6, and a string resource for 2, 3, 4, 5 and 7; state 4
        // also makes the avatar unclickable. The default case only switches containers and leaves
        // the message and status text as the view last showed them.
        switch (validateState) {
            case 0:
                holder.container.setVisibility(View.VISIBLE);
                holder.secondContainer.setVisibility(View.GONE);
                holder.phoneText.setText(message);
                holder.statusText.setText("");
                break;
            case 1:
            case 6:
                holder.container.setVisibility(View.GONE);
                holder.secondContainer.setVisibility(View.VISIBLE);
                holder.phoneText.setText(message);
                holder.statusText.setText("");
                break;
            case 2:
                holder.container.setVisibility(View.GONE);
                holder.secondContainer.setVisibility(View.VISIBLE);
                holder.phoneText.setText(message);
                holder.statusText.setText(context.getResources().getString(R.string.accept_apply));
                break;
            case 3:
                holder.container.setVisibility(View.GONE);
                holder.secondContainer.setVisibility(View.VISIBLE);
                holder.phoneText.setText(message);
                holder.statusText.setText(context.getResources().getString(R.string.refuse_apply));
                break;
            case 4:
                holder.container.setVisibility(View.GONE);
                holder.secondContainer.setVisibility(View.VISIBLE);
                holder.phoneText.setText(message);
                holder.avatar.setClickable(false);
                holder.statusText.setText(context.getResources().getString(R.string.refused_apply));
                break;
            case 5:
                holder.container.setVisibility(View.VISIBLE);
                holder.secondContainer.setVisibility(View.GONE);
                holder.phoneText.setText(message);
                holder.statusText.setText(context.getResources().getString(R.string.wait_apply));
                break;
            case 7:
                holder.container.setVisibility(View.GONE);
                holder.secondContainer.setVisibility(View.VISIBLE);
                holder.phoneText.setText(message);
                holder.statusText.setText(context.getResources().getString(R.string.org_canceled));
                break;
            default:
                holder.container.setVisibility(View.GONE);
                holder.secondContainer.setVisibility(View.VISIBLE);
                break;
        }

        // 时间字符串格式化
        String time = cursor.getString(cursor.getColumnIndex("timestamp"));
        // Any English word "yesterday" in formatTime's result is replaced with the localized
        // yesterday_text before display.
        String formatTime = DateUtils.formatTime(time);
        holder.timeText.setText(formatTime
                .replace("yesterday", context.getString(R.string.yesterday_text)));
    }
}
