package com.renlelia.qixin.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Thin wrappers over Activity.startActivity. Callers must pass a non-null activity.
 */
public class ActivityNavigator {

	/**
	 * 关闭当前Activity
	 * @param from
	 */
	public static void closeActivity(Activity from) {
		from.finish();
	}

	/**
	 * 启动一个Activity并关闭当前activity
	 * @param from 开始activity
	 * @param to 最终activity
	 */
	public static void startActivityAndClose(Activity from, Class<?> to) {
		startActivity(from, to);
		// finish() comes after startActivity, so the launch is issued while this activity is still
		// running.
		from.finish();
	}

	/**
	 * 启动一个Activity,并且关闭当前Activity
	 * @param from
	 * @param to
	 */
	public static void startActivityAndClose(Activity from, Intent to) {
		startActivity(from, to);
		from.finish();
	}

	/**
	 * 启动一个Activity
	 * @param from
	 * @param to
	 */
	public static void startActivity(Activity from, Class<?> to) {
		Intent intent = new Intent();
		// Builds an explicit intent for the given class, with no extras or flags.
		intent.setClass(from, to);
		startActivity(from, intent);
	}

	/**
	 * 启动一个Activity
	 * @param from
	 * @param to
	 */
	public static void startActivity(Activity from, Intent to) {
		from.startActivity(to);
	}

	/**
	 * 启动一个Activity
	 * @param from
	 * @param to
	 */
	public static void startActivityForResult(Activity from, Class<?> to, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(from, to);
		// The result arrives in from's onActivityResult with this requestCode.
		from.startActivityForResult(intent, requestCode);
	}

}
