/*
 * Binds each call-log cursor row to a list item and opens the matching call or conference screen
 * when the row is tapped. bindViewHolder reads the row's columns once and captures them as final
 * locals, which the click, long-click and menu listeners then reuse. Call rows (data_type 0) go to
 * CallDetailsActivity or start a call. Other rows go through openConference, which refills the
 * core service's shared conference member list before launching ConfOperationActivity. Every
 * remote call checks isCalling first; a RemoteException is only logged, and the action then goes
 * ahead.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.providers.CallLogDao;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.CallDetailsActivity;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RecyclerView adapter over a call-log cursor that mixes call rows (data_type 0) and conference
 * rows (any other data_type). The fields context, coreService and menuItems are never assigned
 * here, yet every bind dereferences them, so they must be set before the first bind.
 */
public class CallLogsRecylerAdapter extends RecyclerViewCursorAdapter {
	private static final String TAG = CallLogsRecylerAdapter.class.getSimpleName();
	/**
	 * Shared by all instances; it turns the stored millisecond start time into the text that
	 * DateUtils.formatTime expects. Locale.ENGLISH fixes the text it produces, and bindViewHolder
	 * then replaces the word "yesterday" in the result with the localized string.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	ICoreService coreService;
	Context context;
	/**
	 * Read only by the info button on call rows, where false sends calls to contacts without a
	 * nickname to PhoneUtils.makeCall instead of CallActionUtils.startCall.
	 */
	boolean canCall;
	int[] menuItems;

	@Override
	public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {

		// The cast assumes every holder came from inflateViewHolder, which is the only place
		// holders are created here.
		bindViewHolder((ViewHolder)viewHolder,cursor);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent,viewType);
	}

	/**
	 * Column indexes are looked up on every bind, so the cursor must have all of these columns;
	 * getColumnIndex returns -1 for a missing one.
	 */
	public void bindViewHolder(final ViewHolder viewHolder, Cursor cursor){
		int indexNumber = cursor.getColumnIndex("call_user");
		final String number = cursor.getString(indexNumber);

		indexNumber = cursor.getColumnIndex("call_id");
		final String cid = cursor.getString(indexNumber);

		indexNumber = cursor.getColumnIndex("call_type");
		final int callType = cursor.getInt(indexNumber);
		final int dataType = cursor.getInt(cursor.getColumnIndex("data_type"));//call,conf类型

		//call_starttime
		final String callstarttime = cursor.getString(cursor.getColumnIndex("starttime"));
		final String simple = cursor.getString(cursor.getColumnIndex("caller_name"));
		// caller_name wins when it is non-empty; for example, an empty caller_name with call_name
		// "Sales" shows "Sales".
		final String name = TextUtils.isEmpty(simple)?cursor.getString(cursor.getColumnIndex("call_name")):simple;
		final String callNumber = cursor.getString(cursor.getColumnIndex("call_num"));
		final String startTime = callstarttime;
		// Conference rows always show call_name and a detail icon; call rows show the resolved
		// name and a call icon.
		if(dataType== 0){
			viewHolder.nameText.setText(name);
			viewHolder.infoButton.setImageResource(R.drawable.icon_nacard_call_n);
		}else{
			viewHolder.nameText.setText(cursor.getString(cursor.getColumnIndex("call_name")));
			viewHolder.infoButton.setImageResource(R.drawable.icon_detail_n);
		}

		try{
			// Long.valueOf throws NumberFormatException for both a null and a non-numeric
			// starttime, so either case falls into the catch and shows the current time.
			String date = dateFormat.format(new Date(Long.valueOf(startTime)));
			final String dateText = DateUtils.formatTime(date);
			viewHolder.dateText.setText(dateText.replace("yesterday", context.getString(R.string.yesterday_text)));
		}catch(NumberFormatException e){
			e.printStackTrace();
			String date = dateFormat.format(new Date(new Date().getTime()));
			final String dateText = DateUtils.formatTime(date);
			viewHolder.dateText.setText(dateText);
		}

		// Only data_type 1 gets the fixed conference drawable. Any other value, including other
		// conference types, goes through Glide with a generated fallback drawable and the avatar
		// URL stored in the vcard.
		if(dataType == 1) {
			Drawable drawable = DefaultImages.getConfDrawable(context);
			viewHolder.avatar.setImageDrawable(drawable);
		}else {
			Drawable drawable = AvatarUtils.getAvatarDrawable(context, number,name);
			GlideImageLoader.loadImage(context, viewHolder.avatar, drawable,
					VcardHelper.getInstance(context).getAvatarUrl(number));
		}

		viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(view.getContext(), "history_cardbtn");
				try {
					// No action is taken while a SIP call is active, so a second call or
					// conference cannot be started on top of it.
					if(coreService.getSipPhoneManager().isCalling()){return;}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(dataType ==0){
					boolean isHaveName = false;
					// Three outcomes: no nickname with canCall set calls through CallActionUtils;
					// a nickname leads to the network check below; no nickname without canCall
					// falls through to a plain phone call.
					if(TextUtils.isEmpty(VcardHelper.getInstance(context).getNickName(StringUtils.parseBareAddress(number))) && canCall){
						CallActionUtils.startCall(context,coreService,callNumber,
								StringUtils.parseBareAddress(number),
								name, null);
						return;
					} else {
						if(!TextUtils.isEmpty(VcardHelper.getInstance(context).getNickName(StringUtils.parseBareAddress(number)))){
							isHaveName = true;
						}
					}
					if(isHaveName){

						// With no network, the dialog offers a GSM call to the contact's work
						// cell, or to callNumber when no work cell is stored.
						if(!PhoneUtils.isNetworkConnected(context)){
							String cell = VcardHelper.getInstance(context).getWorkCell(number);
							CommonDialogs.showConfirmDialog(context, context.getResources().getString(R.string.change_gsm_call),
									TextUtils.isEmpty(cell) ? callNumber : cell);
						}else{
							Intent intentCall = new Intent(context,InCallActivity.class);
							intentCall.setAction("make_call_action");
							intentCall.putExtra("makecall",callNumber);
							// The bare JID is passed as the participant so that InCallActivity can
							// match the call to the contact.
							intentCall.putExtra("always_add_callprefix",true);
							intentCall.putExtra("participant",StringUtils.parseBareAddress(number));
							intentCall.putExtra("name",name);
							context.startActivity(intentCall);
						}
					}else{
						PhoneUtils.makeCall(context,callNumber);
					}
				}else{
					openConference(cid);
				}

			}

		});

		// A new dialog is built on every bind, so it captures this row's menuItems and context
		// rather than those of the view's previous row.
		final ContextMenuDialog menuDialog = new ContextMenuDialog(context, context.getResources().getString(R.string.choice_type), menuItems, 1);
		viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				menuDialog.setListener(new PairListener() {

					@Override
					public void onPairChanged(int which, int subWhich) {
						// Only item 0 (delete) is handled; other selections do nothing.
						switch(which){
							case 0:
								if(dataType ==0){
									try {
										// Call entries are deleted through the SIP manager, keyed
										// by their start time string; conference entries are
										// deleted by call_id through the DAO.
										coreService.getSipPhoneManager().deleteCallLog(startTime);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}else{//删除会议记录
									CallLogDao.getInstance(context).deleteCallLogById(cid);
								}
								break;
						}
					}
				});
				menuDialog.show();

				// Returning true consumes the long press, so the row's click listener does not
				// also fire when the finger lifts.
				return true;
			}
		});

		viewHolder.itemView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// For call rows, a RemoteException skips opening the details screen. For
				// conference rows it is only logged, and the conference opens anyway.
				if(dataType == 0){
					try {
						if(!coreService.getSipPhoneManager().isCalling()){
							Intent intent = new Intent(context,CallDetailsActivity.class);
							intent.putExtra("callName", name);
							intent.putExtra("callNum", callNumber);
							intent.putExtra("callJid", number);
							intent.putExtra("groupId", cid);
							intent.putExtra("callType", callType);
							context.startActivity(intent);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					try {
						if(coreService.getSipPhoneManager().isCalling()){return;}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					openConference(cid);

				}
			}

		});
		// Styling is reset first because recycled views keep the color and bold state of the row
		// they showed before.
		final TextPaint textPaint = viewHolder.nameText.getPaint();
		textPaint.setFakeBoldText(false);
		viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));

		if(dataType == 0){
			switch(callType){
				case 1:
					viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));
					textPaint.setFakeBoldText(false);
					break;
				case 3:
					viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_title_color));
					textPaint.setFakeBoldText(false);
					break;
				// Call type 4 is the only one drawn in red; types 1 and 3 repeat the default
				// styling set above.
				case 4:
					viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.main_red_color));
					textPaint.setFakeBoldText(false);
					break;
				default:
					break;
			}
		}
	}

	public CallLogsRecylerAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_list_item, null);
		return new ViewHolder(view);
	}
	/**
	 * Caches the four child views of call_log_list_item so binds avoid repeated findViewById
	 * lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder{
		public TextView dateText;
		public CircleImageView avatar;
		public TextView nameText;
		public ImageButton infoButton;

		public ViewHolder(View view){
			super(view);
			avatar = (CircleImageView) view.findViewById(R.id.contact_img);
			infoButton = (ImageButton) view.findViewById(R.id.button_info);
			nameText = (TextView) view.findViewById(R.id.name);
			dateText = (TextView) view.findViewById(R.id.call_count_and_date);
		}
	}

	/**
	 * Assumes the DAO returns a conference for confId; a null result throws at getConfSerial.
	 */
	public void openConference(String confId) {
		Conference conference = ConferenceDao.getInstance(context).getConference(context, confId);
		ConfMemberInfo creater = null;
		try {
			// Both lists are cleared before filling so that members of a previously opened
			// conference do not carry over.
			coreService.getContactManager().getPickList().clearPickList();
			coreService.getConferenceManager().clearMembersList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Map<String, List<String>> map = ConferenceDao.getInstance(context).getMemberPhones(context, conference.getConfSerial());
		// Each key is a member JID mapped to its phone numbers. A JID with a stored vcard becomes
		// one member with its work cell. An unknown JID becomes one member per phone, named from
		// the conference record or as a stranger.
		for(String jid : map.keySet()){
			try {
				if (VcardHelper.getInstance(context).hasJid(jid)) {
					Vcard vcard = coreService.getVcardManager().getVcardFromDB(jid);
					ConfMemberInfo confMemberInfo = new ConfMemberInfo(vcard,vcard.getWorkCell());
					// Duplicates are skipped only for known contacts; phone-only members are added
					// without this check.
					if(!coreService.getConferenceManager().containJid(vcard.getJid())){
						if(jid.equals(conference.getChairMan())) {
							creater = confMemberInfo;
						}
						coreService.getConferenceManager().getMembersList().add(confMemberInfo);
					}
				}else {
					List<String> list = map.get(jid);
					for(String phone : list){
						Vcard vcard = new Vcard(phone);
						String name =ConferenceDao.getInstance(context).getMemberName(context, conference.getConfSerial(), phone);
						if(TextUtils.isEmpty(name)){
							name = context.getString(R.string.stranger);
						}
						vcard.setNickName(name);
						// The member's phone number becomes its work cell, so ConfMemberInfo reads
						// the number from the same place as for a stored vcard.
						PhoneNum phoneNum = new PhoneNum(phone, true, 1);
						vcard.setWorkCell(phoneNum);
						coreService.getConferenceManager().getMembersList().add(new ConfMemberInfo(vcard, vcard.getWorkCell()));
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// the chairman is moved to the head of the member list
		if(creater!=null) {
			try {
				// Removing before inserting at index 0 keeps the chairman in the list exactly
				// once.
				coreService.getConferenceManager().getMembersList().remove(creater);
				coreService.getConferenceManager().getMembersList().add(0, creater);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(context,ConfOperationActivity.class);
		// view_flag 0 and the serial, id and Conference object tell ConfOperationActivity which
		// conference to show.
		intent.putExtra("view_flag", 0);
		intent.putExtra("conf_serial", conference.getConfSerial());
		intent.putExtra("conf_id",conference.getConfId());
		intent.putExtra("conference", conference);
		context.startActivity(intent);
	}

	protected CallLogsRecylerAdapter() {
		// Passes null for both superclass arguments.
		super(null, null);
	}




}
