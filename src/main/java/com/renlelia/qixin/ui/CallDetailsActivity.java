/*
 * onCreate reads the caller's name, number, JID, type and group id from the launch intent and
 * binds to the core service. setupContent chooses which of the GSM call, IP call and message
 * buttons appear, and loads up to 30 call-log rows for the group into a CallLogAdapter through a
 * CursorLoader. initData wires the click handlers. initViews registers a network listener with the
 * SIP phone manager, and onDestroy removes it. coreService must be non-null by the time initData,
 * initViews and onClick run, since each of them calls it directly. onClick sends avatar taps to
 * one of three vcard screens and runs a series of guards before placing an IP call.
 */
package com.renlelia.qixin.ui;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.CallLogsContract;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.ui.adapter.CallLogAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.ActionItem;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.OnActionClickListener;
import com.renlelia.qixin.ui.widget.QuickActionMenu;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Shows a contact's call details and call log.
 */
public class CallDetailsActivity extends JeActivity implements View.OnClickListener {
	private String TAG = CallDetailsActivity.class.getSimpleName();
	private TextView titleText;
	private TextView nameText;
	private TextView signatureText;
	private CircleImageView headIcon;
	private ListView callListView;
	private LinearLayout buttonLayout;
	private LinearLayout gsmCallButton;
	private LinearLayout ipCallButton;
	private LinearLayout messageButton;
	CallLogAdapter callLogAdapter;
	/**
	 * Filled from the voice-gateway preference in setupContent and read by initData, so
	 * setupContent must run first for the preference to take effect.
	 */
	private boolean isEnterprise = false;
	private View dividerVertical1;
	private View dividerVertical2;
	private TextView departmentText;
	private TextView positionText;
	private View actionBarView;
	private ISipPhoneManager sipPhoneManager;
	ICoreService coreService;
	/**
	 * The last number dialed directly or offered as the GSM fallback when there is no network.
	 */
	private String pendingNumber;
	Vcard vcard;
	String nickname;
	String signature;
	/**
	 * A single instance, so onDestroy can remove exactly the listener that initViews added.
	 */
	private CallDetailsNetworkListener networkListener = new CallDetailsNetworkListener(this);

	/**
	 * Built in setupContent with action id 0, which is the id showPopupMenu's listener treats as
	 * "copy".
	 */
	ActionItem copyItem;
	String callJid;
	private String callName;
	private String callNumber;
	private int callType;
	String groupId;

	/**
	 * Columns requested from the call-log provider for each row shown in the list.
	 */
	static final String[] CALL_LOG_PROJECTION = new String[] {
			"_id",
			"call_jid",
			"call_name",
			"call_num",
			"call_date",
			"call_type",
			"call_duration"
	};

	private final ServiceConnection serviceConnection = new CallDetailsServiceConnection(this);
	/**
	 * An explicit component intent naming the core service's package and class, filled in by the
	 * static block below.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	/**
	 * Records whether bindService succeeded, so onDestroy unbinds only a connection that was
	 * bound.
	 */
	private boolean serviceBound = false;
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}
	
	@Override
	protected void setupContent() {
		buttonLayout = (LinearLayout) findView(R.id.button_llyt);
		gsmCallButton  = (LinearLayout) findView(R.id.gsm_call_btn);
		ipCallButton  = (LinearLayout) findView(R.id.ip_call_btn);
		messageButton = (LinearLayout) findView(R.id.message_btn);
		nameText = (TextView) findView(R.id.name);
		signatureText = (TextView) findView(R.id.signature);
		headIcon = (CircleImageView) findView(R.id.head_icon);
		callListView = (ListView) findView(R.id.call_list);
		departmentText = (TextView) findView(R.id.department);
		positionText = (TextView) findView(R.id.position);
		dividerVertical1 = findView(R.id.divide_vertical1);
		dividerVertical2 = findView(R.id.divide_vertical2);

		copyItem = new ActionItem(0, getResources().getString(R.string.copy), getResources().getDrawable(R.drawable.list_not_select));

		isEnterprise = PreferenceStore.isVoiceGatewayEnabled(this);

		// With no nickname stored for the JID, only the GSM button is shown, relabelled make_call,
		// and both dividers are hidden. All three branches set a weight sum of 2.
		if (TextUtils.isEmpty(VcardHelper.getInstance(this).getNickName(callJid))) {
			buttonLayout.setWeightSum(2);
			ipCallButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
			gsmCallButton.setVisibility(View.VISIBLE);

			TextView title = (TextView) findView(R.id.gsm_call_text);
			title.setText(getResources().getString(R.string.make_call));

			dividerVertical1.setVisibility(View.GONE);
			dividerVertical2.setVisibility(View.GONE);
		} else {
			// Both branches show the IP-call and message buttons and hide GSM. They differ only in
			// the dividers: the gateway case shows divider 1, and the other case hides divider 2.
			if (isEnterprise) {
				buttonLayout.setWeightSum(2);
				ipCallButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
				gsmCallButton.setVisibility(View.GONE);

				dividerVertical1.setVisibility(View.VISIBLE);

			} else {
				buttonLayout.setWeightSum(2);
				ipCallButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
				gsmCallButton.setVisibility(View.GONE);
				dividerVertical2.setVisibility(View.GONE);

			}
		}
		
		// With a nickname the name reads as callName followed by the nickname in parentheses, for
		// example "Front desk(desk)".
		if(TextUtils.isEmpty(nickname)){
			nameText.setText(callName);
		}else{
			nameText.setText(callName + "(" + nickname + ")");
		}
        // An empty signature leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(signature)) {
            signatureText.setText(signature);
        }

        // The avatar drawn from the JID and name is the placeholder while Glide loads the avatar
        // URL stored for the JID.
        Drawable defaultDrawable = AvatarUtils.getAvatarDrawable(this, callJid, callName);
		GlideImageLoader.loadImage(this, headIcon, defaultDrawable, VcardHelper.getInstance(this).getAvatarUrl(callJid));

		callLogAdapter = new CallLogAdapter(this);
		callListView.setAdapter(callLogAdapter);
		// initLoader reuses a loader already registered under this id; otherwise it calls
		// onCreateLoader, and results arrive through loaderCallbacks.
		getLoaderManager().initLoader(65712, null, loaderCallbacks);

	}

	// Configure the widgets as necessary
	@Override
	protected void initData() {
		// actionBarView is created in loadData, so loadData must have run before this.
		actionBarView.findViewById(R.id.tab_back).setOnClickListener(CallDetailsActivity.this);
		if (isEnterprise) {
			// With the gateway enabled, the GSM click goes to a listener from CallActionUtils
			// built with the number, JID and name current at this point. Otherwise it reaches
			// onClick's gsm_call_btn case.
			gsmCallButton.setOnClickListener(CallActionUtils.getCallClickListener(this, coreService, callNumber, callJid, callName));
		} else {
			gsmCallButton.setOnClickListener(this);
		}
		ipCallButton.setOnClickListener(this);

		messageButton.setOnClickListener(this);
		headIcon.setOnClickListener(this);

		// An empty name shows no menu. Returning false leaves the long press unconsumed either
		// way.
		nameText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (TextUtils.isEmpty(((TextView) v).getText())) {
					return false;
				}
				List<ActionItem> actionItems = new ArrayList<>();
				actionItems.add(copyItem);
				showPopupMenu(v, actionItems);
				return false;
			}
		});
	}

    private void showPopupMenu(final View anchorView, final List<ActionItem> actionItems) {
        QuickActionMenu menu = new QuickActionMenu(this, 0);
        menu.setAnimStyle(4);
        for (ActionItem actionItem : actionItems) {
            menu.addActionItem(actionItem);
        }
        menu.setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onActionSelected(QuickActionMenu quickAction, int position, int actionId) {
                // The text is read from the anchor at selection time, so the copy is whatever the
                // name view shows then. The cast assumes the anchor is a TextView.
                String text = ((TextView) quickAction.getAnchorView()).getText().toString();
                switch (actionId) {
                    case 0:
                        try {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText(null, text);
                            clipboardManager.setPrimaryClip(clipData);
                            CustomToast.makeCustomText(CallDetailsActivity.this, getResources().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        menu.setAnchorView(anchorView);
        menu.showAt(anchorView);
    }

	@Override
	protected void initViews() {
		try {
			// sipPhoneManager is assigned before the listener is added. If getSipPhoneManager
			// throws, the field stays null and onDestroy skips the removal.
			sipPhoneManager = coreService.getSipPhoneManager();
			sipPhoneManager.addNetworkChangedListener(networkListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// --------------------------- Lifecyle methods ---------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_details);
		// A missing callType defaults to 1, and groupId later selects which call-log rows the
		// loader queries.
		Intent intent = getIntent();
		callName = intent.getStringExtra("callName");
		callNumber = intent.getStringExtra("callNum");
		callJid = intent.getStringExtra("callJid");
		callType = intent.getIntExtra("callType", 1);
		groupId = intent.getStringExtra("groupId");

		// Binding starts here, but coreService is not set anywhere in this class, so code that
		// needs it runs only after the connection supplies it.
		serviceBound = bindService(this.SERVICE_INTENT, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
	}

	@Override
	protected void loadData() {

		// setTextSize with a bare float uses scaled pixels, so the title is 20sp.
		actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout8, null);
				
		titleText = (TextView) actionBarView.findViewById(R.id.titleText);
		titleText.setTextSize(20);
		titleText.setText(R.string.title_activity_calldetails);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		enforceCustomViewMatchActionbar(actionBarView);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tab_back:
			finish();
			break;
		case R.id.head_icon:
			// An empty JID opens the office vcard screen with an empty jid extra.
			if(TextUtils.isEmpty(callJid)){
				intent = new Intent(this, OfficeVcardActivity.class);
				intent.putExtra("jid", "");
				startActivity(intent);
			}else{

				try {
					// The user's own bare JID opens their own name card. Otherwise a JID
					// containing the server part of the user's XMPP address opens the office
					// vcard; for example, a user on host "h" matches any JID containing "h". The
					// break inside try leaves the switch and skips the personal vcard below.
					if (callJid.equals(coreService.getXmppConnection().getBareXmppUser())) {
						intent = new Intent(this, MyNameCardActivity.class);
						intent.putExtra("jid", callJid);
						startActivity(intent);
						break;
					} else if (callJid.contains(StringUtils.parseServer(coreService.getXmppConnection().getXmppUser()))) {
						intent = new Intent(this, OfficeVcardActivity.class);
						intent.putExtra("jid", callJid);
						startActivity(intent);
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Reached when neither check matches or a RemoteException occurred; unlike the
				// other two screens, it also receives the phone number.
				intent = new Intent(this, PersonalVcardActivity.class);
				intent.putExtra("jid", callJid);
				intent.putExtra("phonenum", callNumber);
				startActivity(intent);
			}
			break;
		case R.id.message_btn:
			startChatOrSms(callJid, callNumber, callName);
			break;
		case R.id.ip_call_btn:
			MobclickAgent.onEvent(CallDetailsActivity.this, "ip_call");

			try {
				// Refuses while a SIP call is active or the conference-return flag is set. If the
				// check throws RemoteException, it is logged and the call proceeds.
				if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
					CustomToast.makeCustomText(CallDetailsActivity.this, getResources().getString(R.string.conf_running_tips), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// The number comes from the SIP account of vcard, which must already be non-null here.
			String callNum = vcard.getSipAccount().getPhoneNum();
			if (callNum == null || callNum.equals("")) {
				CustomToast.makeCustomText(CallDetailsActivity.this, getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
				break;
			}
			boolean makeSipCall = PhoneUtils.isNetworkConnected(CallDetailsActivity.this);
			// Without a network fit for SIP (Wi-Fi, 3G, 4G), offers a GSM call to the work cell instead.
			if (!makeSipCall) {
				// The fallback number is the contact's work cell, kept in pendingNumber and shown
				// in the confirm dialog.
				pendingNumber = VcardHelper.getInstance(this).getWorkCell(callJid);

				CommonDialogs.showConfirmDialog(
						this,
						getResources().getString(R.string.change_gsm_call),
						pendingNumber);

				break;
			}
			// The own-number check accepts a match with or without the SIP code. For example, with
			// SIP code "9", a myNumber of "91234" matches callNum "1234".
			String myNumber = PhoneUtils.removeOwnPrefix(this, PreferenceStore.getSipAccount(this));
			boolean isMe = myNumber.equals(callNum) || myNumber.equals(PreferenceStore.getSipCode(this) + callNum);
			if (isMe) {
				CustomToast.makeCustomText(CallDetailsActivity.this, getResources().getString(R.string.not_support_call_myself), Toast.LENGTH_SHORT).show();
				break;
			}
			// Spaces are removed before the length check, so "123 456 789" counts as 9 characters
			// against the limit of 24.
			String makeCall = callNum.replaceAll(" ", "");

			int maxCallNumberLen = 24;

			if (makeCall.length() > maxCallNumberLen) {
                CustomToast.makeCustomTextRes(this, R.string.number_exceed_length, Toast.LENGTH_SHORT).show();
				break;
			}
			// participant is the bare JID with any resource removed, and always_add_callprefix is
			// passed as true.
			intent = new Intent(this, InCallActivity.class);
			intent.setAction("make_call_action");
			intent.putExtra("makecall", makeCall);
			intent.putExtra("always_add_callprefix", true);
			intent.putExtra("participant", StringUtils.parseBareAddress(callJid));
			intent.putExtra("name", vcard.getNickName());
			startActivity(intent);
			break;
			
		case R.id.gsm_call_btn:
			// Unlike the IP path, an active call or the conference flag cancels the dial without a
			// toast. A RemoteException during the check falls through to dialing.
			MobclickAgent.onEvent(CallDetailsActivity.this, "gsm_call");
			try {
				if (coreService.getSipPhoneManager().isCalling()) {
					break;
				}
				if (ConferenceManager.isBackFromConf) {
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			pendingNumber = callNumber;
			PhoneUtils.makeCall(this, pendingNumber);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens an in-app chat when the contact is a companion of the current user or has a stored
	 * vcard; otherwise it opens an SMS app via smsto:. A number for which hasPager is true is
	 * swapped for the work cell, and the country prefix is stripped before sending. If no SMS app
	 * exists, the ActivityNotFoundException is logged. A RemoteException while reading the user
	 * opens nothing.
	 */
	void startChatOrSms(String jid, String number, String name) {
		try {
			String xmppUser = coreService.getXmppConnection().getBareXmppUser();
			if (TenementMemberDao.getInstance(this).isCompanion(xmppUser, jid)
					|| VcardStore.getInstance(this).hasVcard(jid)) {
                ChatHelper.startChatActivity(this, ChatActivity.class, jid, name, 1);
            } else {
				String smsNumber = number;
				if (VcardHelper.getInstance(CallDetailsActivity.this).hasPager(number)) {
					smsNumber = VcardHelper.getInstance(CallDetailsActivity.this).getWorkCell(jid);
				}
				smsNumber = PhoneUtils.stripCountryPrefix(smsNumber);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + smsNumber));
				startActivity(intent);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callbacks are declared as a raw type, so onLoadFinished receives an Object and casts it
	 * to Cursor.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			changeCursor(loader, (Cursor) data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The selection filters on group_id. A null groupId becomes the text "null" through
			// String.valueOf.
			String[] selArgs = new String[] { String.valueOf(groupId) };
			String sortOrder = "_id DESC";
			// Rows are sorted by _id descending, and "0,30" is passed to the provider as a limit
			// query parameter.
			Uri callLogsContentUri = CallLogsContract.CONTENT_URI
					.buildUpon().appendQueryParameter("limit", "0,30").build();
			String order = "group_id=?";
			return new CursorLoader(CallDetailsActivity.this, callLogsContentUri, CALL_LOG_PROJECTION, order, selArgs, sortOrder);
		}

		public void changeCursor(Loader<Cursor> loader, Cursor cursor) {
			callLogAdapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// Passing null lets the adapter drop its cursor before the loader closes it.
			callLogAdapter.changeCursor(null);
		}
	};
	 
	 @Override
	 public void onDestroy() {
		 // Unbinds only if the bind succeeded, and removes the network listener only when a SIP
		 // phone manager was obtained in initViews.
		 super.onDestroy();
		 if (serviceBound) {
            this.unbindService(serviceConnection);
            serviceBound = false;
        }
		 if (sipPhoneManager != null) {
			 try {
				 sipPhoneManager.removeNetworkChangedListener(networkListener);
			 } catch (RemoteException e) {
				 e.printStackTrace();
			 }
		 }
	}

}
