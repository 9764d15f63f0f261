/*
 * Fills a list in PersonalVcardActivity with one row per phone number, each row offering a text
 * message popup and several ways to call. The popup opens from both the number text and the
 * message button; the phone button calls PhoneUtils.makeCall, the soft phone button starts
 * InCallActivity, and the call area does one or the other depending on whether the voice gateway
 * preference is on. In-app calls carry the activity's name and jid and first ask the core
 * service's SIP phone manager whether a call is in progress.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.ui.widget.ActionClickListener;
import com.renlelia.qixin.ui.widget.ActionItem;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.QuickActionMenu;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

class VcardContactAdapter extends BaseAdapter {

	/**
	 * Read by getCount and getView, and again by the call area listeners at click time through the
	 * row index stored in the layout tag.
	 */
	List<String> phoneNumbers;
	final PersonalVcardActivity activity;

	public VcardContactAdapter(PersonalVcardActivity activity, List phoneNumbers) {
		this.activity = activity;
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public int getCount() {
		return phoneNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row's
		// listeners capture that row's own phoneNumber.
		View returnView = activity.getLayoutInflater().inflate(
				R.layout.vcard_contact_item, null);
		final String phoneNumber = phoneNumbers.get(position);
		TextView tip = (TextView) returnView.findViewById(R.id.phone_tip);
		TextView phone = (TextView) returnView.findViewById(R.id.phone_number);
		ImageView phoneCallBtn = (ImageView) returnView
				.findViewById(R.id.phone_call_btn);
		ImageView softphoneCallBtn = (ImageView) returnView
				.findViewById(R.id.softphone_call_btn);
		ImageView msgBtn = (ImageView) returnView
				.findViewById(R.id.phone_msg_btn);
		LinearLayout layout = (LinearLayout) returnView
				.findViewById(R.id.call_layout);
		// The row index is boxed into the tag so listener2 and listener3 can cast it back to
		// Integer and fetch the number from phoneNumbers.
		layout.setTag(Integer.valueOf(position));
		phone.setText(phoneNumber);
		// Each click builds a new action item and popup and stores them on the activity, replacing
		// the previous ones.
		View.OnClickListener smsListener = new View.OnClickListener() {
			public void onClick(View view) {
				activity.smsItem = new ActionItem(1,
						activity.getResources().getString(R.string.gsm_msg),
						activity.getResources().getDrawable(
								R.drawable.list_not_select));
				activity.smsPopup = new QuickActionMenu(activity, 0);
				activity.smsPopup.setAnimStyle(4);
				activity.smsPopup.addActionItem(activity.smsItem);

				activity.smsPopup
						.setOnActionClickListener(new ActionClickListener() {

							@Override
							@SuppressLint("NewApi")
							public void onActionSelected(
									QuickActionMenu quickAction, int pos,
									int actionId) {
								// Id 1 is the id given to the only action item added above.
								if (actionId == 1) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_SENDTO);
									if (phoneNumber != null) {
										// The length test uses the trimmed number: a 13-character
										// entry goes through PhoneUtils.stripCountryPrefix, while
										// an 11-character one is put in the smsto: URI as stored.
										if (phoneNumber.trim().length() > 11) {
											intent.setData(Uri.parse("smsto:"
													+ PhoneUtils
															.stripCountryPrefix(phoneNumber)));
										} else {
											intent.setData(
													Uri.parse("smsto:"
															+ phoneNumber));
										}
										// With no app to handle the SENDTO intent, the exception
										// is printed and nothing else happens.
										try {
											activity.startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							}

						});
				// The popup is anchored to whichever view was clicked, the number text or the
				// message button.
				activity.smsPopup.setAnchorView(view);
				activity.smsPopup.showAt(view);
			}
		};

		phone.setOnClickListener(smsListener);
		// Long clicks on the number are handled by the activity itself, which acts as the
		// OnLongClickListener.
		phone.setOnLongClickListener(activity);

		String myself = null;
		try {
			myself = StringUtils.parseBareAddress(activity.coreService
					.getXmppConnection().getXmppUser());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Read for every row built; when off, the soft phone button is hidden and the call area
		// takes listener3's PhoneUtils.makeCall path.
		boolean isOpenVoiceGateway = PreferenceStore
				.isVoiceGatewayEnabled(activity);
		if (isOpenVoiceGateway) {
			softphoneCallBtn.setVisibility(View.VISIBLE);
		} else {
			softphoneCallBtn.setVisibility(View.GONE);
		}

		// The listeners below are attached at the end: listener1 to the phone call button,
		// listener5 to the soft phone button, and listener2 (voice gateway on) or listener3 (off) to
		// the call area, whose tag is the row index they read. listener4 and listener7 are not
		// attached to any view.
		View.OnClickListener listener1 = new View.OnClickListener() {
			public void onClick(View view) {
				// An empty or null number only shows a toast; otherwise the same over-11-character
				// rule as the SMS path decides whether the country prefix is stripped before
				// PhoneUtils.makeCall.
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (phoneNumber.trim().length() > 11) {
						String number = PhoneUtils
								.stripCountryPrefix(phoneNumber);
						PhoneUtils.makeCall(activity, number);
					} else {
						PhoneUtils.makeCall(activity, phoneNumber);
					}
				} else {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.no_phone_number),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};

		View.OnClickListener listener2 = new View.OnClickListener() {
			public void onClick(View view) {
				// The number is read from phoneNumbers at click time, using the index in the
				// clicked call area's tag, rather than from the captured phoneNumber.
				String number = phoneNumbers.get((Integer) view.getTag());

				if (TextUtils.isEmpty(number)) {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.no_phone_number),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// A call already in progress, or the conference flag, makes the click do nothing;
				// if the service check throws, the call goes ahead.
				try {
					if (activity.coreService.getSipPhoneManager().isCalling()) {
						return;
					}
					if (ConferenceManager.isBackFromConf) {
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// replaceAll takes a regex, but a space and a hyphen match literally, so "138-0000
				// 0000" becomes "13800000000".
				number = number.replaceAll(" ", "");
				number = number.replaceAll("-", "");

				// The 24-character limit applies after separators are removed, so a 26-character
				// entry holding two hyphens still passes.
				if (number.length() > 24) {
					Toast toast = CustomToast.makeCustomTextRes(
							activity,
							R.string.number_exceed_length,
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// always_add_callprefix is set true on each InCallActivity intent built here,
				// along with the contact's name and jid.
				Intent intent = new Intent(activity, InCallActivity.class);
				intent.setAction("make_call_action");
				intent.putExtra("makecall", number);
				intent.putExtra("always_add_callprefix", true);
				intent.putExtra("name", activity.name);
				intent.putExtra("participant", activity.jid);
				activity.startActivity(intent);
			}
		};

		View.OnClickListener listener3 = new View.OnClickListener() {
			public void onClick(View view) {
				String number = phoneNumbers.get((Integer) view.getTag());

				if (TextUtils.isEmpty(number)) {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.no_phone_number),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// Only spaces and hyphens are removed before PhoneUtils.makeCall; no SIP state or
				// length check applies on this path.
				number = number.replace(" ", "");
				number = number.replace("-", "");
				PhoneUtils.makeCall(activity, number);
			}
		};

		View.OnClickListener listener4 = new View.OnClickListener() {
			public void onClick(View view) {
				if (TextUtils.isEmpty(phoneNumber)) {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.no_phone_number),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				try {
					if (activity.coreService.getSipPhoneManager().isCalling()) {
						return;
					}
					if (ConferenceManager.isBackFromConf) {
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				String[] phoneStrings = phoneNumber.split("-");
				String number = phoneStrings[phoneStrings.length - 1];
				String sipNumber = PreferenceStore
						.getSipAccount(activity);
				if (PhoneUtils.removeOwnPrefix(
						activity, sipNumber).equals(
						number)) {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.not_support_call_myself),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				number = number.replaceAll(" ", "");
				if (number.length() > 24) {
					Toast toast = CustomToast.makeCustomTextRes(
							activity,
							R.string.number_exceed_length,
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				Intent intent = new Intent(activity, InCallActivity.class);
				intent.setAction("make_call_action");
				intent.putExtra("makecall", number);
				intent.putExtra("always_add_callprefix", true);
				intent.putExtra("name", activity.name);
				intent.putExtra("participant", activity.jid);
				activity.startActivity(intent);
			}
		};

		View.OnClickListener listener5 = new View.OnClickListener() {
			public void onClick(View view) {
				if (TextUtils.isEmpty(phoneNumber)) {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.no_phone_number),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				// Same guard as listener2: a SIP call in progress or the conference flag stops the
				// call, a failed check does not.
				try {
					if (activity.coreService.getSipPhoneManager().isCalling()) {
						return;
					}
					if (ConferenceManager.isBackFromConf) {
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Unlike the call area path, this one needs a network connection and shows the
				// network dialog without it.
				if (!PhoneUtils.isNetworkConnected(activity)) {
					CommonDialogs.showNetworkDialog(activity);
					return;
				}

				String sipNumber = PreferenceStore
						.getSipAccount(activity);
				// A number equal to the user's own SIP account, after PhoneUtils.removeOwnPrefix,
				// is refused with a toast.
				if (PhoneUtils.removeOwnPrefix(
						activity, sipNumber).equals(
						phoneNumber)) {
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.not_support_call_myself),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				// Only spaces are removed here; hyphens are kept and count toward the 24-character
				// limit.
				String number = phoneNumber.replaceAll(" ", "");
				if (number.length() > 24) {
					Toast toast = CustomToast.makeCustomTextRes(
							activity,
							R.string.number_exceed_length,
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				Intent intent = new Intent(activity, InCallActivity.class);
				intent.setAction("make_call_action");
				intent.putExtra("makecall", number);
				intent.putExtra("always_add_callprefix", true);
				intent.putExtra("name", activity.name);
				intent.putExtra("participant", activity.jid);
				activity.startActivity(intent);
			}
		};

		View.OnClickListener listener7 = new View.OnClickListener() {
			public void onClick(View view) {
				try {
					Log.d(activity.tag, "will send email to "
							+ view.getTag());
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					Uri emailUri = Uri.parse("mailto:" + view.getTag());
					emailIntent.setData(emailUri);
					activity.startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast toast = CustomToast.makeCustomText(activity,
							activity.getResources().getString(
									R.string.cannot_sendmail), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};

		phoneCallBtn.setOnClickListener(listener1);
		softphoneCallBtn.setOnClickListener(listener5);
		msgBtn.setOnClickListener(smsListener);
		layout.setOnClickListener(isOpenVoiceGateway ? listener2 : listener3);
		return returnView;
	}
}
