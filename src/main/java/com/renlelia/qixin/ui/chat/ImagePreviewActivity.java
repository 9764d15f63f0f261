/*
 * Shows one image message full screen: the bid from the intent is looked up in NonTextMessageStore
 * to get the file path, and the screen closes with a toast when there is no bid, no message or no
 * file. Otherwise the image is decoded at a reduced size that suits the display, and a tap on it
 * finishes the activity. startWith is the way in that sets the bid extra.
 */
package com.renlelia.qixin.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

/**
 * Full-screen view of one image message, looked up by its bid. A tap closes it.
 */
public class ImagePreviewActivity extends JeActivity {
    static final String EXTRA_BID = "bid";

    private ImageView imageView;
    private String filePath;

    /** Opens the preview of the image message bid from the chat screen. */
    public static void startWith(Activity activity, String bid) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_BID, bid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // loadData must run before the check below because it sets filePath, and it leaves
        // filePath null when the bid or the message is missing.
        loadData();
        if (filePath == null || !new File(filePath).exists()) {
            CustomToast.makeCustomTextRes(this, R.string.image_not_exists, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Reached only after the check, so decodeForScreen never gets a null or missing path.
        setupContent();
        initData();
    }

    @Override
    protected void loadData() {
        String bid = getIntent().getStringExtra(EXTRA_BID);
        if (bid == null) {
            return;
        }
        NonTextMessage message = NonTextMessageStore.getInstance(this).getByNid(bid);
        if (message != null) {
            filePath = message.getFilepath();
        }
    }

    @Override
    protected void setupContent() {
        imageView = findView(R.id.image_preview);
        imageView.setImageBitmap(decodeForScreen(filePath));
    }

    @Override
    protected void initData() {
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_preview) {
            finish();
        }
    }

    /**
     * Decodes the file scaled down by powers of two until it fits the screen, so large photos do
     * not run out of memory.
     */
    private Bitmap decodeForScreen(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass: decodeFile returns no bitmap but fills outWidth and outHeight
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int sample = 1;
        // Doubles the sample while the next halving would still leave the width or the height at
        // least as large as the screen. For a 4000x3000 photo on a 1080x1920 screen: 2000 >= 1080,
        // so sample becomes 2; then 1000 < 1080 and 750 < 1920, so it stops and the bitmap decodes
        // at 2000x1500.
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                || options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
