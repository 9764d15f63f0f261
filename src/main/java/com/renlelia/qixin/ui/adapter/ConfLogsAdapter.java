/*
 * Feeds a RecyclerView with a mixed list of call-log records, conference entries and dividers,
 * choosing each row's layout from the record's call-logs type. For each position, bindItem looks
 * up a conference in the owning ConferenceFragment and binds call-log views, conference views or
 * both onto the same holder. Binding installs click, long-click and info-button handlers that
 * capture that record's fields. Those handlers use the core service taken from MainActivity at
 * construction to check call state, place calls, delete logs or load conference members, then
 * launch ConfOperationActivity, CallDetailsActivity or InCallActivity. Recycled holders cancel
 * their Glide avatar loads.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.providers.CallLogDao;
import com.renlelia.qixin.providers.CallLogManager;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.CallLogsInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.CallDetailsActivity;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.OnPairChangedListener;
import com.renlelia.qixin.ui.fragment.ConferenceFragment;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;
import com.umeng.socialize.utils.Log;

import org.jivesoftware.smack.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ConfLogsAdapter extends RecyclerView.Adapter<ConfLogsAdapter.ViewHolder> {

    /**
     * Held by reference, not copied: getItemCount and binding read this list directly, so whoever
     * changes it must notify the adapter.
     */
    private List<CallLogsInfo> callLogs;
    /**
     * Must be a ConferenceFragment, because bindItem casts it to look up conferences.
     */
    private Fragment fragment;

    Context context;
    /**
     * Binder to the core service; each call through it can throw RemoteException, which every
     * handler here catches and prints.
     */
    ICoreService coreService;
    /**
     * Read only by the info-button handler, which places a SIP call to a non-friend number only
     * while this is true.
     */
    boolean sipEnabled;
    /**
     * Menu item ids handed to the long-press ContextMenuDialog; the dialog listener acts only on
     * key 0.
     */
    int[] menuIds = new int[2];
    public final static String LOG_TAG = ConfLogsAdapter.class.getSimpleName();
    /**
     * Static and shared by all instances; the English locale keeps the digits and layout fixed,
     * because the formatted string is passed on to DateUtils.formatTime.
     */
    private static DateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Per-instance HH:mm in the device locale, appended to the appointment day in the conference
     * description.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public int getItemViewType(int position) {
        // The value picked here is the viewType that inflateViewHolder maps to a layout.
        return callLogs.get(position).getCallLogsType();
    }

    /**
     * View type 0 is a call-log row, 1 a conference section row and 2 a divider.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = -1;
        switch (viewType) {
            case 0:
                layoutId = R.layout.call_log_list_item;
                break;
            case 1:
                layoutId = R.layout.conference_section_list_item;
                break;
            case 2:
                layoutId = R.layout.conference_divider_item;
                break;
            default:
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindItem(ViewHolder holder, int position) {
        CallLogsInfo callLog = callLogs.get(position);
        // Looked up by the record's conference id; null when the fragment has no matching
        // conference.
        Conference conference = ((ConferenceFragment) fragment).findConference(callLog.getConfId());
        // Call-log binding runs before conference binding, so when both apply, the item-view click
        // listener set by bindConference replaces the one from bindCallLog.
        if (!TextUtils.isEmpty(callLog.getCallJid())) {
            bindCallLog(holder, callLog);
        }
        if (conference != null) {
            bindConference(holder, conference);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The fragment's activity must be a MainActivity because of the cast. The core service it
     * returns at this moment is kept for the adapter's whole life.
     */
    public ConfLogsAdapter(List<CallLogsInfo> callLogs, Fragment fragment) {
        this.callLogs = callLogs;
        this.fragment = fragment;
        context = fragment.getActivity();
        coreService = ((MainActivity) context).getCoreService();
    }

    /**
     * Glide.clear cancels a pending load so a late result cannot land in a reused row. The null
     * check matters because layouts without contact_img leave avatar null.
     */
    public void recycleViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.avatar != null) {
            Glide.clear(holder.avatar);
            holder.avatar.setImageDrawable(null);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        recycleViewHolder(holder);
    }

    /**
     * One holder type serves all three layouts; findViewById returns null for ids missing from the
     * inflated layout, so each bind method touches only the fields its layout provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView callCountAndDate;
        public ImageButton infoButton;
        public TextView callTips;
        public TextView missCallCount;

        public TextView conferenceTitle;
        public TextView conferenceStatus;
        public TextView conferenceDesc;
        public ImageButton conferenceButton;

        public ViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.contact_img);
            infoButton = (ImageButton) view.findViewById(R.id.button_info);
            nameView = (TextView) view.findViewById(R.id.name);
            callCountAndDate = (TextView) view.findViewById(R.id.call_count_and_date);
            callTips = (TextView) view.findViewById(R.id.call_tips);
            missCallCount = (TextView) view.findViewById(R.id.misscall_count);

            conferenceTitle = (TextView) view.findViewById(R.id.conference_title);
            conferenceStatus = (TextView) view.findViewById(R.id.conference_status);
            conferenceDesc = (TextView) view.findViewById(R.id.conference_desc);
            conferenceButton = (ImageButton) view.findViewById(R.id.conference_button);
        }
    }

    public void bindConference(final ViewHolder holder, final Conference conference) {
        // The start time is stored as an epoch-milliseconds string; a non-numeric value falls back
        // to the current time so the row still renders.
        Date startTmp = null;
        try {
            startTmp = new Date(Long.parseLong(conference.getStartTime()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            startTmp = new Date(new Date().getTime());
        }
        // Day part of the appointment; the HH:mm part is added separately below.
        String appointDate = DateUtils.formatTimeStamp(context, startTmp);
        holder.conferenceTitle.setText(conference.getConfTitle());
        Log.d(LOG_TAG, "confStatus: " + conference.getStatus());
        // Status 0 (running) shows red text and hides the description. Status 1 (appointed) shows
        // green text and a description built from the day, a space and the time, e.g. "<day>
        // 14:30".
        if (conference.getStatus() == 0) {
            holder.conferenceStatus.setTextColor(context.getResources().getColor(R.color.red));
            holder.conferenceStatus.setText(context.getResources().getString(R.string.conf_running));
            holder.conferenceDesc.setVisibility(View.GONE);
        } else if (conference.getStatus() == 1) {
            holder.conferenceStatus.setTextColor(context.getResources().getColor(R.color.green));
            holder.conferenceStatus.setText(context.getResources().getString(R.string.conf_appointing));
            holder.conferenceDesc.setVisibility(View.VISIBLE);
            holder.conferenceDesc.setText(String.format(context.getResources().getString(R.string.conf_appoint_desc), appointDate + " " + timeFormat.format(startTmp)));
        }

        // A tap anywhere on the row is forwarded to conferenceButton, so both share one handler;
        // callOnClick is used where the version check allows, otherwise performClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VersionUtils.supportsCallOnClick()) {
                    holder.conferenceButton.callOnClick();
                } else {
                    holder.conferenceButton.performClick();
                }
            }
        });

        holder.conferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    JeLog.d(LOG_TAG, "------currentConfId: " + coreService.getConferenceManager().getConfId() +
                            "         mconfCid:  " + conference.getConfId() + "   type: " + conference.getType() +
                            "     current conf is null:" + (coreService.getSipPhoneManager().getCurrentCall() == null) +
                            "         isBackFromConf: " + ConferenceManager.isBackFromConf);

                    // While a call is active or the app is returning from a conference, only the
                    // conference whose id matches the conference manager's or MainActivity's id
                    // reopens, with view_flag 6; any other conference only shows a toast. With no
                    // call, it opens with view_flag 0.
                    if (coreService.getSipPhoneManager().getCurrentCall() != null || ConferenceManager.isBackFromConf) {
                        if (coreService.getConferenceManager().getConfId().equals(conference.getConfId()) ||
                                ((MainActivity) context).getConfId().equals(conference.getConfId())) {
                            Intent i = new Intent(context, ConfOperationActivity.class);
                            i.putExtra("view_flag", 6);
                            i.putExtra("conf_serial", conference.getConfSerial());
                            i.putExtra("conf_id", conference.getConfId());
                            i.putExtra("conference", conference);
                            i.putExtra("isFromConfList", true);
                            context.startActivity(i);
                        } else {
                            // 提示用户，当前有会议正在进行中
                            Toast.makeText(context, context.getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent i = new Intent(context, ConfOperationActivity.class);
                        i.putExtra("view_flag", 0);
                        i.putExtra("conf_serial", conference.getConfSerial());
                        i.putExtra("conf_id", conference.getConfId());
                        i.putExtra("conference", conference);
                        i.putExtra("isFromConfList", true);
                        context.startActivity(i);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The pick list and member list are cleared before the refill so members of a previously
     * opened conference do not remain. Separate try blocks let the member load run even if
     * clearing fails.
     */
    public void openConference(String confId) {
        Conference conference;
        conference = ConferenceDao.getInstance(context).getConference(context, confId);
        try {
            coreService.getContactManager().getPickList().clearPickList();
            coreService.getConferenceManager().clearMembersList();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        try {
            // Members are read from the DAO by conference serial and appended to the service-side
            // list that ConfOperationActivity will find.
            coreService.getConferenceManager().getMembersList().addAll(ConferenceDao.getInstance(context).getConfMembers(context, conference.getConfSerial()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(context, ConfOperationActivity.class);
        i.putExtra("view_flag", 0);
        i.putExtra("conf_serial", conference.getConfSerial());
        i.putExtra("conf_id", conference.getConfId());
        i.putExtra("conference", conference);
        // false here, unlike the conference-row path in bindConference, which passes true.
        i.putExtra("isFromConfList", false);
        context.startActivity(i);
    }

    /**
     * Binds one call-log row and installs its handlers. The final locals are captured by the
     * listeners, so each handler acts on the record that was bound last to this holder.
     */
    public void bindCallLog(ViewHolder holder, CallLogsInfo callLog) {
        final String callJid = callLog.getCallJid();
        final String confId = callLog.getGroupId();
        final int callType = callLog.getCallType();
        final int dataType = callLog.getDataType();
        final String dateTime = callLog.getCallDate();

        final String callNum = callLog.getCallNum();
        String contactName = callLog.getCallerName();
        // Rows without a caller name show the number instead; the same value becomes callerName
        // for the call and details intents.
        if (TextUtils.isEmpty(contactName)) {
            contactName = callLog.getCallNum();
        }
        final String callerName = contactName;

        // Colors are reset first because holders are reused; the missed-call case below turns the
        // date and tip red.
        holder.nameView.setTextColor(context.getResources().getColor(R.color.main_title_color));
        holder.callCountAndDate.setTextColor(context.getResources().getColor(R.color.main_title_color));

        ImageView imageView = holder.avatar;
        // dataType 0 is a contact call with a generated avatar and vCard URL; any other value is a
        // conference record that shows the default conference image with an empty URL.
        if (dataType == 0) {
            holder.nameView.setText(contactName);
            holder.callTips.setVisibility(View.VISIBLE);
            holder.infoButton.setImageResource(R.drawable.icon_nacard_call_n);

            Drawable drawable = AvatarUtils.getAvatarDrawable(context,
                    callJid, contactName);
            GlideImageLoader.loadCircleImage(context, imageView, drawable,
                    VcardHelper.getInstance(context).getAvatarUrl(callJid));

            TextPaint tp = holder.nameView.getPaint();
            // Reset before the switch so a reused holder never keeps bold text.
            tp.setFakeBoldText(false);

            switch (callType) {
                case 1:// 外拨
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.main_title_color));
                    holder.callTips.setTextColor(context.getResources().getColor(R.color.main_title_color));
                    holder.callTips.setText(context.getResources().getString(R.string.call_out));
                    holder.missCallCount.setVisibility(View.GONE);
                    tp.setFakeBoldText(false);
                    break;
                case 3:// 呼入
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.main_title_color));
                    holder.callTips.setTextColor(context.getResources().getColor(R.color.main_title_color));
                    holder.callTips.setText(context.getResources().getString(R.string.call_in));
                    holder.missCallCount.setVisibility(View.GONE);
                    tp.setFakeBoldText(false);
                    break;
                case 4:// 未接
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.main_title_color));
                    holder.callCountAndDate.setTextColor(context.getResources().getColor(R.color.main_red_color));
                    holder.callTips.setTextColor(context.getResources().getColor(R.color.main_red_color));
                    holder.callTips.setText(context.getResources().getString(R.string.calllog_miss));
                    int count = CallLogManager.getInstance(context).countMissedCalls(callJid);// 未接的总次数
                    // The badge appears only for repeats: 3 missed calls from this jid show "(3)",
                    // while a single missed call shows no badge.
                    if (count > 1) {
                        holder.missCallCount.setVisibility(View.VISIBLE);
                        holder.missCallCount.setText("(" + count + ")");
                    } else {
                        holder.missCallCount.setVisibility(View.GONE);
                    }
                    tp.setFakeBoldText(false);
                    break;
            }
        } else {
            holder.nameView.setText(contactName);
            holder.callTips.setVisibility(View.GONE);
            holder.missCallCount.setVisibility(View.GONE);

            holder.infoButton.setImageResource(R.drawable.icon_detail_n);

            Drawable drawable = DefaultImages.getConfDrawable(context);

            GlideImageLoader.loadCircleImage(context, imageView, drawable, "");
        }


        try {
            // dateTime is epoch milliseconds as a string. It is formatted as "yyyy-MM-dd
            // HH:mm:ss", rendered by DateUtils.formatTime, and any "yesterday" is swapped for the
            // localized word. A non-numeric value shows the current time instead.
            Date sd = new Date(Long.valueOf(dateTime));
            String strCallDate = DateUtils.formatTime(DATE_TIME_FORMAT.format(sd));
            holder.callCountAndDate.setText((strCallDate.replace("yesterday", context.getString(R.string.yesterday_text))));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Date sd = new Date(new Date().getTime());
            String strCallDate = DateUtils.formatTime(DATE_TIME_FORMAT.format(sd));
            holder.callCountAndDate.setText(strCallDate);
        }
        holder.infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dataType == 0) {// 联系人

                    // The nickname is looked up by bare address. An empty nickname means the
                    // number is not a friend, giving a SIP call when sipEnabled. A nickname leads
                    // to a network check, and anything else falls through to a plain phone call.
                    if (TextUtils.isEmpty(VcardHelper.getInstance(context)
                            .getNickName(StringUtils.parseBareAddress(callJid))) && sipEnabled) {// 呼出的电话不为好友
                        CallActionUtils.startSipCall(context, coreService, callNum, StringUtils.parseBareAddress(callJid), callerName, null);
                    } else if (!TextUtils.isEmpty(VcardHelper.getInstance(context)
                            .getNickName(StringUtils.parseBareAddress(callJid)))) {
                        if (!PhoneUtils.isNetworkConnected(context)) {
                            // 无网络
                            String internalWorkCell = VcardHelper.getInstance(
                                    context).getWorkCell(callJid);
                            // The dialog offers the contact's vCard work cell when one exists,
                            // otherwise the logged number.
                            CommonDialogs.showConfirmDialog(context, context.getResources().getString(R.string.change_gsm_call), TextUtils.isEmpty(internalWorkCell) ? callNum : internalWorkCell);
                        } else {
                            // 有网络
                            Intent intent = new Intent(context, InCallActivity.class);
                            intent.setAction("make_call_action");
                            intent.putExtra("makecall", callNum);
                            intent.putExtra("always_add_callprefix", true);
                            intent.putExtra("participant", StringUtils.parseBareAddress(callJid));
                            intent.putExtra("name", callerName);
                            context.startActivity(intent);
                        }
                    } else {
                        // 外拨走Sim流程
                        PhoneUtils.makeCall(context, callNum);
                    }

                } else {// 会议

                    // A conference row's info button opens it without the call-state guard that
                    // the row click applies.
                    openConference(confId);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Shows a choice dialog; its listener decides what, if anything, to delete.
                ContextMenuDialog dialog = new ContextMenuDialog(context, context.getResources().getString(R.string.choice_type), menuIds, 1);
                dialog.setListener(new OnPairChangedListener() {
                    @Override
                    public void onPairChanged(int key, int value) {
                        switch (key) {
                            case 0:
                                // Contact logs are deleted through the service, keyed by their
                                // call date string; conference logs are deleted locally by group
                                // id.
                                if (dataType == 0) {
                                    try {

                                        coreService.getSipPhoneManager().deleteCallLog(dateTime);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    CallLogDao.getInstance(context).deleteCallLogById(confId);
                                }
                                break;
                        }
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the click listener does not fire on
                // release.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 跳转到通话详情界面
                if (dataType == 0) {
                    try {
                        // Details open only when no call is in progress and the app is not
                        // returning from a conference; otherwise the tap does nothing.
                        if (!coreService.getSipPhoneManager().isCalling() && !ConferenceManager.isBackFromConf) {
                            Intent intent = new Intent(context, CallDetailsActivity.class);
                            intent.putExtra("callName", callerName);
                            intent.putExtra("callNum", callNum);
                            intent.putExtra("callJid", callJid);
                            intent.putExtra("groupId", confId);
                            intent.putExtra("callType", callType);
                            context.startActivity(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {

                        // Same guard for conference rows; if the check itself throws, the
                        // exception is printed and openConference still runs.
                        if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
                            return;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    openConference(confId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }
}
