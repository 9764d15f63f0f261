package com.renlelia.qixin.ui.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the theme colors and applies a tapped one at once to the action bar and the activity.
 */
public class ThemeActivity extends JeActivity implements View.OnClickListener, ThemeCallback {

    private static final String TAG = ThemeActivity.class.getSimpleName();

    /**
     * One intent, shared by all instances, names the core service component to bind.
     */
    private static final Intent bindIntent = new Intent();

    static {
        bindIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    /** The xmpp connection.*/
    private IXmppConnection xmppConnection;
    private LinearLayoutManager layoutManager;
    private RecyclerView themeList;
    private ThemeAdapter adapter;
    private List<ThemeInfo> themes = new ArrayList<>();
    private View actionBarView;
    private TextView titleText;
    ICoreService coreService;

    private final ServiceConnection connection = new ThemeServiceConnection(this);
    private boolean bound = false;
    private String jid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // Keeps whether bindService succeeded, so onDestroy unbinds only in that case.
        bound = bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        jid = getIntent().getStringExtra("jid");
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_back:
                finish();
                break;
        }
    }

    /**
     * Names and values are paired by index, so the values array must be at least as long as the
     * names array or this throws. Each call appends to themes.
     */
    final void initThemes() {
        String[] names = getResources().getStringArray(R.array.theme_color_name);
        String[] values = getResources().getStringArray(R.array.theme_color_valuse);
        for (int i = 0; i < names.length; i++) {
            themes.add(new ThemeInfo(names[i], values[i]));
        }
    }

    @Override
    protected void setupContent() {
        themeList = (RecyclerView) findView(R.id.theme_list_view);
        layoutManager = new LinearLayoutManager(this);
        themeList.setLayoutManager(layoutManager);
        themeList.setHasFixedSize(true);
        // The adapter holds this same list object, not a copy.
        adapter = new ThemeAdapter(this, themes);
        themeList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Tapped themes call refresh on this activity only after this is set.
        adapter.setThemeChangeListener(this);
    }

    @Override
    protected void loadData() {
        ActionBar actionBar = getSupportActionBar();
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout4, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionBarView);
        titleText = (TextView) actionBarView.findViewById(R.id.titleText);
        titleText.setTextSize(20);
        titleText.setText(getResources().getString(R.string.theme_title));
        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // coreService must be set before this runs. A RemoteException leaves xmppConnection unset.
        try {
            xmppConnection = coreService.getXmppConnection();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // The saved theme name is parsed as a color string such as "#3F51B5". Anything
        // Color.parseColor cannot read throws IllegalArgumentException.
        actionBarView.setBackgroundColor(Color.parseColor(PreferenceStore.getThemeName(this)));
        setStatusBarTint(Color.parseColor(PreferenceStore.getThemeName(this)));
    }
}
