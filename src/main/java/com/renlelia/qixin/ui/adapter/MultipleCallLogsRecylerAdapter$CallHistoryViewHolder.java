package com.renlelia.qixin.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.providers.CallLogManager;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

/**
 * Row for call history entries. Item fields carry other data: the avatar url holds the jid, the
 * jid holds the group or conference id, rank is the call type, level marks single versus
 * conference, title is the call log id, nickname is the number and signature is the image url.
 */
public class MultipleCallLogsRecylerAdapter$CallHistoryViewHolder
        extends MultipleCallLogsRecylerAdapter$BaseCallLogViewHolder<GroupSessionItem> {
    public ImageView contactImage;
    public ImageButton infoButton;
    public TextView nameText;
    public TextView callCountText;
    public TextView tipsText;
    public TextView missedCountText;
    /**
     * Single-entry context menu. ContextMenuDialog reports this entry as position 0.
     */
    int[] menuItems = {R.string.delete_call_log};

    protected MultipleCallLogsRecylerAdapter$CallHistoryViewHolder(View itemView) {
        super(itemView);
        contactImage = (ImageView) itemView.findViewById(R.id.contact_img);
        infoButton = (ImageButton) itemView.findViewById(R.id.button_info);
        nameText = (TextView) itemView.findViewById(R.id.name);
        callCountText = (TextView) itemView.findViewById(R.id.call_count_and_date);
        tipsText = (TextView) itemView.findViewById(R.id.call_tips);
        missedCountText = (TextView) itemView.findViewById(R.id.misscall_count);
    }

    public static MultipleCallLogsRecylerAdapter$CallHistoryViewHolder create(ViewGroup parent) {
        View converView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_log_list_item, parent, false);
        return new MultipleCallLogsRecylerAdapter$CallHistoryViewHolder(converView);
    }

    @Override
    public void unbind() {
        setItemClickListener(null);
    }

    @Override
    public void bind(GroupSessionItem item, int position) {
        // An item with an empty jid binds nothing, so every view and listener keeps its state from
        // the previous bind.
        if (!TextUtils.isEmpty(item.getJid())) {
            String jid = item.getAvatarUrl();
            String groupId = item.getJid();
            int callType = item.getRank();
            int callLevel = item.getLevel();
            String callLogId = item.getTitle();
            String countDate = item.getCallCountAndDate();
            String number = item.getNickname();
            String displayName = item.getDisplayName();
            String name;
            // A non-empty remark wins over the display name, but only single-call rows show it.
            if (TextUtils.isEmpty(item.getRemark())) {
                name = displayName;
            } else {
                name = item.getRemark();
            }
            String imageUrl = item.getSignature();
            // Colors are reset before the type switch because the missed-call branch turns
            // callCountText red and recycled rows keep that.
            nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
            callCountText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
            //is single call
            if (callLevel == 0) {
                nameText.setText(name);
                tipsText.setVisibility(View.VISIBLE);
                infoButton.setImageResource(R.drawable.icon_nacard_call_n);
                Drawable drawable = AvatarUtils.getAvatarDrawable(MultipleCallLogsRecylerAdapter.activity, jid, name);
                GlideImageLoader.loadCircleImage(MultipleCallLogsRecylerAdapter.activity, contactImage, drawable, imageUrl);
                TextPaint paint = nameText.getPaint();
                // Fake bold is reset here so a recycled row never keeps bold text.
                paint.setFakeBoldText(false);

                // 3 shows call_in, 4 shows calllog_miss in red and 1 shows call_out. Any other
                // value leaves the tip text and missed count as the previous bind set them.
                switch (callType) {
                    case 3:
                        nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                        tipsText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                        tipsText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.call_in));
                        missedCountText.setVisibility(View.GONE);
                        paint.setFakeBoldText(false);
                        break;
                    case 4:
                        nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                        callCountText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_red_color));
                        tipsText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_red_color));
                        tipsText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.calllog_miss));
                        // The missed calls are counted by the jid, which was taken from the avatar
                        // url field.
                        int missCallCount = CallLogManager.getInstance(MultipleCallLogsRecylerAdapter.activity).countMissedCalls(jid);
                        // The count is shown only above 1. For example, 3 missed calls show "(3)",
                        // while a single missed call shows only the red tip.
                        if (missCallCount > 1) {
                            missedCountText.setVisibility(View.VISIBLE);
                            missedCountText.setText("(" + missCallCount + ")");
                        } else {
                            missedCountText.setVisibility(View.GONE);
                        }
                        paint.setFakeBoldText(false);
                        break;
                    case 1:
                        nameText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                        tipsText.setTextColor(MultipleCallLogsRecylerAdapter.activity.getResources().getColor(R.color.main_title_color));
                        tipsText.setText(MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.call_out));
                        missedCountText.setVisibility(View.GONE);
                        paint.setFakeBoldText(false);
                        break;
                }
            } else {
                // Conference rows ignore the remark and use the default conference image with an
                // empty url.
                nameText.setText(displayName);
                tipsText.setVisibility(View.GONE);
                missedCountText.setVisibility(View.GONE);
                infoButton.setImageResource(R.drawable.icon_detail_n);
                Drawable drawable = DefaultImages.getConfDrawable(MultipleCallLogsRecylerAdapter.activity);
                GlideImageLoader.loadCircleImage(MultipleCallLogsRecylerAdapter.activity, contactImage, drawable, "");
            }
            try {
                // Only the literal word "yesterday" in the preformatted text is replaced with the
                // localized string. The rest of the text is shown as is.
                String formatCallCountAndDate = countDate.replace("yesterday", MultipleCallLogsRecylerAdapter.activity.getString(R.string.yesterday_text));
                callCountText.setText(formatCallCountAndDate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                callCountText.setText(countDate);
            }
            // The listeners are rebuilt on every bind so they capture this item's values. unbind
            // does not clear the info and long-click listeners; the next bind overwrites them.
            infoButton.setOnClickListener(new MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$1(this, callLevel, jid, number, name, groupId));

            itemView.setOnLongClickListener(new MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2(this, callLevel, callLogId, groupId));
            setItemClickListener(new MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$3(this, callLevel, name, number, jid, groupId, callType));
        }
    }

    /**
     * confId must name a stored conference, because the result is dereferenced without a null
     * check.
     */
    public void openConference(String confId) {
        Conference conference = ConferenceDao.getInstance(MultipleCallLogsRecylerAdapter.activity).getConference(MultipleCallLogsRecylerAdapter.activity, confId);
        try {
            // Old picks and members are cleared before refilling, so the conference screen lists
            // only this conference's members.
            MultipleCallLogsRecylerAdapter.coreService.getContactManager().getPickList().clearPickList();
            MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().clearMembersList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A separate try block means a failed clear does not stop the members from being added.
        try {
            MultipleCallLogsRecylerAdapter.coreService.getConferenceManager().getMembersList().addAll(ConferenceDao.getInstance(MultipleCallLogsRecylerAdapter.activity).getConfMembers(MultipleCallLogsRecylerAdapter.activity, conference.getConfSerial()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MultipleCallLogsRecylerAdapter.activity, ConfOperationActivity.class);
        intent.putExtra("view_flag", 0);
        intent.putExtra("conf_serial", conference.getConfSerial());
        intent.putExtra("conf_id", conference.getConfId());
        intent.putExtra("conference", conference);
        // isFromConfList is false here and true when the screen opens from the conference list.
        intent.putExtra("isFromConfList", false);
        MultipleCallLogsRecylerAdapter.activity.startActivity(intent);
    }
}
