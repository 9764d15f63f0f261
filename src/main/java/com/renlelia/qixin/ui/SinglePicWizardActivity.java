/*
 * Shows one guide image scaled to the screen width; tapping its button area records that the guide
 * was seen and opens either server setup or direct login. onCreate runs setupContent, which sizes
 * the image, before initData, which wires the button, and the back key sends the user to the home
 * screen.
 */
package com.renlelia.qixin.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.account.AccountServerActivity;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

public class SinglePicWizardActivity extends JeActivity {
    private LinearLayout btnLayout;
    private ImageView wizardImage;
    private String tag = SinglePicWizardActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pic_wizard);
        setupContent();
        initData();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setupContent() {
        btnLayout = (LinearLayout)findView(R.id.btn_layout);
        wizardImage = (ImageView)findView(R.id.wizard_img);

        wizardImage.setImageResource(R.drawable.guide);
        BitmapFactory.Options option = BitmapUtil.getResourceDimension(getResources(), R.drawable.guide);
        // The decoded sizes are overwritten with the drawable's intrinsic size, so the scale below
        // is computed from the size the ImageView actually draws.
        option.outWidth = wizardImage.getDrawable().getIntrinsicWidth();
        option.outHeight = wizardImage.getDrawable().getIntrinsicHeight();
        fitImageToScreen(wizardImage,option);
    }

    private void fitImageToScreen(ImageView image, BitmapFactory.Options option) {
        int width = option.outWidth;
        int height = option.outHeight;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewWidth = dm.widthPixels;
        int viewHeigh = dm.heightPixels;
        // The same factor is used on both axes, so the aspect ratio is kept and the height may run
        // past or short of the screen; a 720 px wide, 1280 px tall image on a 1080 px screen gets
        // 1.5 and becomes 1920 px tall.
        float scale = (float) viewWidth / width;

        // postScale multiplies onto the view's current matrix, and the MATRIX scale type is needed
        // for the ImageView to use it at all.
        Matrix matrix = new Matrix(image.getImageMatrix());
        matrix.postScale(scale,scale);
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setImageMatrix(matrix);

    }

    @Override
    protected void initData() {
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击跳转到服务器配置或登录页面
                Class<?> cls = null;
                if (JeApplication.serverAddr.getEimHttpsIP(SinglePicWizardActivity.this).equalsIgnoreCase("0.0.0.0") && JeApplication.serverAddr.mXmppLoginIP.equalsIgnoreCase("0.0.0.0")) {
                    cls = AccountServerActivity.class;//进入服务器配置界面
                } else {
                    cls = AccountDirectLoginActivity.class;//直接登录
                }
                // The flag is saved before navigating, so the guide stays marked as seen even
                // though this activity is not finished here.
                ConfigUtils.setWizardShown(SinglePicWizardActivity.this, true);//第一次打开后不再显示引导页
                ActivityNavigator.startActivity(SinglePicWizardActivity.this, cls);
            }
        });

    }

    @Override
    protected void loadData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back starts the home screen in a new task and returns true, so this activity is moved
        // behind rather than closed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
