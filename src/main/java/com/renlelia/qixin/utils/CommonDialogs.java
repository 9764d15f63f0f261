/*
 * Builds and shows the app's light-themed dialogs: plain tips, call confirmations, edit and tip
 * prompts, progress spinners, upgrade offers, network-settings prompts and a call-minutes summary.
 * Most methods configure a MaterialDialog builder and wrap button callbacks so that an optional
 * caller-supplied View.OnClickListener receives the matching action button. Others start outside
 * work from a button: PhoneUtils.makeCall, the system settings screen, an UpgradeDownloadTask, or
 * ConfigUtils.setSkippedVersion. Spinner dialogs inflate a layout containing progressBar1 and pass
 * it to tintProgressBar to colour it. No state is held between calls apart from the log tag.
 */
package com.renlelia.qixin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.progress.CircularProgressDrawable;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.renlelia.qixin.service.CallTimeLimit;
import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.upgrade.DownloadProgressHandler;
import com.renlelia.qixin.upgrade.UpgradeDownloadTask;
import com.renlelia.xyjt.R;

import java.util.List;

public class CommonDialogs {
	private static final String logTag = CommonDialogs.class.getSimpleName();

	public static void showMessage(Context context, String message) {
		new MaterialDialog.Builder(context).theme(Theme.LIGHT).title(R.string.tip)
				.content(message).positiveText(R.string.ok).show();
	}
	
	public static Dialog showCancelableMessage(Context context, String message, boolean cancelable) {
		return new MaterialDialog.Builder(context).theme(Theme.LIGHT)
				.title(R.string.tip).content(message).cancelable(cancelable)
				.positiveText(R.string.ok).show();
	}
	
	/**
	 * Confirming with the positive button dials phoneNumber through PhoneUtils.makeCall using the
	 * given context; cancelling only closes the dialog.
	 */
	public static Dialog showConfirmDialog(final Context context, String message,
			final String phoneNumber) {
		return new MaterialDialog.Builder(context).theme(Theme.LIGHT)
				.title(R.string.tip).content(message)
				.positiveText(R.string.make_call).negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						PhoneUtils.makeCall(context, phoneNumber);
					}
				}).show();
	}

	/**
	 * Like showConfirmDialog, but the cancel button also finishes the activity and plays the alpha
	 * fade transition, so the caller's screen closes when the user declines to call.
	 */
	public static Dialog showActivityConfirmDialog(final Activity activity,
			String message, final String phoneNumber) {
		return new MaterialDialog.Builder(activity).theme(Theme.LIGHT)
				.title(R.string.tip).content(message)
				.positiveText(R.string.make_call).negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						PhoneUtils.makeCall(activity, phoneNumber);
					}
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onPositive(dialog);
						activity.finish();
						activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				}).show();
	}
	
	/**
	 * The positive button forwards its own action button view to listener when one is given. The
	 * negative button clears text, so text must not be null even though listener may be.
	 */
	public static Dialog showEditDialog(Context context, String message,
			final android.view.View.OnClickListener listener, final EditText text) {
		return new MaterialDialog.Builder(context).theme(Theme.LIGHT)
				.title(R.string.tip).content(message)
				.positiveText(R.string.str_buttonback)
				.negativeText(R.string.continue_addfriend)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						if (listener != null) {
							listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
						}
					}
					
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						text.setText("");
					}
				}).show();
	}
	
	/**
	 * A plain Dialog built from dialog_done with an empty title. A non-null listener replaces the
	 * default click handler, so the button then no longer dismisses the dialog unless the listener
	 * does so itself.
	 */
	@Deprecated
	public static Dialog showLegacyDialog(Context context, String message,
			android.view.View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.commonDialog);
        dialog.setContentView(R.layout.dialog_done);
        ((TextView) dialog.findViewById(R.id.title)).setText(null);
        ((TextView) dialog.findViewById(R.id.tip)).setText(message);
        Button btn = (Button) dialog.findViewById(R.id.btn_yes);
        if (listener == null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            btn.setOnClickListener(listener);
        }
        dialog.show();
        return dialog;
    }

	/**
	 * The positive button opens the system Settings screen through an ACTION_SETTINGS intent
	 * started from context.
	 */
	public static void showNetworkDialog(final Context context) {
		new MaterialDialog.Builder(context).theme(Theme.LIGHT)
				.title(R.string.tip).content(R.string.network_waring)
				.positiveText(R.string.set).negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						context.startActivity(intent);
					}
				}).build().show();
	}
	
	/**
	 * Asks before calling num; only "yes" places the call, and "no" just closes the dialog.
	 */
	public static void showCostDialog(final Context context, final String num) {
		new MaterialDialog.Builder(context).theme(Theme.LIGHT)
				.title(R.string.tip)
				.content(R.string.phone_will_cost)
				.positiveText(R.string.yes)
				.negativeText(R.string.no)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						PhoneUtils.makeCall(context, num);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}
				}).build().show();
	}
	
	/**
	 * ensureText labels the positive button; listener, if any, receives that button's view after
	 * the default positive handling.
	 */
	public static Dialog showPositiveDialog(Context context,
			String ensureText, String message,
			final android.view.View.OnClickListener listener) {
		MaterialDialog dialog = new MaterialDialog.Builder(context)
		.theme(Theme.LIGHT)
		.title(R.string.tip)
		.content(message)
		.positiveText(ensureText)
		.negativeText(R.string.cancel)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (listener != null) {
					listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
				}
			}
		}).build();
		dialog.show();
		return dialog;
	}
	
	/**
	 * The spinner dialog cannot be cancelled, so the caller must keep the returned dialog and
	 * dismiss it. progressText2 fills the layout's tip text. The dialog is built, tinted, then
	 * shown.
	 */
	public static MaterialDialog showProgressDialog(Context context, String progressText1, String progressText2) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_doing, null);
		((TextView)view.findViewById(R.id.tip)).setText(progressText2);
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT).customView(view, false).cancelable(false).build();
		tintProgressBar(dialog);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * The dialog's custom view must contain progressBar1, or pb is null and the call fails. The
	 * colour falls back in steps: the material blue resource, then the app's colorAccent
	 * attribute, then on Lollipop and later the platform colorAccent, each earlier value serving
	 * as the default for the next lookup.
	 */
	public static void tintProgressBar(MaterialDialog dialog) {
        final Context context = dialog.getContext();
        ProgressBar pb = (ProgressBar) dialog.getCustomView()
        		.findViewById(R.id.progressBar1);
        int defaultTitleColor = context.getResources().getColor(R.color.md_material_blue_600);
        int color = DialogUtils.resolveColor(context, R.attr.colorAccent, defaultTitleColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            color = DialogUtils.resolveColor(context, android.R.attr.colorAccent, color);
        }
        pb.setIndeterminateDrawable(new CircularProgressDrawable(color,
                context.getResources().getDimension(R.dimen.circular_progress_border)));
    }

	/**
	 * Not cancellable, so the user must pick a button. The positive button downloads the new
	 * version; the negative button either records it as skipped or hands off to listener.
	 */
	public static Dialog showUpgradeDialog(final Context context, 
			final Version version, final android.view.View.OnClickListener listener) {
		int negativeText = R.string.cancel;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_newversion, null);
		((TextView) view.findViewById(R.id.title)).setText(context.getString(R.string.new_version_found));
		((TextView) view.findViewById(R.id.version_text)).setText(version.getVersionStr());
		((TextView) view.findViewById(R.id.version_text)).setTextColor(context.getResources().getColor(R.color.main_red_color));
		// Compares getUpdateType() to "force", so a null update type throws. A forced update shows
		// force_tips and keeps "cancel" as the negative label. Any other type offers "update next
		// time" instead.
		if (version.getUpdateType().equals("force")) {
			((TextView) view.findViewById(R.id.force_tips)).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.btn_no)).setText(
					context.getResources().getString(R.string.cancel));
		}
		else {
			negativeText = R.string.update_next_time;
		}
		
		List<String> list = version.getUpdateItems();
		// Each update item is followed by a newline, so ["a", "b"] becomes "a\nb\n". An empty list
		// shows the no_version_log text instead.
		String log = "";
		if (list.isEmpty()) {
			log = context.getResources().getString(R.string.no_version_log);
		} else {
			for (String item : list) {
				log += item + "\n";
			}
		}
		((TextView) view.findViewById(R.id.tip)).setText(log);
		Log.d(logTag, "update log is : \n" + log);
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT).title(R.string.new_version_found)
				.customView(view, false).positiveText(R.string.update_right_now)
				.negativeText(negativeText).positiveColorRes(R.color.colorAccent)
				.negativeColorRes(R.color.colorAccent).cancelable(false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// Without mounted external storage the download is not started. The
						// progress layout is inflated into the activity's progress_dialog_body
						// view, which requires context to be an Activity. Its close button is
						// hidden and it shows the no-sdcard message.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					        View view = LayoutInflater.from(context).inflate(R.layout.upgrade_progress_dialog,
					                     (ViewGroup) ((Activity)context).findViewById(R.id.progress_dialog_body));
					        view.findViewById(R.id.progress_dialog_btn_close).setVisibility(View.GONE);
					        ((TextView)(view.findViewById(R.id.progress_dialog_text))).setText(
					        		context.getResources().getString(R.string.sdcard_noexist));
					        return;
					    } else {
					         // With storage mounted, starts an UpgradeDownloadTask for the
					         // version's URL and name, with a DownloadProgressHandler for progress
					         // updates.
					         String downloadUrl = version.getDownloadUrl();
					         String versionName = version.getVersionStr();
					         new UpgradeDownloadTask(context, 
								 new DownloadProgressHandler(context), downloadUrl , versionName)
						 		 .execute(null, null, null);
					     }
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						// With no listener, declining stores this version string through
						// ConfigUtils.setSkippedVersion. With a listener, only the listener is
						// called and nothing is stored.
						if (listener == null) {
							ConfigUtils.setSkippedVersion(context, version.getVersionStr());
						} else {
							View view = dialog.getActionButton(DialogAction.NEGATIVE);
							listener.onClick(view);
						}
					}
				}).build();
		// An Activity that is already finishing never gets the dialog shown, but the built dialog
		// is still returned.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			} 
		} else {
			dialog.show();
		}
		return dialog;
	}
	
	public static void showNoUpgradeDialog(Context context) {
		new MaterialDialog.Builder(context)
		.theme(Theme.LIGHT)
		.title(R.string.software_upgrade)
		.content(R.string.no_need_upgrade)
		.positiveText(R.string.ok)
		.show();
	}
	
	/**
	 * Shows a single OK button whose click is forwarded to listener. autoDismiss(false) is set on
	 * the builder only when a listener exists.
	 */
	public static Dialog showOptionalDialog(Context context, String message, boolean cancelable,
			final android.view.View.OnClickListener listener) {
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(R.string.tip).content(message)
				.cancelable(cancelable).positiveText(R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						if (listener != null) {
							listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
						}
					}
				}).show();
		if (listener != null) {
			dialog.getBuilder().autoDismiss(false);
		}
		return dialog;
	}
	
	/**
	 * Same flow as showOptionalDialog, except the dialog keeps the default cancelable setting.
	 */
	public static Dialog showTipDialog(Context context, String message,
			final android.view.View.OnClickListener listener) {
		MaterialDialog dialog = new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(R.string.tip)
				.content(message)
				.positiveText(R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						if (listener != null) {
							listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
						}
					}
				}).show();
		if (listener != null) {
			dialog.getBuilder().autoDismiss(false);
		}
		return dialog;
	}
	
	/**
	 * Builds but does not show the dialog, so the caller must call show() on the result. Each
	 * button forwards its own action button view to its listener when that listener is non-null.
	 */
	public static Dialog showCustomDialog(Context context, String title, String message, 
			String negtive, String positive, 
			final android.view.View.OnClickListener negtiveListener,
			final android.view.View.OnClickListener positiveListener) {
		return new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(title)
				.content(message)
				.positiveText(positive)
				.negativeText(negtive)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						if (positiveListener != null) {
							positiveListener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
						}
					}
					
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						if (negtiveListener != null) {
							negtiveListener.onClick(dialog.getActionButton(DialogAction.NEGATIVE));
						}
					}
				}).build();
	}
	
	public static Dialog showDestroyTeamDialog(Context context, final android.view.View.OnClickListener listener) {
		MaterialDialog dialog =  new MaterialDialog.Builder(context)
				.theme(Theme.LIGHT)
				.title(R.string.tip)
				.content(R.string.str_tips_destroy_team_err)
				.positiveText(R.string.str_btn_iknow)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						if (listener != null) {
							listener.onClick(dialog.getActionButton(DialogAction.POSITIVE));
						}
					}
				}).show();
		if (listener != null) {
			dialog.getBuilder().autoDismiss(false);
		}
		return dialog;
	}

	/**
	 * A ContextMenuDialog with one entry. Choosing position 0 opens the system Settings screen;
	 * other positions do nothing.
	 */
	public static Dialog showNetworkMenu(final Context context) {
		String [] array = new String [] { context.getString(R.string.setting_networking) };
		final Dialog dialog = new ContextMenuDialog(context,
				 context.getString(R.string.network_unavailable),
				 array, 1);
		((ContextMenuDialog) dialog).setListener(new PairListener() {
			@Override
			public void onPairChanged(int position, int result) {
				switch (position) {
				case 0:
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				}
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Fills the local, national and international rows from r. A null r leaves the layout's
	 * default texts.
	 */
	public static Dialog showAvailableMinuteDialog(Context context, CallTimeLimit r) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_available_minute, null);
		CharSequence minutes = "";
		if (null != r) {
			Log.e(logTag, r.toString());
        	// Each row follows the same rule. An enabled row with a positive count shows e.g. 30
        	// plus the minute string. An enabled row with zero or a negative count shows that
        	// number in red through Html.fromHtml, then the minute string. A disabled row shows
        	// acquire_error.
        	if (r.isLocalCallEnable()) {
        		if (r.getLocalCallMin() > 0) {
        			minutes = r.getLocalCallMin() + 
        					context.getResources().getString(R.string.minute);
        		} else {
        			minutes = TextUtils.concat(Html.fromHtml("<font color='#E00000'>" + r.getLocalCallMin() + "</font>"),
        					context.getResources().getString(R.string.minute));
        		}
        	} else {
        		minutes = context.getResources().getString(R.string.acquire_error);
        	}
        	((TextView)view.findViewById(R.id.local_call)).setText(minutes);
        	if (r.isNationalCallEnable()) {
        		if (r.getNationalCallMin() > 0) {
        			minutes = r.getNationalCallMin() +
        					context.getResources().getString(R.string.minute);
        		} else {
        			minutes = TextUtils.concat(Html.fromHtml("<font color='#E00000'>" + r.getNationalCallMin() + "</font>"),
        					context.getResources().getString(R.string.minute));
        		}
        	} else {
        		minutes = context.getResources().getString(R.string.acquire_error);
        	}
        	((TextView)view.findViewById(R.id.national_call)).setText(minutes);
        	if (r.isInternationalCallEnable()) {
        		if (r.getInternationalCallMin() > 0) {
        			minutes = r.getInternationalCallMin() +
        					context.getResources().getString(R.string.minute);
        		} else {
        			minutes = TextUtils.concat(Html.fromHtml("<font color='#E00000'>" + r.getInternationalCallMin() + "</font>"),
        					context.getResources().getString(R.string.minute));
        		}
        	} else {
        		minutes = context.getResources().getString(R.string.acquire_error);
        	}
        	((TextView)view.findViewById(R.id.international_call)).setText(minutes);
		}
    	MaterialDialog dialog = new MaterialDialog.Builder(context)
    			.theme(Theme.LIGHT)
    			.title(R.string.available_minute)
    			.customView(view, false)
    			.positiveText(R.string.ok)
       			.build();
    	dialog.show();
    	return dialog;
    }
}
