/*
 * Shows a guide tips screen. Its OK button opens an invite-friends screen for the "userId" extra
 * and then closes, while its cancel button only closes.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlelia.qixin.JeActivity;
import com.renlelia.xyjt.R;

public class GuideTipsActivity extends JeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_tips);

		// initData is called here, after setContentView, because it looks up the two buttons in
		// that layout.
		initData();

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setupContent() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initData() {

		findView(R.id.tips_ok_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						// A version_type of "gzb", in any letter case, picks InviteFriendActivity;
						// every other value picks InviteFriendActivityQyy. The userId extra is
						// passed on as "jid".
						if (getResources().getString(
								R.string.version_type).equalsIgnoreCase("gzb")) {
							intent = new Intent(
									GuideTipsActivity.this,
									InviteFriendActivity.class);
						} else {
							intent = new Intent(
									GuideTipsActivity.this,
									InviteFriendActivityQyy.class);
						}
						
						intent.putExtra("jid",getIntent().getStringExtra("userId"));
						startActivity(intent);
						finish();
					}
				});

		findView(R.id.tips_cancel_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
