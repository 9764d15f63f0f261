package com.renlelia.qixin.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.renlelia.qixin.utils.ChatHelper;

/**
 * Trims input that goes over maxLength, measured with ChatHelper.getCharWidth, and updates the
 * counter.
 */
class EditSignatureActivity$1 implements TextWatcher {

	 EditSignatureActivity$1(EditSignatureActivity activity){
		 this.activity = activity;
	 }
	final EditSignatureActivity activity;
	private int selectionStart;
	private int selectionEnd;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = activity.textEdit.getSelectionStart();
		selectionEnd = activity.textEdit.getSelectionEnd();
		int sum = ChatHelper.getCharWidth(s.toString());
		if (sum > activity.maxLength) {
			// Clamped so delete never gets a negative start when the caret is at 0.
			if(selectionStart < 1){
				selectionStart = 1;
			}
			if(selectionEnd < selectionStart){
				selectionEnd = selectionStart;
			}
			// Removes the character before the caret, usually the one just typed. For example,
			// with a limit of 64 and the caret at 10, this deletes [9,10).
			s.delete(selectionStart - 1, selectionEnd);
			// The delete calls this watcher again, which already set selectionStart to the caret
			// after the delete.
			int tempSelection = selectionStart;
			// Editing s and calling setText both call this watcher again, so trimming repeats
			// while the text is still over the limit.
			activity.textEdit.setText(s);
			activity.textEdit.setSelection(tempSelection);
			sum = ChatHelper.getCharWidth(s.toString());
		}
		// Shows the count as e.g. "12/64".
		activity.countText.setText(sum + "/" + activity.maxLength);
	}
}
