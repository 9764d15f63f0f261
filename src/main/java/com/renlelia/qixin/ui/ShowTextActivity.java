/*
 * Shows the text passed in the "show_text" extra, with smiley spans added by SmileyParser at size
 * 28. A tap on the text or a back press closes the screen with the zoom_exit animation.
 */
package com.renlelia.qixin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.widget.SmileyParser;
import com.renlelia.xyjt.R;

public class ShowTextActivity extends JeActivity {
	private static final String TAG = ShowTextActivity.class.getSimpleName();

	private TextView textView;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_text_layout);
		// Read before setupContent, which needs it to build the spanned text.
		text = getIntent().getStringExtra("show_text");
		setupContent();
		initData();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish; 0 gives the screen underneath no enter animation, and
		// zoom_exit animates this one out.
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setupContent() {
		textView = (TextView) findView(R.id.show_text);
		textView.setText(SmileyParser.addSmileySpans(this, text, 28));
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initData() {
		textView.setOnClickListener(new TextClick(this));
	}

	/**
	 * Repeats onBackPressed so that a tap and a back press close the screen the same way.
	 */
	static class TextClick implements View.OnClickListener
	{

		TextClick(ShowTextActivity showtextactivity)
		{
			activity = showtextactivity;
		}

		public void onClick(View view)
		{
			activity.finish();
			activity.overridePendingTransition(0, R.anim.zoom_exit);
		}

		final ShowTextActivity activity;
	}
}
