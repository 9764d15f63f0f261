/*
 * Static helpers for dialling and for cleaning phone numbers. They strip spaces, hyphens,
 * parentheses and +86 or leading-0 prefixes, and use regexes to tell mobile numbers from landline
 * numbers. A call goes either to the system call screen or to the app's in-call screen.
 * makeCallWithDetails checks the network, the length and the number type before it launches
 * InCallActivity. getContactName and removeOwnPrefix read the local contact store.
 */
package com.renlelia.qixin.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlelia.qixin.providers.LocalContactContract;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneUtils {

	private static final String TAG = PhoneUtils.class.getSimpleName();

	private static String[] tempPair = new String[2];
	private static List<String> pendingNumbers = new ArrayList<String>();

	public static boolean isNetworkConnected(Context context) {
		// getMobileNetworkType is called again for each comparison; only these four results count
		// as connected.
		return NetworkUtils.getMobileNetworkType(context).equals("WIFI")
				|| NetworkUtils.getMobileNetworkType(context).equals("MOBILE_3G")
				|| NetworkUtils.getMobileNetworkType(context).equals("MOBILE_4G")
				|| NetworkUtils.getMobileNetworkType(context).equals("NETWORK_AVAILABLE");
	}

	 public static void makeCall(Context context, String phoneNumber) {
	        if (!TextUtils.isEmpty(phoneNumber)) {
	            try {
	                // ACTION_CALL places the call directly rather than opening the dialler.
	                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
	                context.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                e.printStackTrace();
	                Toast.makeText(context, R.string.cannot_makecall, Toast.LENGTH_SHORT).show();
	            }
	        } else {
	            Toast.makeText(context, context.getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
	        }
	 }
	 
	public static void makeCallWithDetails(Context context, String phoneNumber, String imId, String name) {
		if (!TextUtils.isEmpty(phoneNumber)) {

			if (!isNetworkConnected(context)) {
				// Without a usable data connection the user is offered a regular GSM call in a
				// confirm dialog instead of the in-app call.
				CommonDialogs.showConfirmDialog(context, context.getResources().getString(R.string.change_gsm_call), phoneNumber);
			} else {
				phoneNumber = phoneNumber.replaceAll(" ", "").replace("-", "");

				// The limit applies after spaces and hyphens are removed.
				if (phoneNumber.length() > 24) {
					Toast toast = Toast.makeText(context, R.string.number_exceed_length, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					if (!isMobileNumber(phoneNumber)) {
						phoneNumber = formatLandlineNumber(phoneNumber);
					}

					Intent intent = new Intent(context, InCallActivity.class);
					intent.setAction("make_call_action");
					intent.putExtra("makecall", phoneNumber);
					intent.putExtra("always_add_callprefix", true);
					intent.putExtra("participant", imId);
					intent.putExtra("name", name);
					context.startActivity(intent);
				}
			}
		} else {
			Toast toast = Toast.makeText(context, R.string.no_phone_number, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * 国家码处理
	 */
	public static String stripCountryPrefix(String phoneNumber) {
		// At 12 characters one leading character is dropped, so 013812345678 becomes 13812345678.
		// At 13 characters two are dropped, so 8613812345678 becomes 13812345678. Numbers of other
		// lengths are returned unchanged, and a null number throws.
		if (phoneNumber.length() == 12 && isMobileNumber(phoneNumber.substring(1))) {
			phoneNumber = phoneNumber.substring(1);
		} else if (phoneNumber.length() == 13 && isMobileNumber(phoneNumber.substring(2))) {
			phoneNumber = phoneNumber.substring(2);
		}

		return phoneNumber;
	}

	public static String extractUserPart(String number) {
		// Returns the text between the first ':' or '@' and the next one, so sip:1001@host gives
		// 1001; a string with neither separator throws ArrayIndexOutOfBoundsException.
		return number.split("\\:|@")[1];
	}

	public static String formatLandlineNumber(String number) {
		String landlineNumberRegex = "^(0[0-9]{2,3}(\\-)?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,9})?$";
		// 010-62345678 loses its hyphen and becomes 01062345678. 010-62345678-123 also drops the
		// extension after the last hyphen, giving 01062345678. Numbers that do not match are
		// returned unchanged.
		if (Pattern.compile(landlineNumberRegex).matcher(number).matches()) {
			String landlineNoExtensionRegex = "^(0[0-9]{2,3}(\\-)?)?([2-9][0-9]{6,7})$";
			if (Pattern.compile(landlineNoExtensionRegex).matcher(number).matches()) {
				number = number.replace("-", "");
			} else {
				number = number.substring(0, number.lastIndexOf("-")).replace("-", "");
			}
		}
		return number;
	}

	public static boolean isMobileNumber(String number) {
		// Accepts 11 digits starting 130–159 or 170–189, optionally preceded by a single 0.
		String mobileNumberRegex = "^(0?)((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		return Pattern.compile(mobileNumberRegex).matcher(number).matches();
	}

	public static String normalizeMobileNumber(String number) {
		String phoneNumberRegex = "^((0?)|(\\+86)?)((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		// +8613812345678 and 013812345678 both become 13812345678; any string that is not such a
		// mobile number becomes empty.
		if (Pattern.compile(phoneNumberRegex).matcher(number).matches()) {
			if (Pattern.compile("^(0)\\d{11}$").matcher(number).matches()) {
				number = number.substring(1);
			} else if (Pattern.compile("^(\\+86)\\d{11}$").matcher(number).matches()) {
				number = number.substring(3);
			}
		} else {
			number = "";
		}

		return number;
	}

	public static String normalizePhoneNumber(String originNumber) {
		if (!TextUtils.isEmpty(originNumber)) {
			String pattern1 = "\\(";
			String pattern2 = "\\)";
			String pattern3 = "\\+86";
			boolean isTrunkNumber = true;
			// This check happens before stripping because +86 is removed below. A number that had
			// +86 and is not mobile gets a trunk 0 in its place, so +86 (10) 62345678 becomes
			// 01062345678.
			if (originNumber.contains("+86")) {
				isTrunkNumber = false;
			}

			originNumber = originNumber.replaceAll(" ", "");
			originNumber = originNumber.replaceAll(pattern1, "");
			originNumber = originNumber.replaceAll(pattern2, "");
			originNumber = originNumber.replaceAll(pattern3, "");
			if (!isMobileNumber(originNumber)) {
				if (!isTrunkNumber) {
					originNumber = "0" + originNumber;
				}
			}
		}

		return originNumber;
	}

	/**
	 * 本地通讯录，pager字段是否存在
	 */
	public static String removeOwnPrefix(Context context, String phoneNumber) {
		String tempSipCode = "";

		if (!TextUtils.isEmpty(phoneNumber)) {
			VcardHelper vcardHelper = new VcardHelper(context);
			// The stored SIP code is stripped as a prefix only when VcardHelper.hasPager is true
			// for the number; with code 01, the number 0112345 becomes 12345.
			if (vcardHelper.hasPager(phoneNumber)) {
				tempSipCode = PreferenceStore.getSipCode(context);
				if (!TextUtils.isEmpty(tempSipCode) && phoneNumber.startsWith(tempSipCode)) {
					phoneNumber = phoneNumber.substring(tempSipCode.length());
				}
			}
		}

		return phoneNumber;
	}

	/**
	 * 根据电话号码，从本地联系人查询相应名字
	 */
	public static String getContactName(Context mContext, String phoneNum) {
		Cursor cursor = mContext.getContentResolver().query(LocalContactContract.CONTENT_URI, null, "phonenum =? ", new String[] { phoneNum },
				null);
		String name = "";
		if (cursor == null) {
			return name;
		}
		// Only the first matching row's name is used; no match or a null cursor gives an empty
		// string.
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null) {
			cursor.close();
		}

		return name;
	}

}
