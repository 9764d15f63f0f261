/*
 * Lists the device's address-book contacts as friends to recommend, after binding to CoreService,
 * and moves on to MainActivity when the user skips, adds all, or presses a key. onCreate only
 * starts the binding with RecommendServiceConnection. initViews reads the static coreService
 * field, fetches the friend and contact managers, registers a RecommendInviteListener and calls
 * loadData. loadData builds the toolbar and then calls setupContent to read contacts and fill the
 * adapter. Each path that opens MainActivity passes along the avatarUrl extra received at start,
 * and onDestroy removes the listener before unbinding.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.exception.NoPermissionException;
import com.renlelia.qixin.providers.SystemContactHelper;
import com.renlelia.qixin.service.ContactPerson;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendActivity extends JeActivity implements View.OnClickListener {
	private final static String TAG = RecommendFriendActivity.class.getSimpleName();
	/**
	 * Names the service by explicit component, which bindService requires on Lollipop and later,
	 * where implicit service intents throw.
	 */
	static private final Intent serviceIntent = new Intent();
	static {
		serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}
	
	private ListView friendList;
	private RecommendFriendAdapter adapter;
	private List<LocalContact> localContacts = new ArrayList<LocalContact>();
	IFriendManager friendManager;
	private IContactManager contactManager;
	
	/**
	 * Static, so its value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	static ICoreService coreService;
	private RecommendInviteListener invitePeopleListener;
	
	TextView addFriendText;
	LinearLayout addAllLayout;
	private RelativeLayout notLocalContactLayout;
	private String avatarUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friend);
		avatarUrl = getIntent().getStringExtra("avatarUrl");
		// BIND_ADJUST_WITH_ACTIVITY ties the service process's importance to this activity's
		// visibility. Without BIND_AUTO_CREATE the binding connects only while the service is
		// already running. The result records whether onDestroy must unbind.
		serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
	}
	
	@Override
	protected void setupContent() {
		friendList = (ListView) findView(R.id.friend_list);
		addAllLayout = (LinearLayout) findView(R.id.addAll_layout);
		addFriendText = (TextView) findView(R.id.add_friend_text);
		notLocalContactLayout = (RelativeLayout) findView(R.id.not_localcontact_layout);
		try {
			// On NoPermissionException localContacts keeps its earlier value, the empty list on a
			// first run, so the empty-state branch below is taken.
			localContacts = SystemContactHelper.getInstance(this).getSystemContacts();
		} catch (NoPermissionException e) {
			CommonDialogs.showCancelableMessage(this, this.getResources().getString(R.string.cannot_read_contacts), true);
		}
		// With zero contacts the list is hidden and the empty-state layout is shown instead.
		if(localContacts.size() == 0){
			notLocalContactLayout.setVisibility(View.VISIBLE);
			friendList.setVisibility(View.GONE);
			addAllLayout.setEnabled(false);
			addFriendText.setTextColor(getResources().getColor(R.color.tipsGray));
		}else{
			notLocalContactLayout.setVisibility(View.GONE);
			friendList.setVisibility(View.VISIBLE);
			addAllLayout.setEnabled(true);
			addFriendText.setTextColor(getResources().getColor(R.color.main_red_color));
		}
		adapter = new RecommendFriendAdapter(this, this, localContacts);
		friendList.setAdapter(adapter);
		addAllLayout.setOnClickListener(this);
		addAllLayout.setEnabled(false);
		addFriendText.setTextColor(getResources().getColor(R.color.gray));
	}
    
	@Override
	protected void initViews() {
		try {
			// Both managers come from the remote service. A RemoteException skips the rest of this
			// block and leaves the later fields null, and onDestroy's null check then skips the
			// listener removal. loadData still runs either way.
			friendManager = coreService.getFriendManager();
			contactManager = coreService.getContactManager();
			invitePeopleListener = new RecommendInviteListener(this);
			if (contactManager != null) {
				contactManager.addInvitePeopleListener(invitePeopleListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// loadData calls setupContent in turn, so view and contact setup happens here rather than
    	// in onCreate.
    	loadData();
	}

	@Override
	protected void loadData() {
		Toolbar actionbar = (Toolbar) findViewById(R.id.toolbar);
		RecommendFriendActivity.this.setSupportActionBar(actionbar);
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionbarView = inflater.inflate(R.layout.actionbar_layout_recommend_friend, null);
		// Color.parseColor throws IllegalArgumentException unless the stored theme colour is a
		// form it accepts, such as #RRGGBB.
		actionbar.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeColor(this))); // 设置ActionBar背景色
		getSupportActionBar().setCustomView(actionbarView);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		enforceCustomViewMatchActionbar(actionbarView);
		// The back control is hidden, so the skip control is the toolbar's only way forward.
		actionbarView.findViewById(R.id.tab_back).setVisibility(View.INVISIBLE);//返回上一界面
		TextView titleTextView = (TextView) actionbarView.findViewById(R.id.titleText);
		titleTextView.setText(R.string.recommend_friend);
		actionbarView.findViewById(R.id.skip).setVisibility(View.VISIBLE);
		actionbarView.findViewById(R.id.skip).setOnClickListener(this);
		setupContent();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.skip:
			Intent intent = new Intent(this, MainActivity.class);
			if (!TextUtils.isEmpty(avatarUrl)) {
				intent.putExtra("avatarUrl", avatarUrl);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.addAll_layout:
			// Hands inviteNumbers to AddNotQiXinUserTask and then opens MainActivity straight
			// away, without waiting for the task.
			new AddNotQiXinUserTask(this).execute(inviteNumbers);
			Intent intent1 = new Intent(this, MainActivity.class);
			if (!TextUtils.isEmpty(avatarUrl)) {
				intent1.putExtra("avatarUrl", avatarUrl);
			}
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}
	
	private String pendingText="";
	List<String> inviteNumbers = new ArrayList<String>();

	private ArrayList<ContactPerson> contactPersons = new ArrayList<ContactPerson>();
	private List<LocalContact> localContactList = new ArrayList<LocalContact>();
	
	ArrayList<String> selectedNumbers = new ArrayList<String>();

	// CoreService 的连接
	private final ServiceConnection serviceConnection = new RecommendServiceConnection(this);

	private boolean serviceBound = false;
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			// The listener was registered through a binder obtained from the bound service, so it
			// is removed before unbindService drops that binding.
			if (contactManager != null) {
				contactManager.removeInvitePeopleListener(invitePeopleListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// unbindService throws IllegalArgumentException for a connection that is not bound, so it
		// runs only when bindService succeeded.
		if(serviceBound){
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, opens MainActivity with the avatar URL and finishes this
		// screen; the superclass result is still returned.
		Intent intent = new Intent(this, MainActivity.class);
		if (!TextUtils.isEmpty(avatarUrl)) {
			intent.putExtra("avatarUrl", avatarUrl);
		}
		startActivity(intent);
		finish();
		return super.onKeyDown(keyCode, event);
	}

}
