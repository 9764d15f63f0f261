/*
 * Shows a swipeable preview of the image paths passed in the "pics" extra and lets the user toggle
 * the original-image flag before sending. Pressing send returns the same paths and the checkbox
 * state with result code 123, which the caller must match.
 */
package com.renlelia.qixin.multiImageSelect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlelia.qixin.JeBaseActivty;
import com.renlelia.xyjt.R;

import java.util.ArrayList;

/**
 * 预览
 *
 */
public class PreviewPicturesActivity extends JeBaseActivty {
    ViewPager viewPager;

    PreviewPagerAdapter pagerAdapter;
    CheckBox originalCheckBox;
    private TextView sendButton;
    private TextView sizeText;
    private boolean isOriginal;
    /**
     * Replaced in onCreate by the intent's list; PreviewPagerAdapter reads this field directly.
     */
    ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pictures);
        viewPager = (ViewPager) findViewById(R.id.pager);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sizeText = (TextView) findViewById(R.id.pic_size);
        originalCheckBox = (CheckBox) findViewById(R.id.original_btn);
        // paths.size() below is called on this value, so callers must always pass the "pics"
        // extra.
        paths = getIntent().getStringArrayListExtra("pics");
        isOriginal = getIntent().getBooleanExtra("isOriginal",false);
        // With an empty list, no adapter is attached and the pager stays blank.
        if (paths.size()!=0){
            pagerAdapter = new PreviewPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
        }
        originalCheckBox.setChecked(isOriginal);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("pics",paths);
                intent.putExtra("is_original",originalCheckBox.isChecked());
                // Uses the custom code 123 rather than RESULT_OK.
                setResult(123,intent);
                finish();
            }
        });
    }
}
