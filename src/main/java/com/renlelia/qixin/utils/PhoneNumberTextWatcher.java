/*
 * Keeps an EditText's phone number grouped as 3-4-4 digits while the user types. It removes itself
 * as a listener around each rewrite and then adds itself back, so its own edit does not trigger it
 * again. beforeTextChanged and onTextChanged record where the change happened and whether it was a
 * deletion. afterTextChanged then reformats the text and moves the cursor based on that record.
 */
package com.renlelia.qixin.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号码格式
 */
public class PhoneNumberTextWatcher implements TextWatcher {

	private int changeStart = 0;
	private boolean deleting = false;
	private int cursorOffset = 0;
	private boolean midEdit = false;
	private EditText editText;

	public PhoneNumberTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		changeStart = start;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		deleting = (count == 0);

		if (start + count == s.length()) {
			midEdit = false;
		} else {
			midEdit = true;
			if (!deleting) {
				// Counts the spaces the reformat inserts before the cursor: an insertion that
				// starts in the first three characters and ends after the seventh crosses both
				// gaps, so the cursor moves two extra places.
				if (start <= 3) {
					if (start + count > 7) {
						cursorOffset = 2;
					} else if (start + count > 3) {
						cursorOffset = 1;
					} else {
						cursorOffset = 0;
					}
				} else if (start <= 7) {
					if (start + count <= 7) {
						cursorOffset = 0;
					} else {
						cursorOffset = 1;
					}
				} else {
					cursorOffset = 0;
				}
			}
		}
	}

	@Override
    public void afterTextChanged(Editable s) {
		String beforeStr = s.toString();
		beforeStr = beforeStr.replace(" ", "");

		// Only digit strings that can still become a mobile number get grouped: an optional
		// leading 0, a 130–159 or 170–189 prefix, then up to eight more digits. Anything else,
		// including fewer than three digits, just has its spaces removed.
		if (isValidPhoneFormat(beforeStr)) {
			editText.removeTextChangedListener(this);
			s.replace(0, s.length(), formatPhone(beforeStr));
			editText.addTextChangedListener(this);

			if (midEdit) {
				if (deleting) {
					editText.setSelection(changeStart);
				} else {
					editText.setSelection(editText.getSelectionEnd() + cursorOffset);
				}
			}
		} else {// 去掉空格
			editText.removeTextChangedListener(this);
			s.replace(0, s.length(), beforeStr);
			editText.addTextChangedListener(this);
		}
	}

	private String formatPhone(String phone) {
		StringBuilder phoneBuilder = new StringBuilder();
		if (phone.length() > 7) {
			// For example 13812345678 becomes 138 1234 5678.
			phoneBuilder.append(phone.substring(0, 3)).append(" ")
					.append(phone.substring(3, 7)).append(" ")
					.append(phone.substring(7, phone.length()));
		} else if (phone.length() > 3) {
			phoneBuilder.append(phone.substring(0, 3)).append(" ")
					.append(phone.substring(3, phone.length()));
		} else {
			phoneBuilder.append(phone);
		}

		return phoneBuilder.toString();
	}

	private boolean isValidPhoneFormat(String number) {
		String phoneNumberRegex = "^(0?)((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{0,8}$";
		Pattern p = Pattern.compile(phoneNumberRegex);
		Matcher m = p.matcher(number);
		return m.matches();
	}

}
