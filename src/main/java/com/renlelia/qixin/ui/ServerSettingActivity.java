/*
 * Edits the inner address, outer address and port used to reach the server. setupContent loads the
 * saved values into three fields and keeps the originals as strings. The save button and the port
 * field's editor action both validate, save and finish, with RESULT_OK if any field changed and
 * RESULT_CANCELED otherwise. Back press and the back-to-login text set RESULT_CANCELED; the back
 * arrow finishes without setting a result, which leaves the activity default of RESULT_CANCELED.
 * setupContent must run before initData, which attaches listeners to the views it finds.
 */
package com.renlelia.qixin.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.theme.ThemeButton;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

public class ServerSettingActivity extends JeActivity {
	private String TAG = ServerSettingActivity.class.getSimpleName();

	/**
	 * These originals are compared as text, not as numbers: a port saved as 8080 and entered as
	 * "08080" counts as changed and gives RESULT_OK, even though both parse to 8080.
	 */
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
		// The window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_server_settings);
		resources = getResources();
		setupContent();
		loadData();
		
		initData();
	}

	@Override
	public void onBackPressed() {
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

		// These values become the baseline that the save handlers compare against.
		innerAddress = ConfigUtils.getInnerAddress(this);
		outerAddress = ConfigUtils.getOuterAddress(this);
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
		
		view.findViewById(R.id.tab_back).setOnClickListener(new BackArrowClick(this));
	}
	
	@Override
	protected void initData() {

		// Button按键的OnClickLister事件
		settingButton.setOnClickListener(new SaveClick(this));
		
		backLoginText.setOnClickListener(new BackToLoginClick(this));
		
		portEdit.setOnEditorActionListener(new PortEditorAction(this));
	}

	static class SaveClick implements View.OnClickListener
	{

		SaveClick(ServerSettingActivity serversettingactivity)
		{
			activity = serversettingactivity;
		}

		/**
		 * Checks run in order: at least one address must be non-empty, then the port must be
		 * non-empty, then ChatHelper's validation runs; a failed check leaves the screen open.
		 */
		public void onClick(View view)
		{
			String innerText = activity.innerAddressEdit.getText().toString();
			String outerText = activity.outerAddressEdit.getText().toString();
			String portText = activity.portEdit.getText().toString();
			ChatHelper.hideSoftInputForActivity(activity);
			if(innerText.equals("") && outerText.equals(""))
			{
				// The toast text joins the address label and the "cannot be empty" string.
				CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.ip_addr)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			if(portText.equals(""))
			{
				CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.port_num)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			if(!ChatHelper.validateConnectionSettings(activity, innerText, outerText, portText))
			{
				return;
			} else
			{
				// The settings are saved even when nothing changed; the comparison only chooses
				// the result code.
				ConfigUtils.saveServerAddress(activity, innerText, outerText, Integer.parseInt(portText));
				// RESULT_CANCELED when nothing changed; RESULT_OK when any field differs.
				if(activity.innerAddress.equals(innerText) && activity.outerAddress.equals(outerText) && activity.port.equals(portText))
					activity.setResult(Activity.RESULT_CANCELED);
				else
					activity.setResult(Activity.RESULT_OK);
				activity.finish();
				return;
			}
		}

		final ServerSettingActivity activity;
	}

	static class BackToLoginClick implements View.OnClickListener
	{

		BackToLoginClick(ServerSettingActivity serversettingactivity)
		{
			activity = serversettingactivity;
		}

		public void onClick(View view)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}

		final ServerSettingActivity activity;
	}

	static class PortEditorAction implements TextView.OnEditorActionListener
	{

		PortEditorAction(ServerSettingActivity serversettingactivity)
		{
			activity = serversettingactivity;
		}

		/**
		 * Runs the same checks and save as SaveClick for any action id. It returns false on every
		 * path, so the editor's default action handling still runs; when both addresses are empty,
		 * it only shows the toast.
		 */
		public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
		{
			String innerText = activity.innerAddressEdit.getText().toString();
			String outerText = activity.outerAddressEdit.getText().toString();
			String portText = activity.portEdit.getText().toString();
			ChatHelper.hideSoftInputForActivity(activity);
			if(innerText.equals("") && outerText.equals(""))
			{
				CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.ip_addr)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), Toast.LENGTH_SHORT).show();
			} else
			{
				if(portText.equals(""))
				{
					CustomToast.makeCustomText(activity, (new StringBuilder(String.valueOf(activity.resources.getString(R.string.port_num)))).append(activity.resources.getString(R.string.cannot_be_empty)).toString(), Toast.LENGTH_SHORT).show();
					return false;
				}
				if(!ChatHelper.validateConnectionSettings(activity, innerText, outerText, portText))
					return false;
				ConfigUtils.saveServerAddress(activity, innerText, outerText, Integer.parseInt(portText));
				if(activity.innerAddress.equals(innerText) && activity.outerAddress.equals(outerText) && activity.port.equals(portText))
					activity.setResult(Activity.RESULT_CANCELED);
				else
					activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
			return false;
		}

		final ServerSettingActivity activity;
	}

	static class BackArrowClick implements View.OnClickListener
	{

		BackArrowClick(ServerSettingActivity serversettingactivity)
		{
			activity = serversettingactivity;
		}

		/**
		 * No result is set, so the caller receives the default RESULT_CANCELED.
		 */
		public void onClick(View view)
		{
			activity.finish();
		}

		final ServerSettingActivity activity;
	}
}
