/*
 * Callbacks fired by ContactMenuPopup's rows to add or remove top contacts and friends.
 */
package com.renlelia.qixin.ui.widget;

public interface ContactMenuListener {

	public void onAddTopContact();
	
	public void onRemoveTopContact();
	
	public void onAddFriend();
	
	public void onRemoveFriend();
}
