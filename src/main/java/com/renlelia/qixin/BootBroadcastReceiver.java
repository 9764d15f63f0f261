/*
 * Accepts any broadcast delivered to it and takes no action, since onReceive has an empty body.
 */
package com.renlelia.qixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
