/*
 * Edit dialog for a room subject or description that checks the text and passes it, with the
 * subject type, to a StringPairListener. The Builder forces the custom layout and the OK/Cancel
 * buttons, and the constructor binds the views and listeners. Callers then set the type, the
 * original subject and the text before calling show. OK and the keyboard's editor action run the
 * same name check. A text watcher trims input past maxLength and, for subject edits, toggles a
 * warning based on the provider's room lookup.
 */
package com.renlelia.qixin.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

public class ModifySubjectDialog extends MaterialDialog {
	private static final String TAG = ModifySubjectDialog.class.getSimpleName();
	TextView warnView;
	ChatRoomProvider dataProvider;
	StringPairListener subjectListener;

	Context context;

	/**
	 * Starts empty rather than null, so the equals checks in the watcher work before
	 * setSubjectType is called.
	 */
	String subjectType = "";
	String originalSubject;
	private String subject;
	/**
	 * The default of 20 matches modify_subject; only setSubjectType changes it.
	 */
	int maxLength = 20;
	private TextView nameTipView;
	EditText subjectEdit;
	public static class Builder extends MaterialDialog.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public MaterialDialog build() {
			// Overrides any layout or buttons the caller set, because initViews looks up ids from
			// this layout.
			customView(R.layout.dialog_modify_room_subject, true )
					.positiveText(R.string.ok)
					.negativeText(R.string.cancel);
			return new ModifySubjectDialog(this);
		}
	}
	protected ModifySubjectDialog(Builder builder) {
		super(builder);
		dataProvider = ChatRoomProvider.getInstance(builder.getContext());
		context = builder.getContext();
		// Runs after super so the custom view already exists for findViewById.
		initViews();
	}

	private void initViews() {
		nameTipView = (TextView) findViewById(R.id.name_tip);
		warnView = (TextView) findViewById(R.id.warn_text);
		subjectEdit = (EditText) findViewById(R.id.room_subject_edit);
		warnView = (TextView) findViewById(R.id.warn_text);
		bindListeners();
	}

	private void bindListeners() {
		getBuilder().callback(new ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				MobclickAgent.onEvent(context, "buttonYes");
				// Any result other than 1, 2 or 3 counts as valid; subjectListener must be set by
				// then or the default branch throws.
				int res = ChatHelper.checkNameLength(subjectEdit.getText().toString().trim(), maxLength, true);
				switch (res) {
					// 为空
					case 1:
						CustomToast.makeCustomTextRes(context, R.string.name_empty, Toast.LENGTH_SHORT).show();
						break;
					// 太长
					case 2:
						CustomToast.makeCustomTextRes(context, R.string.str_team_name_too_long, Toast.LENGTH_SHORT).show();
						break;
					// 包含非法字符
					case 3:
						CustomToast.makeCustomTextRes(context, R.string.str_name_contain_err_char, Toast.LENGTH_SHORT).show();
						break;
					// 校验通过
					default:
						subjectListener.onValues(subjectEdit.getText().toString().trim(), subjectType);
						break;
				}
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				super.onNegative(dialog);
			}
		});

		/* subject编辑框设置 */
		subjectEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The warning applies only to subject edits and only once originalSubject has been
				// set.
				if(subjectType.equals("modify_subject")) {
					if (originalSubject!=null && dataProvider.hasRoomWithSubject(s.toString(), originalSubject, false)) {
						warnView.setVisibility(View.VISIBLE);
					} else {
						warnView.setVisibility(View.GONE);
					}
				} else {
					warnView.setVisibility(View.GONE);
				}
				// Example with maxLength 20: a 21st character typed at the end leaves index and
				// end at 21, index becomes 20, and delete(20, 21) removes the new character.
				int index = subjectEdit.getSelectionStart();
				int end = subjectEdit.getSelectionEnd();

				if (s.length()>maxLength) {
					// A selection start of 0 is treated as the end of the text, so the last
					// character is dropped.
					if(index==0){
						index=s.length();
						end=s.length();
					}
					index-- ;
					s.delete(index, end);
					// setText calls this watcher again, but the text is now within maxLength, so
					// no second trim happens; the cursor is then moved to the end.
					subjectEdit.setText(s);
					subjectEdit.setSelection(s.length());
				}
			}

		});

		subjectEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Same check as OK, but on success this path also dismisses the dialog; returning
				// false leaves the event to the editor's default handling.
				int res = ChatHelper.checkNameLength(subjectEdit.getText().toString().trim(), maxLength, true);
				switch (res) {
					case 1:
						CustomToast.makeCustomTextRes(context, R.string.name_empty, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						CustomToast.makeCustomTextRes(context, R.string.str_team_name_too_long, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						CustomToast.makeCustomTextRes(context, R.string.str_name_contain_err_char, Toast.LENGTH_SHORT).show();
						break;

					default:
						subjectListener.onValues(subjectEdit.getText().toString().trim(), subjectType);
						dismiss();
						break;
				}
				return false;
			}
		});
	}

	public void setNameTipText(String text) {
		nameTipView.setText(text);
	}

	/**
	 * Call setSubjectType first so the watcher trims against the right maxLength.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
		subjectEdit.setText(subject);
		try {
			// If the subject is longer than maxLength, the watcher has already shortened the text,
			// so subject.length() is past its end; this catch absorbs that.
			subjectEdit.setSelection(TextUtils.isEmpty(subject) ? 0 : subject.length());
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void setOriginalSubject(String originalSubject) {
		this.originalSubject = originalSubject;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
		// Any other type leaves maxLength at its current value.
		if(subjectType.equals("modify_subject")) {
			maxLength = 20;
		} else if (subjectType.equals("modify_desc")) {
			maxLength = 100;
		}
	}

	/**
	 * Selects all the text and, whenever the field gains focus, asks the window to keep the soft
	 * keyboard visible.
	 */
	public void selectAllAndFocus() {
		subjectEdit.selectAll();
		subjectEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}

		});
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show so the selection and focus listener apply to the displayed dialog.
		selectAllAndFocus();
	}
	public void setSubjectListener(StringPairListener listener) {
		subjectListener = listener;
	}
}
