/*
 * Shows the raw text of a scanned code that processResult did not treat as a link. createIntent
 * stores the text under the "result" extra, onCreate reads it back before setupContent puts it in
 * the text view, and a back arrow in the custom action bar finishes the screen.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

public class ScannerResultActivity extends JeActivity {
	private String resultString;
	private TextView resultText;

	/**
	 * The "result" key must match the key onCreate reads.
	 */
	public static Intent createIntent(Context ctx, String content) {
		Intent intent = new Intent(ctx, ScannerResultActivity.class);
		intent.putExtra("result", content);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_result);
		// Read before setupContent uses it; if the extra is missing, the text view shows nothing.
		resultString = getIntent().getStringExtra("result");
		loadData();
		setupContent();
	}

	/**
	 * 设置ActionBar的返回按钮和标题，并隐藏右侧按钮
	 */
	@Override
	protected void loadData() {
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater inflator = LayoutInflater.from(this);
		// The custom bar layout is the same one the scanner uses; here the right button is hidden
		// and the title is set to the result label.
		View customActionBarView = inflator.inflate(
				R.layout.actionbar_layout4, null);
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		enforceCustomViewMatchActionbar(customActionBarView);
		customActionBarView.findViewById(R.id.tab_back).setOnClickListener(
				new BackArrowClick(this));

		TextView titleText = (TextView) customActionBarView
				.findViewById(R.id.titleText);
		titleText.setTextSize(20f);
		titleText.setText(R.string.scaner_result);

		ViewUtils.findView(
				customActionBarView, R.id.tab_right_btn).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setupContent() {
		resultText = (TextView) findView(R.id.show_text);
		resultText.setText(resultString);
	}

	static class BackArrowClick implements View.OnClickListener
	{

		BackArrowClick(ScannerResultActivity scannerresultactivity)
		{
			activity = scannerresultactivity;
		}

		public void onClick(View view)
		{
			activity.finish();
		}

		final ScannerResultActivity activity;
	}
}
