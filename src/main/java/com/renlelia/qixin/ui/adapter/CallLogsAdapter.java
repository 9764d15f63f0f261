/*
 * Shows a mixed list of call records and conference entries in a RecyclerView, choosing a layout
 * for each row from the entry's call-log type. Binding fills the call-record views when the entry
 * has a caller JID, and the conference views when the owning PhoneFragment finds a conference for
 * the entry's conference id, so one row can receive both. Taps go through the remote core service
 * to app calls, the phone dialer, call details, a delete menu or ConfOperationActivity;
 * startConfOperation rebuilds the conference member list before launching. Glide loads are cleared
 * when a row is recycled.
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
import com.renlelia.qixin.ui.dialog.MenuDialog;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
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

public class CallLogsAdapter extends RecyclerView.Adapter {

    public static final String TAG = CallLogsAdapter.class.getSimpleName();

    /**
     * Backing list shared with the caller; positions index it directly for the item count, view
     * type and binding.
     */
    private List<CallLogsInfo> callLogs;
    /**
     * Must be a PhoneFragment, because bindViewHolder casts it to look up conferences.
     */
    private Fragment fragment;
    Context context;
    /**
     * When true, a caller with no stored nickname is called through the app instead of the phone
     * dialer.
     */
    boolean canCallDirectly;
    /**
     * Remote core service used by the click handlers and startConfOperation; the constructor
     * leaves it unset, so it must be assigned before any row is tapped.
     */
    ICoreService coreService;
    int[] menuItems;
    /**
     * Hour-and-minute format appended to the date in a scheduled conference's description.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Full timestamp format whose output DateUtils.formatTime turns into the shown call date; it
     * is static, so one instance serves every adapter.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Holds every view that either layout may contain; lookups for views missing from the inflated
     * layout stay null, which bindConference checks through conferenceTitleText.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView callCountAndDateText;
        public TextView callTipsText;

        public ImageView contactImage;
        public ImageButton infoButton;
        public TextView missCallCountText;

        // conference's stuff
        public TextView conferenceTitleText;
        public TextView conferenceStatusText;
        public TextView conferenceDescText;
        public ImageButton conferenceButton;

        public ViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name);
            callCountAndDateText = (TextView) v.findViewById(R.id.call_count_and_date);
            callTipsText = (TextView) v.findViewById(R.id.call_tips);
            contactImage = (ImageView) v.findViewById(R.id.contact_img);
            infoButton = (ImageButton) v.findViewById(R.id.button_info);
            missCallCountText = (TextView) v.findViewById(R.id.misscall_count);

            // conference's stuff
            conferenceTitleText = (TextView) v.findViewById(R.id.conference_title);
            conferenceStatusText = (TextView) v.findViewById(R.id.conference_status);
            conferenceDescText = (TextView) v.findViewById(R.id.conference_desc);
            conferenceButton = (ImageButton) v.findViewById(R.id.conference_button);
        }
    }
    
    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ViewHolder)holder, position);
	}
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	return buildViewHolder(parent,viewType);
    }

    @Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		releaseViewHolder((ViewHolder)holder);
	}

    /**
     * Maps view type to layout: 0 is a call record, 1 a conference section, 2 a divider; case 2
     * falls into default, which only breaks.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {		
		int layoutRes = -1;
		switch (viewType) {
		case 0:
			layoutRes = R.layout.call_log_list_item;
			break;
		case 1:
			layoutRes = R.layout.conference_section_list_item;
			break;
		case 2:
			layoutRes = R.layout.conference_divider_item;
		default:
			break;
		}

		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(
                layoutRes, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}
	
    /**
     * Both binders run independently, so an entry with a caller JID and a matching conference gets
     * both sets of views filled, and an entry with neither keeps whatever the recycled view
     * showed.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
    	final CallLogsInfo callLogsInfo  = callLogs.get(position); 
    	Conference conference = ((PhoneFragment)fragment).findConference(callLogsInfo.getConfId());
    	final String callJid = callLogsInfo.getCallJid();
    	if (!TextUtils.isEmpty(callJid)) {
    		bindCallLog(holder, callLogsInfo);
    	}
    	
    	if (conference != null) {
    		bindConference(holder, conference);
    	}
	}
    
    /**
     * Stops any pending Glide load into the avatar and clears its drawable, so a reused row cannot
     * briefly show the previous contact's image.
     */
    public void releaseViewHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView image = holder.contactImage;
        if (image != null) {
            Glide.clear(image);
            image.setImageDrawable(null);
        }
    }
    
    public CallLogsAdapter(Context context,Fragment fragment, List<CallLogsInfo> callLogsInfo, boolean canCallDirectly) {
        this.fragment = fragment;
    	this.context = context;
        this.callLogs = callLogsInfo;
        this.canCallDirectly = canCallDirectly;
        // One delete entry; its index 0 is what the long-press listener matches in onPairChanged.
        menuItems = new int[] { MenuDialog.MENU_DELETE };
       
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }
    
    @Override
    public int getItemViewType(int position) {
    	// The returned value feeds the switch in buildViewHolder.
    	return callLogs.get(position).getCallLogsType();
	}
    
    /**
     * dataType 0 marks a person-to-person call and any other value a conference record keyed by
     * groupId; callDate holds epoch milliseconds as text.
     */
    public void bindCallLog(final ViewHolder holder, final CallLogsInfo callLogsInfo){
        final String callJid = callLogsInfo.getCallJid();   
        final String groupId = callLogsInfo.getGroupId();   
        final int callType = callLogsInfo.getCallType();     
        final int dataType = callLogsInfo.getDataType();
        final String callDate = callLogsInfo.getCallDate();
        final String callNum = callLogsInfo.getCallNum();
        final String callerName = callLogsInfo.getCallerName();     
        // Both colors are reset first because case 4 turns the date red, and a recycled row would
        // otherwise keep that color.
        holder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));
        holder.callCountAndDateText.setTextColor(context.getResources().getColor(R.color.main_title_color));
        final ImageView image = holder.contactImage;
        if (dataType == 0) {
            holder.nameText.setText(callerName);
            holder.callTipsText.setVisibility(View.VISIBLE);
            holder.infoButton.setImageResource(R.drawable.icon_nacard_call_n);
            // load avatar
            Drawable avatarDrawable = AvatarUtils.getAvatarDrawable(context, callJid, callerName);
            String url = VcardHelper.getInstance(context).getAvatarUrl(callJid);
            GlideImageLoader.loadCircleImage(context, image, avatarDrawable, url);
            final TextPaint tp = holder.nameText.getPaint();
            tp.setFakeBoldText(false);
            // callType 1 labels the row outgoing, 3 incoming and 4 missed; other values leave the
            // tip text as the view last had it.
            switch (callType) {
            case 1:
                holder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));
                holder.callTipsText.setTextColor(context.getResources().getColor(R.color.main_title_color));
                holder.callTipsText.setText(context.getResources().getString(R.string.call_out));
                holder.missCallCountText.setVisibility(View.GONE);
                tp.setFakeBoldText(false);
                break;
            case 3:
                holder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));
                holder.callTipsText.setTextColor(context.getResources().getColor(R.color.main_title_color));
                holder.callTipsText.setText(context.getResources().getString(R.string.call_in));
                holder.missCallCountText.setVisibility(View.GONE);
                tp.setFakeBoldText(false);
                break;
            case 4:
                holder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));
                holder.callCountAndDateText.setTextColor(context.getResources().getColor(R.color.main_red_color));
                holder.callTipsText.setTextColor(context.getResources().getColor(R.color.main_red_color));
                holder.callTipsText.setText(context.getResources().getString(R.string.calllog_miss));
                // The badge shows only for repeated misses: three missed calls from this JID
                // display "(3)", while a single miss hides the badge.
                int count = CallLogManager.getInstance(context).countMissedCalls(callJid);
                if (count > 1) {
                    holder.missCallCountText.setVisibility(View.VISIBLE);
                    holder.missCallCountText.setText("(" + count + ")");
                } else {
                    holder.missCallCountText.setVisibility(View.GONE);
                }
                tp.setFakeBoldText(false);
                break;
            default:
                break;
            }
        } else {
            // Conference records hide the call-type line and the badge, and load the default
            // conference image with an empty URL.
            holder.nameText.setText(callerName);
            holder.callTipsText.setVisibility(View.GONE);
            holder.missCallCountText.setVisibility(View.GONE);
            holder.infoButton.setImageResource(R.drawable.icon_detail_n);
            // load avatar
            Drawable avatarDrawable = DefaultImages.getConfDrawable(context);
            GlideImageLoader.loadCircleImage(context, image, avatarDrawable, "");
        }
       
        //bind calllog's date
        try {
            // callDate is parsed as milliseconds, formatted into a full timestamp and handed to
            // DateUtils.formatTime; any English "yesterday" in the result is replaced by the
            // localized word.
            String exactDate = dateFormat.format(new Date(Long.valueOf(callDate)));
            String dateStr = DateUtils.formatTime(exactDate);
            dateStr = dateStr.replace("yesterday", context.getString(R.string.yesterday_text));
            holder.callCountAndDateText.setText(dateStr);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            String exactDate = dateFormat.format(new Date(new Date().getTime()));
            String dateStr = DateUtils.formatTime(exactDate);
            holder.callCountAndDateText.setText(dateStr);
        }
        // Checks run in order: no nickname with direct calling allowed starts an app call; a known
        // nickname either offers a GSM call when offline or opens InCallActivity with the number;
        // anything else goes to the phone dialer. Conference records open ConfOperationActivity
        // instead.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //handle call action
                if (dataType == 0) {
                        if (TextUtils.isEmpty(VcardHelper.getInstance(context).getNickName(StringUtils.parseBareAddress(callJid))) && canCallDirectly) {
                            CallActionUtils.startQixinCall(context, coreService, callNum, StringUtils.parseBareAddress(callJid), callerName, null);
                        } else if (!TextUtils.isEmpty(VcardHelper.getInstance(context).getNickName(StringUtils.parseBareAddress(callJid)))) {
                            if (!PhoneUtils.isNetworkConnected(context)) {
                                String workCell =VcardHelper.getInstance(context).getWorkCell(callJid);
                                // Offers the work cell from the vCard, or the logged number when
                                // the vCard has none.
                                CommonDialogs.showConfirmDialog((Context)context, context.getResources().getString(R.string.change_gsm_call), TextUtils.isEmpty(workCell) ? callNum : workCell);
                            } else {
                                Intent intent = new Intent(context, InCallActivity.class);
                                intent.setAction("make_call_action");
                                intent.putExtra("makecall", callNum);
                                intent.putExtra("always_add_callprefix", true);
                                intent.putExtra("participant", StringUtils.parseBareAddress(callJid));
                                intent.putExtra("name", callerName);
                                context.startActivity(intent);
                            }
                        }else {
                        PhoneUtils.makeCall(context, callNum);
                    }
                } else {
                    startConfOperation(groupId);
                }
            }
         });

            // Returning true consumes the long press, so the row's click handler does not fire as
            // well.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    ContextMenuDialog menuDlg = new ContextMenuDialog(context, context.getResources()
                            .getString(R.string.choice_type), menuItems,
                            1);
                    menuDlg.setListener(new PairListener() {

                        @Override
                        public void onPairChanged(int pos1, int pos2) {
                            switch (pos1) {
                            case 0:
                                // 0:delete
                                if (dataType == 0) {// deletecalllog
                                    try {
                                        coreService.getSipPhoneManager().deleteCallLog(callDate);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } else {// deleteconflog
                                    CallLogDao.getInstance(context).deleteCallLogById(groupId);
                                }
                                break;
                            default:
                                break;
                            }

                        }
                    });
                    menuDlg.show();
                    return true;
                }
            });

            
            // Details open only when no SIP call is in progress and the app is not returning from
            // a conference; otherwise the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
                        if (dataType == 0) {
                            try {
                                if (!coreService.getSipPhoneManager().isCalling()&&!ConferenceManager.isBackFromConf) {
                                    Intent intent = new Intent(context, CallDetailsActivity.class);
                                    intent.putExtra("callName", callerName);
                                    intent.putExtra("callNum", callNum);
                                    intent.putExtra("callJid", callJid);
                                    intent.putExtra("groupId", groupId);
                                    intent.putExtra("callType", callType);
                                    context.startActivity(intent);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                        	startConfOperation(groupId);
                        }
    			}
    		});
			
			
		}
    
    /**
     * Reads startTime as epoch milliseconds and falls back to now if it does not parse. Status 0
     * shows as running in red; status 1 shows as scheduled in green with a description of date
     * plus HH:mm; other status values leave these views unchanged.
     */
    public void bindConference(final ViewHolder holder, final Conference conference) {
        // bind conference's date
        Date serverDate;
        try {
            serverDate = new Date(Long.parseLong(conference.getStartTime()));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            serverDate = new Date(new Date().getTime());
        }

        String dateStr = DateUtils.formatTimeStamp(context, serverDate);
        // A null title view means the inflated layout has no conference views, so only a log line
        // is written and no listeners are set.
        if (holder.conferenceTitleText == null) {
            JeLog.i(TAG, "------confTile is null : " + (holder.conferenceTitleText == null));
        } else {
            holder.conferenceTitleText.setText(conference.getConfTitle());
            Log.d(TAG, "confStatus: " + conference.getStatus());
            if (conference.getStatus() == 0) {
                holder.conferenceStatusText.setTextColor(context.getResources().getColor(
                        R.color.red));
                holder.conferenceStatusText.setText(context.getResources().getString(
                        R.string.conf_running));
                holder.conferenceDescText.setVisibility(View.GONE);
            } else if (conference.getStatus() == 1) {
                holder.conferenceStatusText.setTextColor(context.getResources().getColor(
                        R.color.green));
                holder.conferenceStatusText.setText(context.getResources().getString(
                        R.string.conf_appointing));
                holder.conferenceDescText.setVisibility(View.VISIBLE);
                holder.conferenceDescText.setText(String.format(context.getResources().getString(
                        R.string.conf_appoint_desc), dateStr + " " + timeFormat.format(serverDate)));
            }

            // Row taps are forwarded to the conference button so both share one handler;
            // callOnClick is used where VersionUtils reports support, performClick otherwise.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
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
                        JeLog.d(TAG, "------currentConfId: " + coreService.getConferenceManager().getConfId() + "         mconfCid:  " + conference.getConfId() + "   state: " + conference.getStatus() 
                              + "     current conf is null:" + (coreService.getSipPhoneManager().getCurrentCall() == null) + "         isBackFromConf: " + ConferenceManager.isBackFromConf);
                        // Opens the conference with view_flag 0 when no call is active and the app
                        // is not back from a conference, or when this conference is not running.
                        // Otherwise, if neither the core service nor MainActivity holds this
                        // conference id, a toast reports that another conference is running; if
                        // either holds it, the conference reopens with view_flag 6.
                        if ((coreService.getSipPhoneManager().getCurrentCall() == null && !ConferenceManager.isBackFromConf)
                                || conference.getStatus() != 0) {
                            Intent intent = new Intent(context, ConfOperationActivity.class);
                            intent.putExtra("view_flag", 0);
                            intent.putExtra("conf_serial", conference.getConfSerial());
                            intent.putExtra("conf_id", conference.getConfId());
                            intent.putExtra("conference", conference);
                            intent.putExtra("isFromConfList", true);
                            context.startActivity(intent);
                        } else if (!coreService.getConferenceManager().getConfId().equals(conference.getConfId())
                                && !((MainActivity)context).getConfId().equals(conference.getConfId())) {
                            Toast.makeText(context, context.getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, ConfOperationActivity.class);
                            intent.putExtra("view_flag", 6);
                            intent.putExtra("conf_serial", conference.getConfSerial());
                            intent.putExtra("conf_id", conference.getConfId());
                            intent.putExtra("conference", conference);
                            intent.putExtra("isFromConfList", true);
                            context.startActivity(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Expects confId to name a stored conference, since its serial and id are read without a
     * check. Clearing runs before addAll so the members list holds only this conference's members;
     * if clearPickList throws, clearMembersList is skipped too.
     */
    public void startConfOperation(String confId){
    	
    	Conference conference = ConferenceDao.getInstance(context).getConference(context, confId);
    	
    	try {
            coreService.getContactManager().getPickList().clearPickList();
            coreService.getConferenceManager().clearMembersList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            coreService.getConferenceManager().getMembersList()
                    .addAll(ConferenceDao.getInstance(context).getConfMembers(context,conference.getConfSerial()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    	
        Intent intent = new Intent(context, ConfOperationActivity.class);
        intent.putExtra("view_flag", 0);
        intent.putExtra("conf_serial", conference.getConfSerial());
        intent.putExtra("conf_id", conference.getConfId());
        intent.putExtra("conference", conference);
        // Passed as false here, while the launches in bindConference pass true.
        intent.putExtra("isFromConfList", false);
        context.startActivity(intent);
    }
}
