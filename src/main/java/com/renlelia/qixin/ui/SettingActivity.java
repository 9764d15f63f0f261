/*
 * Builds the settings screen as a RecyclerView of rows and handles the app-password, cache,
 * server-address, upgrade-check, logout and exit actions those rows start. The rows are nested
 * view holders whose bind methods have access to this activity's fields. onCreate either sends the
 * user to WelcomeActivity when the core service is not running or inflates the layout, and in both
 * cases it binds to the core service. loadData then reads the version, org, conference and XMPP
 * managers from coreService. Rows read their state from PreferenceStore and ConfigUtils each time
 * they bind, so the notifyDataSetChanged calls in onResume and callLimitHandler refresh them.
 * Password changes leave through launchPasswordActivity and come back through onActivityResult,
 * while logout and exit disable the lock and hand control to MainActivity with a flag extra.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.CallTimeLimit;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.service.aidl.IVersionManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.cryptoguard.AppsPasswordLockActivity;
import com.renlelia.qixin.ui.dialog.Reloadable;
import com.renlelia.qixin.ui.dialog.ServerSettingDialog;
import com.renlelia.qixin.ui.widget.BottomSheetItemFactory;
import com.renlelia.qixin.ui.widget.IndexChangeListener;
import com.renlelia.qixin.ui.widget.JeRecyclerBottomSheetDialog;
import com.renlelia.qixin.ui.widget.switchbutton.SwitchButton;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;

/**
 * reload() is both the Reloadable callback and the logout action, reached from the exit sheet's
 * index 2 and from a request code 100 result of RESULT_OK.
 */
public class SettingActivity extends JeActivity implements
		View.OnClickListener,
		Reloadable {

	static final String TAG = SettingActivity.class.getSimpleName();
	Dialog progressDialog;
	ICoreService coreService;
	IXmppConnection xmppConnection;
	IVersionManager versionManager;
	INewOrgManager newOrgManager;
	private IConferenceManager conferenceManager;
	JeRecyclerBottomSheetDialog bottomSheetDialog;
	/**
	 * Passed unchanged to each CheckVersionTask2 started from the upgrade row; nothing in this
	 * class changes it from 0.
	 */
	int checkStatus = 0;

	int defaultState = 1;
	/**
	 * Shared by initListItems, which creates the items, and by the adapter, which asks it for the
	 * view holder that matches each item's getType().
	 */
	private ItemViewHolderFactory itemFactory = new ItemViewHolderFactory(this);
	private RecyclerView recyclerView;
	private Handler handler;
	String bareAddress;
	/**
	 * Read by UpgrateViewHolder only after its checking flag is set; until then the upgrade tip
	 * comes from stored config.
	 */
	boolean hasNewVersion = false;
	boolean hasNewOrgVersion = false;

	SettingActivity.CustomListItemAdpater<SettingItem> listAdapter;
	/**
	 * Summary text for the available_minute row. It starts empty, and callLimitHandler sets it to
	 * a minute count with a unit suffix or to an error string.
	 */
	String localCallMinutes = "";
	/**
	 * Kept so that tapping the org-update row starts a new task only when none exists or the
	 * previous one was cancelled.
	 */
	OrgUpdateTask2 orgUpdateTask = null;
	/**
	 * A static explicit-component intent shared by every instance; the static block below sets its
	 * component once.
	 */
	private static final Intent serviceIntent = new Intent();

	static {
		serviceIntent.setComponent(new ComponentName(
				"com.renlelia.xyjt", "com.renlelia.qixin.CoreService")
		);
	}

	/**
	 * serviceBound records whether bindService returned true, so onDestroy calls unbindService
	 * only when a bind was made.
	 */
	private final ServiceConnection serviceConnection = new SettingServiceConnection(this);
	private boolean serviceBound = false;

	/**
	 * Dispatches on msg.arg1, not msg.what, and handles only arg1 == 1, with obj holding a
	 * CallTimeLimit. For example, a limit with local calls enabled and 30 minutes produces "30"
	 * followed by the minute string.
	 */
	private Handler callLimitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 1:
					CallTimeLimit callTimeLimit = (CallTimeLimit) msg.obj;
					if(callTimeLimit != null && callTimeLimit.isLocalCallEnable()) {
						// A null limit, or one with local calls disabled, shows the acquire_error
						// text instead.
						localCallMinutes = callTimeLimit.getLocalCallMin() + getResources().getString(R.string.minute);
					}else{
						localCallMinutes = getResources().getString(R.string.acquire_error);
					}
					// The adapter can be null if a message arrives before initListItems has run.
					if(listAdapter != null) listAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the service is down, the user is sent to WelcomeActivity and handler stays null.
		// The bindService call below still runs on this path.
		if (!JeApplication.isCoreServiceRunning(this)) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_setting);
			handler = new Handler();
		}

		// BIND_ADJUST_WITH_ACTIVITY ties the service's process importance to this activity's
		// visibility.
		serviceBound = bindService(serviceIntent, serviceConnection, BIND_ADJUST_WITH_ACTIVITY);
	}

	@Override
	protected void loadData() {
		try {
			// coreService must be non-null by this point. A RemoteException stops the sequence
			// part way, leaving the later fields unchanged, and the exception is only printed.
			versionManager = coreService.getVersionManager();
			newOrgManager = coreService.getNewOrgManager();
			conferenceManager = coreService.getConferenceManager();
			xmppConnection = coreService.getXmppConnection();
			// parseBareAddress drops the resource part, so "user@host/phone" becomes "user@host".
			bareAddress = StringUtils.parseBareAddress(xmppConnection.getXmppUser());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) findView(R.id.setting_recyclerview);
		initListItems();
	}

	/**
	 * The list order here is the display order. Some rows depend on flags: the keyboard-sound row
	 * needs the dialpad PhoneFragment shows (voice gateway on, not a free user), and some rows depend on the version_type resource.
	 */
	private void initListItems(){

		// For example, with the voice gateway on for a non-free user and version_type "gzb", all
		// 12 rows are added. With version_type "yyy", the password, server and about rows are left
		// out, which gives 9 rows, or 8 when the dialpad row is also off.
		List<SettingItem> settingItems = new ArrayList<>();
		settingItems.add(itemFactory.createSimpleItem(R.id.language,R.string.language));
		settingItems.add(itemFactory.createSwitchItem(R.id.message_bell,R.string.bell_alert_message_setting));
		settingItems.add(itemFactory.createSwitchItem(R.id.message_vibration, R.string.vibration_alert_message_setting));
		settingItems.add(itemFactory.createSwitchItem(R.id.message_showin_notification,R.string.notify_show_msg_setting));
		if(PreferenceStore.isVoiceGatewayEnabled(this) && !PreferenceStore.isFreeUser(this)){
			settingItems.add(itemFactory.createSwitchItem(R.id.dialpad_voice, R.string.keyboard_sound));
		}
		// version_type is compared case-insensitively, so "YYY" also hides the password and about
		// rows.
		if (!getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
			settingItems.add(itemFactory.createSwitchItem(R.id.application_password,R.string.apps_password));
		}
		settingItems.add(itemFactory.createUpgradeItem(R.id.check_for_upgrate, R.string.current_version_code));
		if(getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")){
			settingItems.add(itemFactory.createTextItem(R.id.service_setting, R.string.server_setting));
		}
		settingItems.add(itemFactory.createTextItem(R.id.clean_local_cache, R.string.clean_cache));
		settingItems.add(itemFactory.createSimpleItem(R.id.diagnosis_problem, R.string.diagnosis_problem));
		if (!getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
			settingItems.add(itemFactory.createSimpleItem(R.id.about_us, R.string.about_us));
		}
		settingItems.add(itemFactory.createExitItem(R.id.exit_curr_account, R.string.back));

		recyclerView.setHasFixedSize(false);
		LinearLayoutManager manager  = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		listAdapter = new SettingActivity.CustomListItemAdpater<>(this, itemFactory, settingItems);
		// Turning off the item animator stops the frequent notifyDataSetChanged refreshes from
		// playing change animations.
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(listAdapter);

	}

	@Override
	protected void initData() {}
	
	@Override
	protected void setupContent() {
		// Replaces the default title with a custom layout whose back button is routed to onClick.
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		View actionbarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout2, null);
		actionBar.setCustomView(actionbarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
    	enforceCustomViewMatchActionbar(actionbarView);
    	View backBtn = actionbarView.findViewById(R.id.tab_back);
    	backBtn.setOnClickListener(this);
    	TextView titleTV = (TextView) actionbarView.findViewById(R.id.titleText);
    	titleTV.setText(R.string.sub_system_setting);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 with RESULT_OK logs out through reload(); any other result for that
		// code is ignored.
		super.onActivityResult(requestCode,resultCode,data);
		Log.d(TAG, "requestCode:"+ requestCode + ",resultCode:" + resultCode);
		// 11 and 12 are the request codes used by launchPasswordActivity to turn the password on
		// and off. For both, a result of OK or CANCELED resets the lock with
		// setLockActive(true)/setBackable(false), undoing the setLockActive(false)/setBackable(true)
		// set before launch.
		switch(requestCode){
			// For codes 11 and 12, result codes other than RESULT_OK or RESULT_CANCELED change
			// nothing here.
			case 11:
				if(resultCode == RESULT_OK) {
					enableAppsPassword();
				}else if(resultCode == RESULT_CANCELED){
					cancelEnablePassword();
				}
				break;
			case 12:
				if(resultCode == RESULT_OK) {
					disableAppsPassword();
				}else if(resultCode == RESULT_CANCELED){
					cancelDisablePassword();
				}
				break;
			case 100:
				if (resultCode == RESULT_OK) {
					reload();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Saves the flag before enabling the lock, so the switch row shows as checked the next time it
	 * binds.
	 */
	private void enableAppsPassword(){
		PreferenceStore.setPinLockEnabled(this,true);
		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		pinLockManager.enable();
		pinLockManager.setLockActive(true);
		pinLockManager.setBackable(false);
		Toast.makeText(this,R.string.setup_apps_password_success,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Leaves both the saved flag and the lock's enabled state as they were, and only restores the
	 * active, non-backable mode.
	 */
	private void cancelEnablePassword(){
		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		pinLockManager.setLockActive(true);
		pinLockManager.setBackable(false);
	}

	/**
	 * Clears the saved flag and disables the lock, but still restores the active, non-backable
	 * mode, as the other three result handlers do.
	 */
	private void disableAppsPassword(){
		PreferenceStore.setPinLockEnabled(this,false);
		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		pinLockManager.disable();
		pinLockManager.setLockActive(true);
		pinLockManager.setBackable(false);
	}

	private void cancelDisablePassword(){
		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		pinLockManager.setLockActive(true);
		pinLockManager.setBackable(false);
	}

	/**
	 * Static and callable with any Context. It registers AppsPasswordLockActivity as the lock
	 * screen, configures the lock, and then enables or disables it to match the saved preference,
	 * so the library state agrees with the switch row. The grace time is 60000 ms, which is 60
	 * seconds.
	 */
	public static final void setupPasswordLock(final Context context) {
		//启动锁屏服务
		LockManager lockManager = LockManager.getInstance();
		lockManager.enableAppLock(context, AppsPasswordLockActivity.class);
		AppLock appLock = lockManager.getAppLock();
		//设置锁屏显示图标
		appLock.setLogoId(-1);
		appLock.setLockActive(true);
		appLock.setBackable(false);
		//锁屏超时时间10秒
		appLock.setTimeout(10000L);
		appLock.setGraceTime(60000L);
		if (PreferenceStore.isPinLockEnabled(context)) {
			appLock.enable();
		} else {
			appLock.disable();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the action-bar back button is registered here; it closes the screen.
		switch(v.getId()){
		case R.id.tab_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * An inner, non-static class, so each subclass can call activity methods such as startActivity
	 * and read its fields. context is the Context the adapter was given.
	 */
	public abstract class BaseViewHolder<LISTITEM extends SettingItem>  extends RecyclerView.ViewHolder {
		public Context context;

		public BaseViewHolder(Context context, View itemView) {
			super(itemView);
			this.context = context;
		}

		public abstract void bind(final LISTITEM item, int position);
	}

	/**
	 * bind handles two text resources: current_version_code for the app version and
	 * orgupdate_setting for the org data. Other resources get only the click listener.
	 */
	public  class UpgrateViewHolder extends SimpleViewHolder<UpgradeItem>{
		public ImageView tipImage;
		public LinearLayout versionLayout;
		public TextView newVersionText;
		public TextView currentVersionText;
		/**
		 * Kept per holder. After a tap sets it, later binds of this holder take the tip from
		 * hasNewVersion or hasNewOrgVersion instead of stored data.
		 */
		public boolean checking = false;

		public UpgrateViewHolder(Context context, View view) {
			super(context, view);
			tipImage = (ImageView) view.findViewById(R.id.setting_upgrade_tip_img);
			versionLayout = (LinearLayout) view.findViewById(R.id.setting_version_layout);
			currentVersionText = (TextView) view.findViewById(R.id.curr_version);
			newVersionText = (TextView) view.findViewById(R.id.new_version);
		}

		@Override
		public void bind(final UpgradeItem item, int position) {
			switch (item.getTextResId()){
				case R.string.current_version_code:
					if (ConfigUtils.hasNewVersion(context)) {
						tipImage.setVisibility(View.VISIBLE);
					} else {
						tipImage.setVisibility(View.GONE);
					}
					if (checking) {
						tipImage.setVisibility(hasNewVersion?ImageView.VISIBLE:ImageView.GONE);
					}
					String version;
					// A non-empty JeApplication.appChannel takes precedence; otherwise the text is
					// read from the "xyjt" asset file.
					if(!TextUtils.isEmpty(JeApplication.appChannel)){
						version = JeApplication.appChannel;
					} else {
						version = ChatHelper.readAssetFile(SettingActivity.this, "xyjt");
					}
					Log.d(TAG, "onBindViewHolder: "+version);
					currentVersionText.setText(version);
					break;
				case R.string.orgupdate_setting:
					versionLayout.setVisibility(View.GONE);
					// The org tip shows when TenementDao reports any newer data; the version
					// layout is hidden for this row.
					tipImage.setVisibility(TenementDao.getInstance(SettingActivity.this).hasAnyNewer() ? ImageView.VISIBLE : ImageView.GONE);
					if (checking) {
						tipImage.setVisibility(hasNewOrgVersion?ImageView.VISIBLE : ImageView.GONE);
					}
					break;
				default:
					break;
			}

			// The listener is re-attached on every bind, so it always captures the item currently
			// shown in this recycled holder.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (item.getTextResId()) {
						case R.string.current_version_code:
							checking = true;
							// Each tap starts a fresh CheckVersionTask2 on a newly created cached
							// thread pool and passes checkStatus.
							new CheckVersionTask2(SettingActivity.this,checkStatus).executeOnExecutor(Executors.newCachedThreadPool());
							break;
						case R.string.orgupdate_setting:
							checking = true;
							// Starts a task only when the field is null or the previous task was
							// cancelled.
							if(orgUpdateTask == null || orgUpdateTask.isCancelled()) {
								orgUpdateTask = new OrgUpdateTask2(SettingActivity.this);
								orgUpdateTask.executeOnExecutor(Executors.newCachedThreadPool());
							}
							break;
						default:
							break;
					}
				}
			});

		}
	}

	public class SimpleViewHolder<LISTITEM extends SimpleItem> extends BaseViewHolder<LISTITEM>{
		public TextView titleText;

		public SimpleViewHolder(Context context, View itemView) {
			super(context, itemView);
			titleText = (TextView) itemView.findViewById(R.id.setting_title_text);
		}

		@Override
		public void bind(final LISTITEM item, int position) {
			// Gives the row view the item's resource id, while clicks are dispatched on the text
			// resource id.
			itemView.setId(item.getResourceId());
			titleText.setText(item.getTextResId());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (item.getTextResId()) {
						case R.string.language:
							startActivity(new Intent(SettingActivity.this,LanguageSwitchActivity.class));
							break;
						case R.string.about_us:
							Intent intent = new Intent(SettingActivity.this,WebViewActivity.class);
							// The URL comes from the config key "client.aboutUs.url"; sharing is
							// turned off through the with_share extra.
							intent.putExtra("url",ConfigUtils.getConfigValue(SettingActivity.this,
									"client.aboutUs.url"));
							intent.putExtra("showTitle","yes");
							intent.putExtra("with_share",false);

							startActivity(intent);
							break;
						case R.string.diagnosis_problem:
							Intent diagnosisIntent = new Intent(SettingActivity.this,DiagnosticsActivity.class);
							startActivity(diagnosisIntent);
							break;
						default:
							break;
					}
				}
			});

		}
	}

	public class ExitViewHolder extends SimpleViewHolder<ExitItem>{

		public ExitViewHolder(Context context, View view) {
			super(context, view);
		}

		@Override
		public void bind(final ExitItem item, int position) {
			// super.bind sets the title and id; its click listener is then replaced by the one
			// below.
			super.bind(item, position);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (item.getTextResId()) {
						case R.string.back:
							// The sheet is built lazily on the first tap and reused after that.
							// showExitDialog only builds it, so show() is called here.
							if (bottomSheetDialog == null) {
								showExitDialog();
							}
							bottomSheetDialog.show();
							break;
						default:
							break;
					}
				}
			});
		}
	}

	public class SwitchViewHolder extends SimpleViewHolder<SwitchItem>{
		public SwitchButton switchButton;

		public SwitchViewHolder(Context context, View view) {
			super(context, view);
			switchButton = (SwitchButton) view.findViewById(R.id.setting_switch_btn);
		}

		@Override
		public void bind(final SwitchItem item, int position) {
			super.bind(item, position);
			// Clearing the listener before setChecked means restoring a saved state on a recycled
			// holder does not write back to PreferenceStore or run the previous item's listener.
			switchButton.setOnCheckedChangeListener(null);
			switch (item.getTextResId()){
				case R.string.apps_password:
					// The password switch cannot be slid. A tap (the finger's lift) only launches the
					// lock screen, and the checked state comes from the preference on the next bind.
					switchButton.setIsSlidable(false);
					boolean passEnable = PreferenceStore.isPinLockEnabled(context);
					switchButton.setChecked(passEnable);
					switchButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Reacts only to ACTION_UP, so each tap launches the lock screen once.
							// Returning false still lets SwitchButton handle the event.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								togglePasswordLock();
							}
							return false;
						}
					});
					break;
				case R.string.bell_alert_message_setting:
					switchButton.setChecked(PreferenceStore.isRingEnabled(context));
					break;
				case R.string.keyboard_sound:
					switchButton.setChecked(PreferenceStore.isKeyboardSoundEnabled(context));
					break;
				case R.string.notify_show_msg_setting:
					switchButton.setChecked(PreferenceStore.isShowMsgContent(context));
					break;
				case R.string.vibration_alert_message_setting:
					switchButton.setChecked(PreferenceStore.isVibrateEnabled(context));
					break;
				default:
					break;
			}
			
			// apps_password has no case here, so its checked state is never saved from the switch;
			// it changes only through onActivityResult. The dialpad row is matched by its
			// keyboard_sound text.
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switch (item.getTextResId()) {
						case R.string.bell_alert_message_setting:
							PreferenceStore.setRingEnabled(context, isChecked);
							break;
						case R.string.keyboard_sound:
							PreferenceStore.setKeyboardSoundEnabled(context,isChecked);
							break;
						case R.string.notify_show_msg_setting:
							PreferenceStore.setShowMsgContent(context, isChecked);
							break;
						case R.string.vibration_alert_message_setting:
							PreferenceStore.setVibrateEnabled(context, isChecked);
							break;
						default:
							break;
					}

				}
			});
		}
	}


	public class TextViewHolder extends SimpleViewHolder<TextItem> {
		public TextView summaryText;

		public TextViewHolder(Context context, View view) {
			super(context, view);

			summaryText = (TextView) view.findViewById(R.id.setting_singletext);
		}

		@Override
		public void bind(final TextItem item, int position) {
			super.bind(item, position);
			switch (item.getTextResId()){
				case R.string.clean_cache:
					// The cache size is loaded under the key "async_getSize", and the provider's
					// string is passed to onResourceReady, which writes it to the summary.
					ThreadSupport.get((SettingActivity) context)
							.load("async_getSize", new ResultProvider<String>() {
								@Override
								public String load() {
									return loadCacheSize();
								}

								public String loadCacheSize() {
									long totalSize = 0l;
									try {
										// The nine directories are the same ones clearCache
										// deletes. If any getFileSize call throws, the assignment
										// never completes, totalSize stays 0, and the summary
										// shows formatFileSize(0).
										totalSize = FileOpener.getFileSize(new File(StoragePaths.fileRecvDir))
												+ FileOpener.getFileSize(new File(StoragePaths.imageCacheDir))
												+ FileOpener.getFileSize(new File(StoragePaths.imageRecvMiddleHiddenDir))
												+ FileOpener.getFileSize(new File(StoragePaths.imageRecvLargeHiddenDir))
												+ FileOpener.getFileSize(new File(StoragePaths.avatarsDir))
												+ FileOpener.getFileSize(new File(StoragePaths.orgTempDir))
												+ FileOpener.getFileSize(new File(StoragePaths.upgradeDir))
												+ FileOpener.getFileSize(new File(StoragePaths.voipQosLogDir))
												+ FileOpener.getFileSize(new File(StoragePaths.cameraPhotoDir));
									} catch (IOException e) {
										e.printStackTrace();
									}
									return FileOpener.formatFileSize(totalSize);
								}
							})
							.into(new ResourceTarget<String>() {
								@Override
								public void onResourceReady(String resource) {
									super.onResourceReady(resource);
									summaryText.setText(resource);
								}
							});
					break;
				case R.string.server_setting:
					// A non-empty custom server address takes precedence over the default one.
					if(!TextUtils.isEmpty(ConfigUtils.getCustomServerAddress(context))){
						summaryText.setText(ConfigUtils.getCustomServerAddress(context));
					}else{
						summaryText.setText(ConfigUtils.getDefaultServerAddress(context));
					}
					break;
				case R.string.available_minute:
					summaryText.setText(localCallMinutes);
					break;
				default:
					break;
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (item.getTextResId()) {
						case R.string.server_setting:
							// Opens the server dialog with false and the accent color. It is shown
							// through the support fragment manager under the tag
							// "ServerSettingDialog".
							ServerSettingDialog dialog = ServerSettingDialog.newInstance(false,context.getResources().getColor(R.color.colorAccent));
							dialog.show(getSupportFragmentManager(),"ServerSettingDialog");
							break;
						case R.string.clean_cache:
							// 清理临时文件
							new MaterialDialog.Builder(SettingActivity.this)
									.theme(Theme.LIGHT)
									.title(getResources().getString(R.string.tip))
									.content(getResources().getString(R.string.clean_cache_tip))
									.positiveText(R.string.go_on)
									.negativeText(R.string.cancel)
									.callback(new MaterialDialog.ButtonCallback() {
										@Override
										public void onPositive(MaterialDialog dialog) {
											dialog.dismiss();


											// The progress dialog is kept in a field so the
											// completion callback can dismiss it.
											progressDialog = CommonDialogs.showProgressDialog(
													context,
													context.getResources().getString(R.string.tip),
													context.getResources().getString(R.string.clean_cache_ing));
											progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												@Override
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													// Consuming the back key keeps the progress dialog
													// open until deletion finishes.
													if (keyCode == KeyEvent.KEYCODE_BACK) {
														return true;
													}
													return false;
												}
											});
											// Deletes the same nine directories that loadCacheSize
											// sums. It returns a fixed "0M" for the summary
											// instead of measuring the directories again.
											ThreadSupport.get((SettingActivity) context)
													.load("async_getSize", new ResultProvider<String>() {
														@Override
														public String load() {
															return clearCache();
														}

														public String clearCache() {
															FileOpener.deleteFile(new File(StoragePaths.fileRecvDir));
															FileOpener.deleteFile(new File(StoragePaths.imageCacheDir));
															FileOpener.deleteFile(new File(StoragePaths.imageRecvMiddleHiddenDir));
															FileOpener.deleteFile(new File(StoragePaths.imageRecvLargeHiddenDir));
															FileOpener.deleteFile(new File(StoragePaths.avatarsDir));
															FileOpener.deleteFile(new File(StoragePaths.orgTempDir));
															FileOpener.deleteFile(new File(StoragePaths.upgradeDir));
															FileOpener.deleteFile(new File(StoragePaths.voipQosLogDir));
															FileOpener.deleteFile(new File(StoragePaths.cameraPhotoDir));
															return "0M";
														}
													})
													.into(new ResourceTarget<String>() {
														@Override
														public void onResourceReady(String resource) {
															super.onResourceReady(resource);
															// Dismisses the dialog only if it is still showing,
															// since the activity's dialog may already be gone.
															if (progressDialog != null && progressDialog.isShowing()) {
																progressDialog.dismiss();
															}
															Toast.makeText(context, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
															summaryText.setText(resource);
														}
													});
										}

										@Override
										public void onNegative(MaterialDialog dialog) {
											dialog.dismiss();
										}
									}).show();
						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * A static adapter: each item's getType() becomes the view type, which the shared factory
	 * turns into the matching holder. Stable ids equal to the position hold because the item list
	 * is fixed once initListItems builds it.
	 */
	public static class CustomListItemAdpater<LISTITEM extends SettingItem> extends RecyclerView.Adapter {
		private Context context;
		private List<LISTITEM> items;
		private ItemViewHolderFactory factory;

		public CustomListItemAdpater(Context context, ItemViewHolderFactory factory, List<LISTITEM> items) {
			this.context = context;
			this.items = items;
			this.factory = factory;

			setHasStableIds(true);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindItemViewHolder((BaseViewHolder) viewHolder, position);
		}


		public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return factory.createViewHolder(context, parent, viewType);
		}

		public void bindItemViewHolder(BaseViewHolder viewHolder, int position) {
			// The cast to BaseViewHolder in onBindViewHolder depends on the factory returning only
			// BaseViewHolder subclasses.
			viewHolder.bind(items.get(position), position);
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getType();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-binds every row so switches and summaries re-read their preferences after the user
		// returns from the language, lock or other screens.
		if(listAdapter!=null) listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only if the bind succeeded, and resets the flag so a second call does nothing.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		JeLog.d(TAG, "onDestory");
	}

	/**
	 * Builds a five-entry sheet: exit at index 0, a separator at 1, logout at 2, a wide separator
	 * at 3 and cancel at 4. The listener's indices match these list positions, and any other
	 * index, including 1 and 3, throws IllegalArgumentException.
	 */
	final void showExitDialog() {
		List list = new ArrayList<>();
		list.add(BottomSheetItemFactory.createRemarkableTextItem(R.string.exit_app,R.color.signature_color,R.string.exit_app_info,R.drawable.icon_shutdown_n));
		list.add(BottomSheetItemFactory.createSeparateItem());
		list.add(BottomSheetItemFactory.createRemarkableTextItem(R.string.logout,R.color.signature_color,R.string.logout_app,R.drawable.icon_contactaction_n));
		list.add(BottomSheetItemFactory.createWideSeparateItem());
		list.add(BottomSheetItemFactory.createTextItem(R.string.cancel,R.color.tips_red));

		IndexChangeListener listener = new IndexChangeListener() {
			@Override
			public void onIndexChanged(int index) {
				switch (index) {
					case 0:
						if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
							bottomSheetDialog.dismiss();
						exitToMain();
						break;
					case 2:
						if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
							bottomSheetDialog.dismiss();
						reload();
						break;
					case 4:
						if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
							bottomSheetDialog.dismiss();
						break;
					default:
						throw new IllegalArgumentException("no such type");
				}
			}
		};
		// Stored in the field so ExitViewHolder can show it and the listener can dismiss it.
		bottomSheetDialog = new JeRecyclerBottomSheetDialog(this);
		JeRecyclerBottomSheetDialog.BottomSheetAdapter adapter = new JeRecyclerBottomSheetDialog.BottomSheetAdapter<>(this,list,listener);
		bottomSheetDialog.setAdapter(adapter);
	}

	final void togglePasswordLock() {
		// The requested state is the opposite of the saved one. For example, a saved true leads to
		// launchPasswordActivity(false), which starts the lock screen with DISABLE_PINLOCK and
		// request code 12.
		boolean passEnable = PreferenceStore.isPinLockEnabled(this);
		launchPasswordActivity(!passEnable);
	}
	private void launchPasswordActivity(boolean on) {

		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		final Intent intent = new Intent(this, AppsPasswordLockActivity.class);
		if (on) {
			// Set before the lock screen opens. Each result path in onActivityResult sets
			// setLockActive(true)/setBackable(false) again.
			pinLockManager.setLockActive(false);
			pinLockManager.setBackable(true);
			intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
			startActivityForResult(intent, 11);
		} else {
			pinLockManager.setLockActive(false);
			pinLockManager.setBackable(true);
			intent.putExtra(AppLock.EXTRA_TYPE, AppLock.DISABLE_PINLOCK);
			startActivityForResult(intent, 12);
		}
	}

	@Override
	public void reload() {
		// Logout: the lock is disabled so it does not appear over MainActivity. Login info is
		// cleared, the logged-out flag is set, and MainActivity is started with fallback_to_login
		// before this screen finishes.
		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		if (pinLockManager != null) {
			pinLockManager.disable();
		}
		ConfigUtils.clearLoginInfo(this);
		ConfigUtils.setLoggedOut(this, true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("fallback_to_login", true);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Exit: the lock is disabled as in reload(), but login info is kept. The exit flag is set and
	 * MainActivity receives fallback_to_exit instead of fallback_to_login.
	 */
	public void exitToMain(){
		AppLock pinLockManager = LockManager.getInstance().getAppLock();
		if (pinLockManager != null) {
			pinLockManager.disable();
		}
		ConfigUtils.setExitFlag(this,true);
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("fallback_to_exit",true);
		startActivity(intent);
		SettingActivity.this.finish();

	}
}
