package com.renlelia.qixin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.xyjt.R;

/**
 * Edits a text against a display-length limit. It always returns RESULT_OK with the current text,
 * from both the back key and the back tab.
 */
public class EditSignatureActivity extends JeActivity implements View.OnClickListener {

    private static final String TAG = EditSignatureActivity.class.getSimpleName();
    TextView countText;
    EditText textEdit;
    int maxLength = 0;

    private String title = "";
    private String content = "";
    private String hitContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);
        // Extras are read before loadData and setupContent, which use them. A missing "maxlength"
        // gives a limit of 0.
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        hitContent = getIntent().getStringExtra("hitContent");
        maxLength = getIntent().getIntExtra("maxlength", 0);

        // This activity calls these setup steps itself, in this order, after the extras are set.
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
        textEdit.addTextChangedListener(new EditSignatureActivity$1(this));
        textEdit.setHint(hitContent);
        textEdit.setText(content);
        // Requires a non-null "content" extra, since its length places the caret at the end.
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
        // Also hides the keyboard here, so the keyboard is hidden on every exit, not just via
        // saveAndFinish.
        hideKeyboard();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves instead of cancelling; returning true stops the default finish without a
        // result.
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
}
