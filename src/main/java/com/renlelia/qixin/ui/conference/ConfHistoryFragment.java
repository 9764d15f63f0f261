package com.renlelia.qixin.ui.conference;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.ConferenceDao;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.ConfOperationActivity;
import com.renlelia.qixin.ui.adapter.ConfHistoryAdapter;
import com.renlelia.qixin.ui.widget.MyGridView;
import com.renlelia.xyjt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Shows one conference's start time, length and member grid, plus a bottom control whose action
 * depends on the conference status and on isScheduled.
 */
public class ConfHistoryFragment extends JeFragment {
	public final static String TAG = ConfHistoryFragment.class.getSimpleName();
	
	private TextView timeText;
	private TextView lengthText;
	private MyGridView gridView;
	private LinearLayout controlLayout; //底部控制视图
	private TextView controlText; //底部控制文字
	/**
	 * A fixed locale keeps the "MM-dd HH:mm" output the same whatever the device locale is.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",Locale.ENGLISH);
	
	ConfOperationActivity activity;
	private ConfHistoryAdapter adapter;

	protected ICoreService coreService;
	/**
	 * Stores the service only below API 18. From API 18 the binder is passed in the arguments
	 * Bundle and read back in onActivityCreated.
	 */
	public void setCoreService(ICoreService coreService) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.coreService = coreService;
		}
	}
	/**
	 * newInstance replaces this with the caller's list, so removals here are also seen by the
	 * caller and by the adapter.
	 */
	List<ConfMemberInfo> memberList = new CopyOnWriteArrayList<ConfMemberInfo>();
	private String creator = "";
	private boolean isOwner = false;
	private boolean isScheduled = false;
	Conference conference;
	
	/**
	 * Only the service binder goes into the arguments; the other values live in plain fields. On
	 * API 18+ coreService must be non-null, because asBinder is called on it.
	 */
	public static ConfHistoryFragment newInstance(ICoreService coreService, List<ConfMemberInfo> memberList, Conference conference, String creator, boolean isScheduled) {
		ConfHistoryFragment confHistoryFragment = new ConfHistoryFragment();
		confHistoryFragment.memberList = memberList;
		confHistoryFragment.conference = conference;
		confHistoryFragment.isScheduled = isScheduled;
		confHistoryFragment.creator = creator;
		Bundle args = new Bundle();	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			args.putBinder("core_service", coreService.asBinder());
		}else{
			confHistoryFragment.setCoreService(coreService);
		}
		confHistoryFragment.setArguments(args);
		return confHistoryFragment;
	}

	Resources resources;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conf_history_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ConfOperationActivity, or this cast throws.
		this.activity = (ConfOperationActivity) getActivity();
		this.resources = activity.getResources();
		if (getArguments() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				this.coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
			}
		}
		
		refreshData();
		initData();
		bindViews();
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Entries with jid "add_btn" or "del_btn" are collected first and then removed in one
		// call, so the list is not changed while it is being iterated.
		List<ConfMemberInfo> removeList = new ArrayList<ConfMemberInfo>();
		for(ConfMemberInfo confMemberInfo: memberList){
			if(confMemberInfo.getJid().equals("add_btn") || confMemberInfo.getJid().equals("del_btn")){
				removeList.add(confMemberInfo);
			}
		}
		if(removeList != null && !removeList.isEmpty()){
			memberList.removeAll(removeList);
		}
	}
	
	private void bindViews() {
		timeText = (TextView) findView(getView(), R.id.conf_time_text);
		lengthText = (TextView) findView(getView(), R.id.conf_length_text);
		gridView = (MyGridView) findView(getView(), R.id.conf_history_gridview);
		controlLayout = (LinearLayout) findView(getView(), R.id.conf_history_ctrl);
		controlText = (TextView) findView(getView(), R.id.conf_history_ctrl_text);
		long beginTimeData;
		Date date;
		try{
			 // The start time is epoch milliseconds held in a string. A null or unparseable value
			 // falls back to the current time.
			 beginTimeData = Long.parseLong(conference.getStartTime());
			 date = new Date(beginTimeData);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			date = new Date(new Date().getTime());
		}
		adapter = new ConfHistoryAdapter(activity, memberList, coreService);
		gridView.setOnItemClickListener(new ConfHistoryFragment$1(this));
		timeText.setText(resources.getString(R.string.conf_begin_time)+ dateFormat.format(date));
		// The duration is in seconds and is split into two-digit fields. For example, 3725 gives
		// "01", "02", "05". Hours are taken modulo 24, so 90000 also gives "01" hours.
		Long duration=ConferenceDao.getInstance(activity).getConfDuration(activity, conference.getConfId());
		String hourForDuration;
		String minuteForDuration;
		String secondForDuration;
		if ( duration/3600%24  < 10) {
			hourForDuration = "0" + String.valueOf(duration/3600%24);
		}else{
			hourForDuration = String.valueOf(duration/3600%24);
		}
		if (duration/60%60 < 10) {
			minuteForDuration = "0" + String.valueOf(duration/60%60);
		}else{
			minuteForDuration = String.valueOf(duration/60%60);
		}
		if (duration%60 < 10) {
			secondForDuration = "0" + String.valueOf(duration%60);
		}else{
			secondForDuration = String.valueOf(duration%60);
		}
		// 展示持续时间
		if(hourForDuration.equals("00")){
			// status 11: canceled
			if(conference.getStatus() == 11){
				lengthText.setText(resources.getString(R.string.conf_length)+String.format(getResources().getString(R.string.conf_duration2),minuteForDuration,secondForDuration)+"("+resources.getString(R.string.canceled)+")");			
			}else{
			lengthText.setText(resources.getString(R.string.conf_length)+String.format(getResources().getString(R.string.conf_duration2),minuteForDuration,secondForDuration));
			}
		}else{
		// One hour or more uses the three-field hour:minute:second format.
		lengthText.setText(resources.getString(R.string.conf_length)+String.format(getResources().getString(R.string.conf_duration),hourForDuration,minuteForDuration,secondForDuration));
		}

		gridView.setAdapter(adapter);

		try {
			// Compares the bare JID of the logged-in user with creator. If this throws, isOwner
			// stays false and the cancel control is hidden.
			isOwner = (StringUtils.parseBareAddress(activity.getXmppConnection().getXmppUser())).equals(creator);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// status 0: running, status 1: appointed
		if(conference.getStatus() == 0 && isScheduled){
			controlText.setTextColor(resources.getColor(R.color.green));
			controlText.setText(resources.getString(R.string.direct_login));
			// This overwrites the computed duration with the planned length in minutes.
			lengthText.setText(resources.getString(R.string.conf_length)+conference.getDuration()+ resources.getString(R.string.minute));
			controlLayout.setOnClickListener(new ConfHistoryFragment$2(this));
		}else if(conference.getStatus() == 1 && isScheduled){
			// An appointed, scheduled conference shows its appointment time, and only its creator
			// sees the cancel control.
			timeText.setText(resources.getString(R.string.conf_appoint_time)+dateFormat.format(date));
			controlLayout.setVisibility(isOwner?View.VISIBLE:View.GONE);
			controlText.setTextColor(resources.getColor(R.color.main_red_color));
			controlText.setText(resources.getString(R.string.cancel_appoint));
			// The length line is hidden here, but its text is still set below.
			if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
				lengthText.setVisibility(View.GONE);
			}
			// An empty wire number falls back to the qixin_phonenum string.
			lengthText.setText(resources.getString(R.string.conf_number)+(TextUtils.isEmpty(conference.getConfWireNumber())?resources.getString(R.string.qixin_phonenum):conference.getConfWireNumber()));
			controlLayout.setOnClickListener(new ConfHistoryFragment$3(this));
		} else {
			// In every other case (not scheduled, or any other status), tapping the control starts
			// the conference again.
			controlLayout.setOnClickListener(new ConfHistoryFragment$4(this));
		}
	}

	/**
	 * The dialogs are kept on the fragment so the "no" handlers can dismiss the dialog that opened
	 * them.
	 */
	Dialog cancelDialog = null;
	Dialog hangupDialog = null;
}
