/*
 * Shows one tenement's organization contacts as a department pane inside a SlidingPaneLayout
 * alongside a contact list, with a search fragment that swaps places with the pane. onCreate reads
 * the tenement id, name and super-admin from the intent and binds CoreService. initViews either
 * starts an OrgUpdateTask when TenementDao reports newer data or adds the three fragments
 * directly. initData registers a listener with newOrgManager, so that manager must be set before
 * it runs, and onDestroy cancels the sync task, unbinds and removes the listener. The action bar's
 * right button opens a menu whose team items depend on the version_type resource and on whether
 * currentUser is the super-admin.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.account.AccountVerifyPasswordActivity;
import com.renlelia.qixin.ui.fragment.DepartFragment;
import com.renlelia.qixin.ui.fragment.OrgContactfragment;
import com.renlelia.qixin.ui.fragment.Refreshable;
import com.renlelia.qixin.ui.fragment.Refreshable2;
import com.renlelia.qixin.ui.fragment.SearchFragment;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.widget.JeSearchViewLayout;
import com.renlelia.qixin.ui.widget.MenuItemCallback;
import com.renlelia.qixin.ui.widget.SearchViewListener;
import com.renlelia.qixin.ui.widget.SubMenuPopup;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

public class OrgContactActivity extends JeActivity implements View.OnClickListener, Refreshable, Refreshable2, SearchViewListener, MessageCallback {
	public static final String TAG = OrgContactActivity.class.getSimpleName();

	/**
	 * Explicit component intent for CoreService, built once and shared by every instance.
	 */
	private static final Intent coreServiceIntent = new Intent();
	static {
		coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
	}

	private DepartFragment departFragment;
	OrgContactfragment orgContactFragment;
	private SearchFragment searchFragment;

	private OrgContactListener newOrgListener;

	IVcardManager vcardManager;
	INewOrgManager newOrgManager;
	ICoreService coreService;

	IXmppConnection xmppConnection;
	private View actionBarView;
	private View rightButton;

	private TextView titleText;

	private JeSearchViewLayout searchLayout;
	private SlidingPaneLayout slidingPane;
	private FrameLayout departmentContainer, orgContactContainer, searchContainer;

	Dialog destroyDialog;

	ActivityHandler uiHandler;

	Dialog exitDialog;

	/**
	 * These fields start empty; tenementSuperAdmin, tenementId and tenementName are overwritten
	 * from intent extras in onCreate, and getStringExtra gives null for an absent extra.
	 */
	private String tenementSuperAdmin = "";
	String tenementId = "";
	private String tenementName = "";
	String parentId = "";
	String currentUser = "";
	/**
	 * Running organization sync task; a new one is started only when this is null or the held task
	 * was cancelled.
	 */
	OrgUpdateTask syncTask = null;

	private final ServiceConnection serviceConnection = new OrgServiceConnection(this);
	/**
	 * True only when bindService succeeded, so onDestroy unbinds only a binding that exists.
	 */
	private boolean serviceBound = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_org);
		tenementId = getIntent().getStringExtra("tenement_id");
		tenementSuperAdmin = getIntent().getStringExtra("tenement_superadmin");
		tenementName = getIntent().getStringExtra("tenement_name");
		uiHandler = new ActivityHandler(this);
		// BIND_AUTO_CREATE starts CoreService if it is not already running.
		serviceBound = bindService(coreServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void handleMessage(Message msg) {
		// Both message codes take the same path: refresh the department fragment and re-read the
		// title.
		switch (msg.what) {
		case 5:
			refreshTitle();
			break;
		case 250:
			refreshTitle();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		ActionBar actionBar = getSupportActionBar();
		final LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Replaces the action bar content with a custom view whose title shows the tenement name
		// and whose right button opens the menu handled in onClick.
		actionBarView = layoutInflater.inflate(R.layout.actionbar_layout4, null);

		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		enforceCustomViewMatchActionbar(actionBarView);
		titleText = (TextView) actionBarView.findViewById(R.id.titleText);
		titleText.setTextSize(20f);
		titleText.setText(tenementName);
		rightButton = ViewUtils.findById(actionBarView, R.id.tab_right_btn);
		rightButton.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initData() {
		try {
			newOrgListener = new OrgContactListener(this);
			// If registration throws a RemoteException, it is printed and the search and click
			// listeners set after it in this block are never attached.
			newOrgManager.addNewOrgListener(newOrgListener);
			searchLayout.setSearchViewListener(this);
			actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
			rightButton.setOnClickListener(this);
		} catch (RemoteException exception) {
			exception.printStackTrace();
		}

	}

	@Override
	protected void initViews() {
		// With newer tenement data the fragments are not added here; an OrgUpdateTask runs on a
		// new cached thread pool instead, unless one is already held and not cancelled.
		if (TenementDao.getInstance(this).hasNewer(tenementId)) {
			if (syncTask == null || syncTask.isCancelled()) {
				syncTask = new OrgUpdateTask(this, 1, 1);
				syncTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			addFragments();
		}
	}

	public void refreshTitle() {
		if(departFragment != null){
			departFragment.refresh();
		}
		if (titleText != null) {
			// Reloads the name from TenementDao so a renamed tenement shows in the title.
			tenementName = TenementDao.getInstance(this).getName(tenementId);
			titleText.setText(tenementName);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 1 is the destroy-team password check and request 2 the exit-team one, both
		// started from the menu in onClick; RESULT_OK from either closes this screen.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup runs in this order: cancel the sync task, unbind CoreService, then unregister
		// the listener, where a RemoteException is only printed.
		if ((syncTask != null) && !syncTask.isCancelled()) {
			syncTask.cancel(true);
		}
		if (serviceBound) {
			unbindService(serviceConnection);
		}
		try {
			if (newOrgManager != null) {
				newOrgManager.removeNewOrgListener(newOrgListener);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setupContent() {
		slidingPane = (SlidingPaneLayout) findView(R.id.slidingpanel_layout);
		departmentContainer = (FrameLayout) findView(R.id.department_fragment);
		searchContainer = (FrameLayout) findView(R.id.search_fragment);
		orgContactContainer = (FrameLayout) findView(R.id.orgcontact_fragment);

		searchLayout = (JeSearchViewLayout) findView(R.id.search_layout);

		ViewGroup.LayoutParams layoutParams = departmentContainer.getLayoutParams();
		// The department pane is the screen width minus 70dp; if 70dp comes to 210px, a 1080px
		// screen gives an 870px pane.
		layoutParams.width = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 70F);
		departmentContainer.setLayoutParams(layoutParams);
		// A fade color of 0 is fully transparent, so the pane underneath is not dimmed while
		// sliding.
		slidingPane.setSliderFadeColor(0);
	}

	final void addFragments() {

		// Each fragment receives coreService and tenementId, the first two also parentId, as they
		// stand at this call.
		departFragment = DepartFragment.newInstance(coreService, tenementId, parentId);
		orgContactFragment = OrgContactfragment.newInstance(coreService, tenementId, parentId);
		searchFragment = SearchFragment.newInstance(coreService, tenementId);

		// Three separate transactions; commitAllowingStateLoss avoids the exception a plain commit
		// throws after onSaveInstanceState, at the cost that these adds can be lost if state is
		// restored.
		getSupportFragmentManager().beginTransaction().add(R.id.department_fragment, departFragment, "departfragment").commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.orgcontact_fragment, orgContactFragment, "orgContactfragment").commitAllowingStateLoss();
		getSupportFragmentManager().beginTransaction().add(R.id.search_fragment, searchFragment, "searchFragment").commitAllowingStateLoss();

	}
	
	@Override
	public void refresh() {
		// Closes the sliding pane when it exists; does nothing before setupContent has run.
		if(slidingPane != null)
		{
			slidingPane.closePane();
		}
		
	}
	
	@Override
	public void refresh2() {
		
		// Leaves search mode the same way onSearchClose does, but hides the keyboard first.
		ChatHelper.hideSoftInputForActivity(this);
		
		searchContainer.setVisibility(View.GONE);
		slidingPane.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSearchOpen() {
		// Search mode and the sliding pane are exclusive: exactly one of the two containers is
		// visible.
		searchContainer.setVisibility(View.VISIBLE);
		slidingPane.setVisibility(View.GONE);
	}

	@Override
	public void onSearchBegin() {
		// Search events go to searchFragment, which is null until addFragments runs, so earlier
		// events are ignored.
		if (searchFragment != null) {
			searchFragment.cancelSearch();
		}

	}

	@Override
	public void onSearchTextChanged(String keyword) {
		if (searchFragment != null) {
			searchFragment.scheduleSearch(keyword);
		}
	}

	@Override
	public void onSearchClose() {

		searchContainer.setVisibility(View.GONE);
		slidingPane.setVisibility(View.VISIBLE);
		ChatHelper.hideSoftInputForActivity(this);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.tab_back:
			ChatHelper.hideSoftInputForActivity(this);
			finish();
			break;
		case R.id.tab_right_btn:
			SubMenuPopup popup = new SubMenuPopup(this);
			// Team items appear only when the version_type string equals gzb, ignoring case; the
			// super-admin gets add-member and destroy-team, everyone else exit-team.
			if (getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")) {
				if (tenementSuperAdmin.equals(currentUser)) {
					popup.addItem(getResources().getDrawable(R.drawable.icon_all_addfriend), getResources().getString(R.string.sub_add_member), new MenuItemCallback() {
						@Override
						public void onSelected() {
							MobclickAgent.onEvent(OrgContactActivity.this, "add_member");
							try {
								// Clears the pick list and preloads it with every current member's
								// jid before opening PickMemberActivity with type 304 and the
								// tenement id; a RemoteException stops the preload but the picker
								// still opens.
								coreService.getContactManager().getPickList().clearPickList();
								List<String> list = TenementMemberDao.getInstance(OrgContactActivity.this).getJidsByTid(tenementId);
								for (String memJid : list) {
									coreService.getContactManager().getPickList().addPickedContact(new PickContact(memJid, false));
								}
							} catch (RemoteException exception) {
								exception.printStackTrace();
							}
							Intent intent = new Intent(OrgContactActivity.this, PickMemberActivity.class);
							intent.putExtra("pick_member_type", 304);
							intent.putExtra("tid", tenementId);
							startActivity(intent);
						}
					});
					popup.addItem(getResources().getDrawable(R.drawable.icon_all_creatteam_n), getResources().getString(R.string.sub_destroy_team), new MenuItemCallback() {
						@Override
						public void onSelected() {
							MobclickAgent.onEvent(OrgContactActivity.this, "destroy team");
							int count = ContactDao.getInstance(OrgContactActivity.this).countContactsInTenant(tenementId);
							// With more than one contact in the tenant the dialog only closes when
							// clicked; with one or none, password verification type 5 runs under
							// request 1.
							if (count > 1) {
								destroyDialog = CommonDialogs.showDestroyTeamDialog(OrgContactActivity.this, new View.OnClickListener() {
									public void onClick(View v) {
										if ((destroyDialog != null) && destroyDialog.isShowing())
											destroyDialog.dismiss();
									}
								});
							} else {
								Intent intent = new Intent(OrgContactActivity.this, AccountVerifyPasswordActivity.class);
								intent.putExtra("tenementId", tenementId);
								intent.putExtra("type", 5);
								startActivityForResult(intent, 1);
							}
						}
					});
				} else {
					popup.addItem(getResources().getDrawable(R.drawable.icon_all_creatteam_n), getResources().getString(R.string.sub_exit_team), new MenuItemCallback() {
						@Override
						public void onSelected() {
							MobclickAgent.onEvent(OrgContactActivity.this, "exit team");
							// Exiting goes through password verification type 6 under request 2,
							// and onActivityResult finishes this screen on success.
							Intent intent = new Intent(OrgContactActivity.this, AccountVerifyPasswordActivity.class);
							intent.putExtra("tenementId", tenementId);
							intent.putExtra("type", 6);
							startActivityForResult(intent, 2);
						}
					});
				}
			}
			popup.addItem(getResources().getDrawable(R.drawable.icon_contact_update), getResources().getString(R.string.orgupdate_setting), new MenuItemCallback() {
				@Override
				public void onSelected() {
					MobclickAgent.onEvent(OrgContactActivity.this, "update org");
					// The update item is added in every build; it starts a task with arguments 1,
					// 2 rather than initViews' 1, 1, unless a task is still held and not
					// cancelled.
					if ((syncTask == null) || syncTask.isCancelled()) {
						syncTask = new OrgUpdateTask(OrgContactActivity.this, 1, 2);
						syncTask.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
			});
			// The x offset puts the popup's right edge at the screen's right edge: a 400px popup
			// on a 1080px screen drops below the action bar view at x 680.
			int winth = popup.getWidth();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			popup.showAsDropDown(actionBarView, metrics.widthPixels - winth, 0);
			break;
		}

	}
}
