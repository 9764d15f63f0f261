/*
 * Shows one conference's history: its start or appointment time, its length, its members in a
 * grid, and a bottom control whose text and action depend on the conference status and on whether
 * it was scheduled. newInstance packs the service binder, conference, creator and scheduled flag
 * into the arguments; onActivityCreated unpacks them, and bindViews then fills the views and
 * attaches one of three click handlers. The nested static handlers hold an explicit fragment
 * reference and reach its activity, coreService, conference and dialog fields. The dialog-button
 * handlers read those dialog fields back to dismiss or act on the dialog their outer handler
 * opened.
 */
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
import android.content.Intent;
import android.widget.AdapterView;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.service.JeLog;
import android.widget.Toast;
import com.renlelia.qixin.service.ConferenceManager;
import com.umeng.analytics.MobclickAgent;

public class ConfHistoryFragment extends JeFragment {
	public final static String TAG = ConfHistoryFragment.class.getSimpleName();
	
	private TextView timeText;
	private TextView lengthText;
	private MyGridView gridView;
	private LinearLayout controlLayout; //底部控制视图
	private TextView controlText; //底部控制文字
	/**
	 * Produces text like "03-07 14:05" (month-day hour:minute); Locale.ENGLISH keeps the digits
	 * independent of the device locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",Locale.ENGLISH);
	
	ConfOperationActivity activity;
	private ConfHistoryAdapter adapter;

	protected ICoreService coreService;
	/**
	 * Stores the service only below API 18; from API 18 the binder travels in the arguments, so a
	 * call here on newer devices changes nothing.
	 */
	public void setCoreService(ICoreService coreService) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.coreService = coreService;
		}
	}
	/**
	 * newInstance replaces this with the caller's list, so the removals in onResume also change
	 * the caller's list; the adapter and MemberClick index this same list.
	 */
	List<ConfMemberInfo> memberList = new CopyOnWriteArrayList<ConfMemberInfo>();
	private String creator = "";
	/**
	 * Set in bindViews by comparing the logged-in bare JID with creator; it stays false if that
	 * remote call throws.
	 */
	private boolean isOwner = false;
	private boolean isScheduled = false;
	Conference conference;
	
	/**
	 * The service binder, the conference, the creator and isScheduled go into the arguments, so a
	 * recreated fragment reads them back; the member list lives only in its field. On API 18+
	 * coreService must be non-null, because asBinder is called on it.
	 */
	public static ConfHistoryFragment newInstance(ICoreService coreService, List<ConfMemberInfo> memberList, Conference conference, String creator, boolean isScheduled) {
		ConfHistoryFragment confHistoryFragment = new ConfHistoryFragment();
		confHistoryFragment.memberList = memberList;
		confHistoryFragment.conference = conference;
		confHistoryFragment.isScheduled = isScheduled;
		confHistoryFragment.creator = creator;
		Bundle args = new Bundle();	
		args.putParcelable("conference", conference);
		args.putString("creator", creator);
		args.putBoolean("is_scheduled", isScheduled);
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
		// The cast requires a ConfOperationActivity host, whose showControlView, showConfirmView
		// and getConferenceManager the click handlers call.
		this.activity = (ConfOperationActivity) getActivity();
		this.resources = activity.getResources();
		if (getArguments() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				this.coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
			}
			// Read back from the arguments, as a fragment the system recreates has only those.
			this.conference = getArguments().getParcelable("conference");
			this.creator = getArguments().getString("creator");
			this.isScheduled = getArguments().getBoolean("is_scheduled");
		}
		
		// bindViews must run last, because it reads conference, creator and coreService, which are
		// only set once the arguments are read.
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
		// Drops entries whose jid is "add_btn" or "del_btn" so the history grid lists only
		// members; they are collected first and then removed in one removeAll.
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
			 // The start time is a string of epoch milliseconds; a null or non-numeric value
			 // throws NumberFormatException, and the current time is shown instead.
			 beginTimeData = Long.parseLong(conference.getStartTime());
			 date = new Date(beginTimeData);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			date = new Date(new Date().getTime());
		}
		adapter = new ConfHistoryAdapter(activity, memberList, coreService);
		gridView.setOnItemClickListener(new MemberClick(this));
		timeText.setText(resources.getString(R.string.conf_begin_time)+ dateFormat.format(date));
		// Duration is in seconds and is split into zero-padded hours, minutes and seconds; for
		// example, 3725 gives 3725/3600%24 = 1 → "01", 3725/60%60 = 2 → "02", 3725%60 = 5 → "05".
		Long duration=ConferenceDao.getInstance(activity).getConfDuration(activity, conference.getConfId());
		String hourForDuration;
		String minuteForDuration;
		String secondForDuration;
		// Hours are taken modulo 24, so whole days do not show.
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
		lengthText.setText(resources.getString(R.string.conf_length)+String.format(getResources().getString(R.string.conf_duration),hourForDuration,minuteForDuration,secondForDuration));
		}

		gridView.setAdapter(adapter);

		try {
			// The XMPP user may carry a resource, so it is reduced to its bare address before
			// being compared with creator.
			isOwner = (StringUtils.parseBareAddress(activity.getXmppConnection().getXmppUser())).equals(creator);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// status 0: running, status 1: appointed
		if(conference.getStatus() == 0 && isScheduled){
			controlText.setTextColor(resources.getColor(R.color.green));
			controlText.setText(resources.getString(R.string.direct_login));
			lengthText.setText(resources.getString(R.string.conf_length)+conference.getDuration()+ resources.getString(R.string.minute));
			controlLayout.setOnClickListener(new JoinClick(this));
		}else if(conference.getStatus() == 1 && isScheduled){
			timeText.setText(resources.getString(R.string.conf_appoint_time)+dateFormat.format(date));
			// Only the creator sees the cancel-appointment control; for others it is GONE.
			controlLayout.setVisibility(isOwner?View.VISIBLE:View.GONE);
			controlText.setTextColor(resources.getColor(R.color.main_red_color));
			controlText.setText(resources.getString(R.string.cancel_appoint));
			if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
				lengthText.setVisibility(View.GONE);
			}
			// When the conference has no wire number, the qixin_phonenum string is shown in its
			// place.
			lengthText.setText(resources.getString(R.string.conf_number)+(TextUtils.isEmpty(conference.getConfWireNumber())?resources.getString(R.string.qixin_phonenum):conference.getConfWireNumber()));
			controlLayout.setOnClickListener(new CancelAppointmentClick(this));
		} else {
			// Unscheduled conferences, and scheduled ones with any other status, get the restart
			// action.
			controlLayout.setOnClickListener(new RestartClick(this));
		}
	}

	Dialog cancelDialog = null;
	Dialog hangupDialog = null;

	/**
	 * Opens a profile for the tapped member, using the grid position directly as an index into
	 * memberList.
	 */
	static class MemberClick  implements AdapterView.OnItemClickListener 
	{
		final ConfHistoryFragment fragment;

		MemberClick( ConfHistoryFragment historyFragment)
		{
			
		 fragment = historyFragment;
		   
		}

		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			  Intent intent = null;
			  intent =  new Intent(this.fragment.getActivity(), OfficeVcardActivity.class);
			  String jid = "";
			  if( TextUtils.isEmpty(this.fragment.memberList.get(position).getJid())){
			    	 jid = "";
			  }else{
			    	 jid = this.fragment.memberList.get(position).getJid();
			     }
			 String barejid="";
			 try
			  {
			     // On a RemoteException the trace is printed, and the comparison below uses
			     // barejid's initial value.
			     barejid =this.fragment.coreService.getXmppConnection().getBareXmppUser();
			   }
			 catch (RemoteException e)
			   {
	          e.printStackTrace();
			   }
			
			  // open own name card for the current user, otherwise the member's card
			  ChatHelper.startProfileActivity(this.fragment.activity ,(StringUtils.parseBareAddress(jid).equals(barejid))  ? MyNameCardActivity.class:OfficeVcardActivity.class ,jid, this.fragment.coreService);
		}
	}

	/**
	 * Joins a running scheduled conference, first offering to hang up any call that is already
	 * active.
	 */
	static class JoinClick
	  implements View.OnClickListener
	{
	  JoinClick( ConfHistoryFragment historyFragment)
	  {
	    this.fragment = historyFragment;
	  
	  }


	  public void onClick(View view)
	  {
	 

	     try
	     {
	      // a call is still running: ask before hanging it up
	      if ( ( (this.fragment.coreService.getSipPhoneManager() != null) && (this.fragment.coreService.getSipPhoneManager().getCurrentCall() != null)))
	      {
	         // The call id is captured now, so Yes hangs up the call that was current when the
	         // dialog opened, not whatever is current later.
	         int currentCall = this.fragment.coreService.getSipPhoneManager().getCurrentCall().getCid();
	         // Kept in the fragment field so JoinDialogNo can find and dismiss it.
	         fragment.hangupDialog = CommonDialogs.showCustomDialog(this.fragment.activity, 
	           "", this.fragment.activity.getResources().getString(R.string.conf_change_tips),
	           this.fragment.activity.getResources().getString(R.string.no),this.fragment.activity.getResources().getString(R.string.yes), 
	           new JoinDialogNo(this), 
	           new JoinDialogYes(this, currentCall));
	        fragment. hangupDialog.show();
	      }
	      else
	      {
	        // With no SIP manager or no current call, the activity switches straight to its
	        // control view.
	        this.fragment.activity.showControlView();
	      }
	     }
	     catch (RemoteException e)
	    {
	       e.printStackTrace();
	    
	     }
	   }
	   final ConfHistoryFragment fragment;

		/**
		 * Only dismisses the hang-up dialog if it exists and is showing.
		 */
		static class JoinDialogNo
		  implements View.OnClickListener
		{
		  JoinDialogNo(JoinClick joinClick)
		  {
			  this.outer=joinClick;

		  }
			
		  public void onClick(View view)
		  {
		    if (  ((this.outer.fragment.hangupDialog != null ) && (  this.outer.fragment.hangupDialog.isShowing())))
		      this.outer.fragment.hangupDialog.dismiss();
		  }
			 final JoinClick outer;
		}

		static class JoinDialogYes
		  implements View.OnClickListener
		{
		  JoinDialogYes(JoinClick joinClick, int currentCallId)
		  {
			  this.outer=joinClick;
		    this.callId = currentCallId;
			  
		  }

		   /**
		    * Hangs up the captured call and then opens the control view; a RemoteException from
		    * the hang-up skips showControlView.
		    */
		   public void onClick(View view)
		  {
		 

		     try
		     {
		      JeLog.d(ConfHistoryFragment.TAG, "------hangup curretn call currentCall: "+this.callId);
		         outer.fragment.coreService.getSipPhoneManager().hangupCall(this.callId);
		         
		       outer.fragment.activity.showControlView();
		     }
		     catch (RemoteException e)
		    {
		       e.printStackTrace();
		    
		     }

		   }
		    final JoinClick outer;
				final int callId;
		}
	}

	/**
	 * Asks for confirmation before cancelling a scheduled conference; the dialog goes into
	 * cancelDialog for the No handler.
	 */
	static class CancelAppointmentClick
	  implements View.OnClickListener
	{
	  CancelAppointmentClick( ConfHistoryFragment historyFragment)
	  {
	this.fragment= historyFragment;
	  }

	 
	  public void onClick(View view)
	  {
	     fragment.cancelDialog = CommonDialogs.showCustomDialog(this.fragment.activity, null,
	    		 this.fragment.activity.getResources().getString(R.string.conf_appoint_cancel),
	    		 fragment.activity.getResources().getString(R.string.no),this.fragment.activity.getResources().getString(R.string.yes), 
	      new CancelDialogNo(this),
	       new CancelDialogYes(this)
	     );
	    fragment. cancelDialog.show();
	  }
	  
	    final ConfHistoryFragment fragment;

		static class CancelDialogNo
		  implements View.OnClickListener
		{
			CancelDialogNo(CancelAppointmentClick cancelClick)
		 {
			  this.outer = cancelClick;
			
		 }
			
		  /**
		   * Dismisses only when the dialog exists and is still showing.
		   */
		  public void onClick(View view)
		  {
		    if (  ((this.outer.fragment.cancelDialog != null) && (  this.outer.fragment.cancelDialog.isShowing())))
		       this.outer.fragment.cancelDialog.dismiss();
		  }
		   final CancelAppointmentClick outer;
		}

		static class CancelDialogYes
		  implements View.OnClickListener
		{
			CancelDialogYes(CancelAppointmentClick cancelClick)
		{
			  this.outer= cancelClick;
			 
		}

		  public void onClick(View view)
		  {
		     try
		     {
		       // finishConference takes the conference serial, not the confId used for the
		       // duration lookup; false shows a failure toast, while success finishes the host
		       // activity.
		       if (!outer.fragment.activity.getConferenceManager().finishConference(outer.fragment.conference.getConfSerial()))
		         {
		       Toast.makeText(this.outer.fragment.activity, outer.fragment.resources.getString(R.string.conf_cancel_appoint_fail), Toast.LENGTH_SHORT).show();
		       }
		      else
		      outer.fragment.getActivity().finish();
		       
		     }
		     catch (RemoteException e)
		     {
		       e.printStackTrace();
		     }
		   }
		   final CancelAppointmentClick outer;
			
		}
	}

	/**
	 * Restarts a finished conference after checking that no call or conference return is in
	 * progress.
	 */
	static class RestartClick
	  implements View.OnClickListener
	{
	  RestartClick( ConfHistoryFragment historyFragment)
	  {
	    this.fragment = historyFragment;
	  }

	  public void onClick(View view)
	  {
	    
		
		  // The analytics event is recorded on every tap, even when the checks below stop the
		  // restart.
		  MobclickAgent.onEvent(fragment.activity, "rebegin_conf");
		  try
		  {
		    // An ongoing SIP call or the static ConferenceManager.isBackFromConf flag blocks the
		    // restart with a toast.
		    if (( fragment.coreService.getSipPhoneManager().isCalling()) || (ConferenceManager.isBackFromConf))
		    {
	          Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
		      return;
		    }
		  }
		  catch (RemoteException e)
		  {
		    // A RemoteException during the check does not return, so the confirm view is still
		    // shown.
		    e.printStackTrace();

		  }
		  fragment.activity.showConfirmView();
	  
	  }
	  
	     final ConfHistoryFragment fragment;
	}
}
