package com.renlelia.qixin.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

/**
 * Edits the inner address, outer address and port. The caller is told through the result code
 * whether any value changed.
 */
public class ServerSettingActivity extends JeActivity {
	private String TAG = ServerSettingActivity.class.getSimpleName();

	String innerAddress;
	String outerAddress;
	String port;
	EditText innerAddressEdit;
	EditText outerAddressEdit;
	EditText portEdit;
	private ThemeButton settingButton;
	private TextView backLoginText;
	Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_server_settings);
		resources = getResources();
		setupContent();
		// The action bar is set up after the views are found. The listeners in initData are
		// attached last.
		loadData();
		
		initData();
	}

	@Override
	public void onBackPressed() {
		// Leaving with back reports RESULT_CANCELED, meaning nothing was saved.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void setupContent() {
		// 初始化控件,并赋值
		innerAddressEdit = (EditText) findViewById(R.id.innerNetwork_EditText);
		outerAddressEdit = (EditText) findViewById(R.id.outerNetwork_EditText);
		portEdit = (EditText) findViewById(R.id.portNetwork_EditText);
		settingButton = (ThemeButton) findViewById(R.id.serverSetting_Button);
		backLoginText = (TextView)findViewById(R.id.server_setting_back_login_text);

		// The stored values are kept in fields so the save handlers can compare them with the
		// edited text.
		innerAddress = ConfigUtils.getInnerAddress(this);
		outerAddress = ConfigUtils.getOuterAddress(this);
		// The port is kept as a string so it compares directly with the port field's text.
		port = String.valueOf(ConfigUtils.getPort(this));

		// 将文本框的EditText添加内容
		innerAddressEdit.setText(innerAddress);
		outerAddressEdit.setText(outerAddress);
		portEdit.setText(port);
	}

	@Override
	protected void initViews() {

	}
	
	@Override
	protected void loadData() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.actionbar_layout4,
				null);
		actionBar.setCustomView(view);
		enforceCustomViewMatchActionbar(view);
		TextView titleText = (TextView)view.findViewById(R.id.titleText);
		titleText.setText(R.string.server_setting);
		
		view.findViewById(R.id.tab_back).setOnClickListener(new ServerSettingActivity$4(this));
	}
	
	@Override
	protected void initData() {

		// Button按键的OnClickLister事件
		settingButton.setOnClickListener(new ServerSettingActivity$1(this));
		
		backLoginText.setOnClickListener(new ServerSettingActivity$2(this));
		
		portEdit.setOnEditorActionListener(new ServerSettingActivity$3(this));
	}

}
