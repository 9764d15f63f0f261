/*
 * Builds a popup menu for one contact whose rows toggle friend and top-contact status. The
 * constructor inflates the layout, sizes it from the screen width, reads friend state from
 * VcardStore and top-contact state from RecentContactDao, and wires the row and touch listeners.
 * Those listeners read the package-visible listener, isFriend and isTopContact fields at click
 * time, so after refreshState re-reads both stores a later click fires the opposite callback.
 */
package com.renlelia.qixin.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlelia.qixin.providers.RecentContactDao;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.xyjt.R;

public class ContactMenuPopup extends PopupWindow {

	private String contactId = "";
	private Activity activity;
	/**
	 * Receives the row callbacks; while null, a row click only dismisses the popup.
	 */
	ContactMenuListener listener;

	boolean isFriend, isTopContact;
	View menuView;
	private TextView topContactText,friendText;
	private LinearLayout topContactLayout,friendLayout;

	public ContactMenuPopup(Activity activity, String contactId, View.OnClickListener itemsOnClick) {
		super(activity);
		this.activity = activity;
		this.contactId = contactId;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.officevcard_menu_popview, null);

		WindowManager manager = activity.getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();

		setContentView(menuView);

		// Screens of 480 px or less lose 20 px from half the width, wider ones 80: 480 gives 220,
		// 1080 gives 460.
		if (width <= 480) {
			setWidth(width / 2 - 20);
		} else {
			setWidth(width / 2 - 80);
		}

		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		menuView.setOnTouchListener(new ContactMenuTouchListener(ContactMenuPopup.this));
		if (VcardStore.getInstance(this.activity).hasVcard(this.contactId)) {
			isFriend = true;
		} else {
			isFriend = false;
		}

		RecentContactDao recentContactDao = RecentContactDao.getInstance(this.activity);
		isTopContact = recentContactDao.hasJid(this.contactId);

		topContactText = (TextView) menuView.findViewById(R.id.topcontact_text);
		friendText = (TextView)menuView.findViewById(R.id.friend_text);
		topContactLayout = (LinearLayout) menuView.findViewById(R.id.menu_topcontact);
		friendLayout = (LinearLayout) menuView.findViewById(R.id.menu_friend);

		// The top-contact row starts hidden and no code here shows it again, though its label
		// below still follows isTopContact.
		topContactLayout.setVisibility(View.GONE);
		// The friend row appears only for an existing friend, labelled as a delete action.
		if(isFriend) {
			friendLayout.setVisibility(View.VISIBLE);
			friendText.setText(R.string.delete_friend);
		}else{
			friendLayout.setVisibility(View.GONE);
		}

		topContactText.setText(isTopContact ? R.string.delete_topcontact : R.string.add_topcontact);

		topContactLayout.setOnClickListener(new ContactMenuTopClickListener(this));
		friendLayout.setOnClickListener(new ContactMenuFriendClickListener(this));
	}

	public void setListener(ContactMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * Re-reads both stores so the labels and the callbacks chosen by the click listeners match the
	 * contact's current state.
	 */
	public void refreshState() {
		if (VcardStore.getInstance(this.activity).hasVcard(this.contactId)) {
			isFriend = true;
		} else {
			isFriend = false;
		}

		RecentContactDao recentContactDao = RecentContactDao.getInstance(activity);
		isTopContact = recentContactDao.hasJid(this.contactId);

		topContactText = (TextView) menuView.findViewById(R.id.topcontact_text);
		friendText = (TextView)menuView.findViewById(R.id.friend_text);

		topContactText.setText(isTopContact ? R.string.delete_topcontact : R.string.add_topcontact);
		// Unlike the constructor, both branches show the friend row, with the delete label for a
		// friend and sub_business_friend otherwise; the top-contact row's visibility is not
		// touched.
		if(isFriend) {
			friendLayout.setVisibility(View.VISIBLE);
			friendText.setText(R.string.delete_friend);
		}else{
			friendLayout.setVisibility(View.VISIBLE);
			friendText.setText(R.string.sub_business_friend);
		}
	}
}
