package com.renlelia.qixin.ui.chat;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning false leaves the touch unconsumed, so the view handles it as usual.
 */
class ChatRoomCheckAllActivity$1 implements View.OnTouchListener {

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		return false;
	}
}
