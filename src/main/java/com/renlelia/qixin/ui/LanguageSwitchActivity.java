package com.renlelia.qixin.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.ui.fragment.LanguageSwitchListFragment;
import com.renlelia.qixin.ui.fragment.LocaleChangeListener;
import com.renlelia.qixin.ui.widget.toolbar.GzbExtToolBar;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.qixin.utils.locale.LocaleSwitcher;
import com.renlelia.xyjt.R;

import java.util.Locale;

/**
 * Language picker. The list fragment reports the choice through setLocale, and the toolbar's save
 * action applies it.
 */
public class LanguageSwitchActivity extends JeActivity implements LocaleChangeListener {
    private GzbExtToolBar toolbar;
    private Locale locale;
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }
    
    @Override
    public void onFragmentChanged(Fragment fragment) {
    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_language_switch);
        
        loadData();
        
        setupContent();
    }
    
    @Override
    protected void loadData() {
        //关于设置导航栏颜色
        int color = Color.parseColor(PreferenceStore.getThemeName(this));

        toolbar = (GzbExtToolBar) ViewUtils.findView(this, R.id.toolbar);
        toolbar.setBackgroundColor(color);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle(R.string.language);

        TextView textView = new TextView(this);
        
        textView.setText(R.string.save);
        textView.setTextSize(16);
        textView.setTextColor(getResources().getColor(R.color.white));
        
        textView.setGravity(Gravity.CENTER_VERTICAL);
        
        textView.setPadding(0,0,DensityUtils.dpToPx(this, 7),0);
        
        // The save view gets android.R.id.button1 so onClick can tell it apart from the home
        // button.
        textView.setId(android.R.id.button1);
        textView.setOnClickListener(this);

        toolbar.addRightView(textView);
        setStatusBarTint(color);
    }
    
    @Override
    protected void setupContent() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // The tag check avoids adding a second list fragment when the activity is recreated from
        // saved state.
        if (fragmentManager.findFragmentByTag("LanguageSwitchListFragment") == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, LanguageSwitchListFragment.newInstance(),
                            "LanguageSwitchListFragment")
                    .commitAllowingStateLoss();
        }
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            
            case android.R.id.button1:
                // locale stays null until the fragment calls setLocale, so saving before any pick
                // passes null on.
                ConfigUtils.saveLocale(this,locale);
                //语言改变
                LocaleSwitcher.switchLanguage(this, locale, MainActivity.class);


                break;
        }
    }
    
    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
