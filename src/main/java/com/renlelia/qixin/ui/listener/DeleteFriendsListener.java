/*
 * Empty stub for friend deletion, with one callback for a list of deleted ids and one for a
 * received deletion.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.IDeleteFriendsListener;

import java.util.List;

/**
 * 提供service访问 更新UI的回调
 */

public class DeleteFriendsListener extends IDeleteFriendsListener.Stub {

	@Override
	public void onDoDeleteFriendMsg(List<String> list) {
	}

	@Override
	public void onReceivedDeleteFriend(String personId) {
	}

}
