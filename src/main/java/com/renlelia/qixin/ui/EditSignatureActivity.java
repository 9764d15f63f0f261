/*
 * Single-text editor whose title, initial text, hint and width limit arrive as the intent extras
 * title, content, hitContent and maxlength. Both the back key and the action-bar back button
 * return the current text as the content extra with RESULT_OK, so neither of them acts as a
 * cancel. LengthLimitWatcher trims input that is wider than maxLength by ChatHelper.getCharWidth
 * and keeps the count label up to date.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

public class EditSignatureActivity extends JeActivity implements View.OnClickListener {

    private static final String TAG = EditSignatureActivity.class.getSimpleName();
    TextView countText;
    EditText textEdit;
    /**
     * Width limit taken from the maxlength extra; it defaults to 0 when the extra is absent.
     */
    int maxLength = 0;

    private String title = "";
    private String content = "";
    private String hitContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        hitContent = getIntent().getStringExtra("hitContent");
        maxLength = getIntent().getIntExtra("maxlength", 0);

        // Called directly here in this order; setupContent relies on the extras read above.
        loadData();
        setupContent();
        initData();

    }


    @Override
    protected void loadData() {
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout6, null);
        TextView tempTitle = (TextView) view.findViewById(R.id.titleText);
        tempTitle.setText(title);
        view.findViewById(R.id.tab_back).setOnClickListener(this);
        // The right-hand action is hidden, because the text is returned when the screen is left.
        view.findViewById(R.id.tab_more).setVisibility(View.INVISIBLE);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        enforceCustomViewMatchActionbar(view);
    }


    @Override
    protected void setupContent() {
        countText = (TextView) findView(R.id.text_count);
        textEdit = (EditText) findView(R.id.text_edit);
        // The watcher is added before setText, so the initial text is measured and the counter is
        // filled at once.
        textEdit.addTextChangedListener(new LengthLimitWatcher(this));
        textEdit.setHint(hitContent);
        textEdit.setText(content);
        // Expects a non-null content extra, since its length places the caret at the end.
        textEdit.setSelection(content.length());

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {

    }

    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard even when the screen closes without going through saveAndFinish.
        hideKeyboard();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through saveAndFinish, so the text is returned
        // instead of discarded.
        if (event.KEYCODE_BACK == keyCode) {
            saveAndFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                saveAndFinish();
                break;

            default:
                break;
        }

    }

    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("content", textEdit.getText().toString());
        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Trims input that goes over maxLength, measured with ChatHelper.getCharWidth, and updates the
     * counter.
     */
    static class LengthLimitWatcher implements TextWatcher {

         LengthLimitWatcher(EditSignatureActivity activity){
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
            // Each over-limit pass deletes the character before the caret plus any selection; the
            // delete re-enters this method, so passes repeat one character at a time until the
            // width fits. With maxLength 64, a width of 65 and the caret at 10 with no selection,
            // the range 9 to 10 is removed.
            selectionStart = activity.textEdit.getSelectionStart();
            selectionEnd = activity.textEdit.getSelectionEnd();
            int sum = ChatHelper.getCharWidth(s.toString());
            if (sum > activity.maxLength) {
                // Clamp so that a caret at 0 deletes the first character instead of using a
                // negative start.
                if(selectionStart < 1){
                    selectionStart = 1;
                }
                if(selectionEnd < selectionStart){
                    selectionEnd = selectionStart;
                }
                s.delete(selectionStart - 1, selectionEnd);
                // The delete calls this watcher again, which already set selectionStart to the caret
                // after the delete.
                int tempSelection = selectionStart;
                activity.textEdit.setText(s);
                activity.textEdit.setSelection(tempSelection);
                sum = ChatHelper.getCharWidth(s.toString());
            }
            // The counter shows width over limit, for example 12/64.
            activity.countText.setText(sum + "/" + activity.maxLength);
        }
    }
}
