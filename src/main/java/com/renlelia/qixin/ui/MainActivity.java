/*
 * Serves as the app's home screen and refuses to open unless the core service is already running;
 * otherwise it hands off to WelcomeActivity. It binds to that service through an explicit
 * component intent. initViews then pulls the AIDL managers from coreService and registers a set of
 * listener objects, and releaseServices removes them again before unbinding. The screen itself is
 * a ViewPager of tab fragments built from TabInfo, with custom tab views whose tip dots are
 * switched by the setXxxTabTip methods. It also has a navigation drawer hosting
 * NavigationFragment, a toolbar with search and an "add" popup, and floating action buttons.
 * Intents delivered to onNewIntent can force a return to login, exit the app, record conference
 * ids, or restart the screen after a language switch.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.AppAgentDao;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.AppAgent;
import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PhoneNum;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.SubMenuItem;
import com.renlelia.qixin.service.aidl.IAppManager;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.service.aidl.ISessionManager;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IVersionManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.qixin.ui.adapter.RecyclerPopupAdapter;
import com.renlelia.qixin.ui.fragment.AppsFragment;
import com.renlelia.qixin.ui.fragment.BooleanResultCallback;
import com.renlelia.qixin.ui.fragment.ConferenceFragment;
import com.renlelia.qixin.ui.fragment.FragmentCallback;
import com.renlelia.qixin.ui.fragment.FragmentListener;
import com.renlelia.qixin.ui.fragment.MarkerInterface;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.qixin.ui.fragment.NavigationFragment;
import com.renlelia.qixin.ui.fragment.NavigationIconListener;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.qixin.ui.fragment.SessionFragment;
import com.renlelia.qixin.ui.pickmember.PickMemberActivity;
import com.renlelia.qixin.ui.statusbar.SystemBarConfig;
import com.renlelia.qixin.ui.widget.DragFrameLayout;
import com.renlelia.qixin.ui.widget.FabBindListener;
import com.renlelia.qixin.ui.widget.JeFloatingActionButton;
import com.renlelia.qixin.ui.widget.JeFloatingActionButtonGroup;
import com.renlelia.qixin.ui.widget.KeyEventListener;
import com.renlelia.qixin.ui.widget.PopupListener;
import com.renlelia.qixin.ui.widget.ScrimInsetsFrameLayout;
import com.renlelia.qixin.ui.widget.SmileyPopup;
import com.renlelia.qixin.ui.widget.TabInfo;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ResidentNotification;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.util.StringUtils;

public class MainActivity extends JeActivity
        implements FragmentListener, BooleanResultCallback, FragmentCallback, MarkerInterface, NavigationIconListener,
        PopupListener{
    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Filled by onCreate from TabInfo.getTabs. Entry i describes pager page i and tab i, so
     * initViewPager and onTabSelected index into it by position. It is static, so it is shared by
     * every instance of this activity.
     */
    static TabInfo[] tabItems = null;

    /**
     * Explicit component set in the static block below. The same intent is used to bind in
     * onCreate and onResume and to stop the service in releaseServices and fallbackToLogin.
     */
    private static final Intent  coreServiceIntent = new Intent();
    Handler handler = null;
    /**
     * Bare JID of the signed-in user, set in initViews from the XMPP connection.
     */
    String                     myJid;
    /**
     * Avatar URL handed over by the launching intent. initViews writes it to VcardHelper for myJid
     * once and then empties it, so a later initViews call does not write it again.
     */
    private String avatarUrl;
    private DrawerLayout       drawerLayout;
    private AppBarLayout       appBarLayout;
    Toolbar toolbar;
    /**
     * The toolbar's "add" item; onResume reads its action view to stop a running rotation when it
     * dismisses the popup.
     */
    private MenuItem addItem;
    private View addActionView;
    private IVcardManager vcardManager;
    /**
     * Built on the first tap of the add action view and reused on later taps, so its item list is
     * fixed at that first tap.
     */
    SmileyPopup addPopup;
    private AppsFragment appsFragment;
    /**
     * Fragment that receives version callbacks. It is set by onAttachFragment and
     * onFragmentChanged and reset to null by onFragmentDetached.
     */
    VersionCallback attachedFragment;

    /**
     * Items for the add popup. The list is cleared and refilled only when the popup is first
     * built.
     */
    ArrayList<SubMenuItem> popupMenuItems = null;
    SubMenuItem newRoomItem = null;
    SubMenuItem makeConferenceItem = null;
    SubMenuItem businessFriendItem = null;
    SubMenuItem createTeamItem = null;
    SubMenuItem scanItem = null;
    RecyclerPopupAdapter popupAdapter = null;

    static {
        // The package and class are given explicitly, so bindService and stopService address
        // CoreService directly instead of resolving an action.
        coreServiceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment != null && fragment instanceof VersionCallback) {
            attachedFragment = (VersionCallback) fragment;
        }
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {
        // The fragment now shown takes the version callback when it implements one.
        if (fragment instanceof VersionCallback) {
            attachedFragment = (VersionCallback) fragment;
        }
    }

    @Override
    public void onFragmentDetached(Fragment f) {
        attachedFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!JeApplication.isCoreServiceRunning(this)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // getStringExtra yields null when the extra is absent; initViews checks with
            // TextUtils.isEmpty, so null and "" behave the same there.
            avatarUrl = getIntent() != null ? getIntent().getStringExtra("avatarUrl") : "";
            // Must be set before the pager is built, because initViewPager iterates tabItems and
            // indexes it by tab position.
            tabItems = TabInfo.getTabs(this);
            handler = new Handler();
            // serviceBound stops a second bind of the same connection. bindService returns false
            // when the bind cannot be made, and onResume then tries again.
            if (!serviceBound) {
                // BIND_ADJUST_WITH_ACTIVITY makes the service's process importance follow this
                // activity's visibility.
                serviceBound = bindService(coreServiceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
            }
            JeLog.d(TAG, "onCreate");
        }
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do nothing!
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((null != drawerLayout) && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            } else {
                // Get current Fragment and notify the Fragment to handle onKeyDown
                if (null != viewPager) {
                    int currentIndex = viewPager.getCurrentItem();
                    // The cast assumes the adapter installed in initViewPager; this branch is only
                    // reached once viewPager is non-null.
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    Fragment fragment = adapter.getFragment(currentIndex);
                    // If the Fragment is ready to handle onKeyDown, notify it
                    if (fragment instanceof KeyEventListener) {
                        if (((KeyEventListener) fragment).onKeyPressed(keyCode, event)) {
                            return true;
                        }
                    }
                }
                // Send the app to the background by showing the home screen instead of finishing
                Intent home = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK lets the launcher come up as its own task while this one moves to the
                // background.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 点击菜单键时，阻止其子事件的响应动作，避免相互影响。
            return true;
        }
        // Keys other than back and menu keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setupContent() {
        initViewPager();
        initDrawer();
        initFab();
    }

    @Override
    public void setStatusBarTint(@ColorInt int color) {
        super.setStatusBarTint(getResources().getColor(android.R.color.transparent));
        ViewGroup view = (ViewGroup) findView(R.id.main_content);
        if (view != null) {
            ((ScrimInsetsFrameLayout) view).setInsetForeground(new ColorDrawable(color));
        }
    }

    @Override
    protected final void applyLollipopConfig(SystemBarConfig config) {
        super.applyLollipopConfig(config);
        applyBarStyle(config);
    }

    @Override
    protected final void applyKitKatConfig(SystemBarConfig config) {
        super.applyKitKatConfig(config);
        applyBarStyle(config);
    }

    /**
     * The root view stops fitting system windows, while main_content lays out full screen and fits
     * them itself. The status-bar inset then falls inside main_content, where setStatusBarTint
     * paints it with the configured tint colour.
     */
    private void applyBarStyle(SystemBarConfig config) {
        getContentView().setFitsSystemWindows(false);
        ViewGroup view = (ViewGroup) findView(R.id.main_content);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        view.setFitsSystemWindows(true);

        setStatusBarTint(config.getTintColor());
    }

    /**
     * When the version_type resource equals "yyy" (case ignored), the group is made INVISIBLE, so
     * it keeps its layout space but gets no pager binding or click listener. Otherwise it is
     * shown, disablePage(3) is called, and it is bound to viewPager and the drag layout.
     */
    private void initFab() {
        final DragFrameLayout dragLayout = (DragFrameLayout)findViewById(R.id.dragLayout);

        JeFloatingActionButtonGroup fabGroup = (JeFloatingActionButtonGroup)findViewById(R.id.fabgroup);

        if(getResources().getString(R.string.version_type).equalsIgnoreCase("yyy") == true) {
            fabGroup.setVisibility(View.INVISIBLE);
        }
        else {
            fabGroup.setVisibility(View.VISIBLE);
            fabGroup.disablePage(3);
            fabGroup.bindViewPager(viewPager,dragLayout);
            fabGroup.addFabClickListener(new FabBindListener() {
                @Override
                public void onFabBound(JeFloatingActionButton fab) {
                    // Dispatches by the bound button's view id; ids other than the three listed
                    // are ignored.
                    switch (fab.getId()){
                        case R.id.fab_main_group:
                            onGroupFabClicked(fab);
                            break;
                        case R.id.fab_main_conf:
                            onConferenceFabClicked(fab);
                            break;
                        case R.id.fab_main_friend:
                            onFriendFabClicked(fab);
                            break;
                    }
                }
            });
        }
    }

    private void onGroupFabClicked(JeFloatingActionButton fab) {
        startCreateGroup();
    }

    private void onConferenceFabClicked(JeFloatingActionButton fab) {
        startConference();
    }

    private void onFriendFabClicked(JeFloatingActionButton fab) {
        startInviteFriend();
    }

    /**
     * The pick list lives in the service, so it is cleared first to drop choices left over from an
     * earlier picker, and then seeded with the user's own JID. The picker is started with type 301
     * and the user's nickname as admin_name. A RemoteException at any step is logged and no picker
     * is opened.
     */
    public void startCreateGroup() {
        try {
            String myJid = StringUtils.parseBareAddress(xmppConnection.getXmppUser());
            contactManager.getPickList().clearPickList();
            contactManager.getPickList().addPickedContact(new PickContact(myJid, false));
            String admin_name = VcardHelper.getInstance(this).getNickName(myJid);
            Intent intent = new Intent(MainActivity.this, PickMemberActivity.class);
            intent.putExtra("pick_member_type", 301);
            intent.putExtra("admin_name", admin_name);
            startActivity(intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three early exits. A "yyy" build without the conference preference gets a tip
     * dialog. A call already in progress, or ConferenceManager.isBackFromConf, gets a toast. An
     * empty own nickname returns silently. Otherwise the pick list and conference member list are
     * reset to hold only the user, and PickMemberActivity opens with from=1.
     */
    public void startConference() {
        // 发起会议权限判断
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")
                && !PreferenceStore.isConferenceEnabled(this)) {
            CommonDialogs.showTipDialog(this, getResources().getString(R.string.conference_no_privilege_tips),
                    (View.OnClickListener) null).show();
        } else {
            try {
                // If this check throws, the exception is only logged and the conference flow
                // continues as if no call were running.
                if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
                    Toast.makeText(this, getResources().getString(R.string.conf_running_tips),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }

            try {
                String myJid = coreService.getXmppConnection().getBareXmppUser();
                coreService.getContactManager().getPickList().clearPickList();
                coreService.getConferenceManager().clearMembersList();

                // Returning here leaves both service-side lists already cleared but without the
                // user, and no picker is opened.
                String adminName = VcardHelper.getInstance(this).getNickName(myJid);
                if (TextUtils.isEmpty(adminName)) {
                    return;
                }

                // "yyy" builds prefer the work cell (type 1) and fall back to the work pager (type
                // 0); other builds reverse that order. Example: a "yyy" user with an empty cell
                // and pager "8001" ends up with PhoneNum("8001", 0).
                PhoneNum pn = null;
                if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                    pn = new PhoneNum(VcardHelper.getInstance(this).getWorkCell(myJid), 1);
                    if (pn == null || TextUtils.isEmpty(pn.getPhoneNum())) {
                        pn = new PhoneNum(VcardHelper.getInstance(this).getWorkPager(myJid), 0);
                    }
                } else {
                    pn = new PhoneNum(VcardHelper.getInstance(this).getWorkPager(myJid), 0);
                    if (pn == null || TextUtils.isEmpty(pn.getPhoneNum())) {
                        pn = new PhoneNum(VcardHelper.getInstance(this).getWorkCell(myJid), 1);
                    }
                }
                if (pn != null) {
                    // Uses the contactManager field set in initViews rather than
                    // coreService.getContactManager(), so initViews must already have run.
                    contactManager.getPickList().addPickedContact(new PickContact(myJid, pn, false));
                }
                // The member entry always carries the work pager as its third argument, whichever
                // number was chosen for pn.
                coreService.getConferenceManager().getMembersList().add(
                        new ConfMemberInfo(adminName, myJid, VcardHelper.getInstance(this).getWorkPager(myJid), pn));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Reached after a RemoteException in the block above too, so the picker can open with
            // partly filled lists.
            Intent intent = new Intent(MainActivity.this, PickMemberActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }

    /**
     * Builds where version_type is "gzb" open InviteFriendActivity; all others open
     * InviteFriendActivityQyy. If reading the XMPP user throws, the activity still starts, just
     * without the "jid" extra.
     */
    final void startInviteFriend() {
        Class covertTo = InviteFriendActivityQyy.class;
        if(getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")) {
            covertTo = InviteFriendActivity.class;
        }
        Intent intent = new Intent(MainActivity.this, covertTo);
        try {
            intent.putExtra("jid", StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser()));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    final void startCreateTenement() {
        Intent intent = new Intent(MainActivity.this, CreateTenementActivity.class);

        startActivity(intent);
    }

    final void startScanner() {
        Intent intent = new Intent(MainActivity.this, ScannerActivity.class);
        startActivity(intent);
    }

    /**
     * Each tab's fragment is created through its no-argument constructor. A tab whose fragment
     * can't be created is logged and left out of the pager, together with its title.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findView(R.id.viewpager);

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        for (TabInfo tabItem : tabItems) {
            try {
                Fragment fragment = (Fragment) tabItem.getFragmentClass().newInstance();
                fragmentList.add(fragment);
                titleList.add(getResources().getString(tabItem.getTitleResId()));
            } catch (InstantiationException e) {
                Log.e(TAG, "InstantiationException when new Instance fragment.");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException when new Instance fragment.");
            }
        }

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        // 在使用FragmentPagerAdapter适配ViewPager时，保留所有pager的view，避免回复和销毁
        viewPager.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));

        tabLayout = (TabLayout) findView(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Classifies each tab's custom view by its fragment class's simple name so the tip setters
        // can reach it later. If several tabs match none of the four names, otherTabView ends up
        // holding the last of them.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = pagerAdapter.createTabView(i);
            if (tabItems[i].getFragmentClass().getSimpleName().equals(SessionFragment.class.getSimpleName())) {
                sessionTabView = tabView;
            } else if (tabItems[i].getFragmentClass().getSimpleName().equals(PhoneFragment.class.getSimpleName())) {
                phoneTabView = tabView;
            } else if (tabItems[i].getFragmentClass().getSimpleName().equals(ConferenceFragment.class.getSimpleName())) {
                conferenceTabView = tabView;
            } else if (tabItems[i].getFragmentClass().getSimpleName()
                    .equals(MultipleContactFragment.class.getSimpleName())) {
                contactTabView = tabView;
            } else {
                otherTabView = tabView;
            }
            // The session tab's label starts in the selected state; onTabSelected clears it when
            // another tab is chosen.
            if (tabItems[i].getFragmentClass().getSimpleName().equals(SessionFragment.class.getSimpleName())) {
                TextView name = (TextView) findViewIn(sessionTabView, R.id.main_navigator_text);
                name.setSelected(true);
            }
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        // Looks up the AppsFragment by the same index into fragmentList. It starts its app-info
        // loader here, and onDestroy destroys it.
        for (int i = 0; i < tabItems.length; i++) {
            if (tabItems[i].getFragmentClass().getSimpleName().equals(AppsFragment.class.getSimpleName())) {
                appsFragment = (AppsFragment) fragmentList.get(i);
                appsFragment.initAllAppInfoLoader(this);
            }
        }
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Set up the drawer.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // A navigation fragment already held by the FragmentManager is reused; a new one is only
        // added when the container is empty. commitAllowingStateLoss avoids the exception a plain
        // commit throws once state has been saved.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mFragment = fragmentManager.findFragmentById(R.id.navi_fragment_container);
        if (null == mFragment) {
            Fragment fragment = createNavigationFragment();
            fragmentManager.beginTransaction().add(R.id.navi_fragment_container, fragment).commitAllowingStateLoss();
        }

        if (drawerLayout != null) {
            setupDrawerListener(drawerLayout);
        }
    }

    /**
     * Needs xmppConnection and coreService from initViews. Returns null when the service call
     * throws.
     */
    protected Fragment createNavigationFragment() {
        Fragment fragment = null;
        try {
            fragment = NavigationFragment.newInstance(xmppConnection.getBareXmppUser(), coreService);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void onNaviItemSelected(int menuId) {
        drawerLayout.setTag(R.id.curSelectedNaviItem, menuId);
        drawerLayout.closeDrawers();
    }

    @Override
    public void setIcon(Drawable icon) {
        if (ConfigUtils.shouldShowTabRemind(this)) {
            int width = DensityUtils.dpToPx(this, 40.0F);
            int height = width;
            icon = composeBadgedDrawable(this, icon,
                    getResources().getDrawable(R.drawable.main_tab_remind),
                    width, height);
        }
        getSupportActionBar().setHomeAsUpIndicator(icon);
    }

    @Override
    public void setIconDrawable(Drawable drawable) {
        if (ConfigUtils.shouldShowTabRemind(this)) {
            int width = DensityUtils.dpToPx(this, 40.0F);
            int height = width;
            drawable = composeBadgedDrawable(this, drawable,
                    getResources().getDrawable(R.drawable.main_tab_remind),
                    width, height);
        }
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    /**
     * 生成一个叠加一个 Badge 的 Drawable
     */

    public static BitmapDrawable composeBadgedDrawable(Context context, Drawable drawable, Drawable badge, int width,
            int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // 右上角 badge 占比率
        float badgeScale = 0.25f;
        int badgeWidth = (int) (width * badgeScale);
        badge.setBounds(width - badgeWidth, 0, width, badgeWidth);
        badge.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Opening the drawer resets the stored item to -1, so a drawer closed without a selection
     * passes -1 to NavigationFragment.onMenuItemClick.
     */
    private void setupDrawerListener(final DrawerLayout layout) {
        // Set up the drawer.
        layout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                layout.setTag(R.id.curSelectedNaviItem, -1);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The tag is read as an Integer; it is written in onNaviItemSelected and
                // onDrawerOpened.
                int index = (Integer) layout.getTag(R.id.curSelectedNaviItem);
                NavigationFragment naviFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(
                        R.id.navi_fragment_container);
                if (naviFragment != null) {
                    naviFragment.onMenuItemClick(index);
                }
            }
        });
    }

    @Override
    protected void initData() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页面滑动时，阻止父view拦截触摸事件
                ViewParent parent = viewPager.getParent();
                parent.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab label state and currentTabName in step with the visible page.
                MainActivity.this.onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void loadData() {
        appBarLayout = (AppBarLayout) findView(R.id.appbar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(R.string.search_hint);
        searchItem.setIcon(R.drawable.tlb_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MobclickAgent.onEvent(MainActivity.this,"Search");
                Intent intent = new Intent(MainActivity.this, UniverseSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                return false;
            }
        });

        // addSubMenu gives an item that owns a submenu; getItem returns the toolbar item the
        // action view is attached to.
        MenuItem addSubMenu = menu.addSubMenu(R.string.str_buttonadd).getItem();
        addItem = addSubMenu;
        addSubMenu.setIcon(R.drawable.tlb_plus);
        addSubMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        addSubMenu.setActionView( (ImageView)LayoutInflater.from(this).inflate(R.layout.add_action_view, null));
        addActionView = addSubMenu.getActionView();
        addActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its items are built only on the first tap; later taps just show
                // the stored popup again. Agent items for "yyy" builds therefore reflect the
                // agents present at that first tap.
                if (addPopup == null) {
                    SmileyPopup smileyPopup = new SmileyPopup(MainActivity.this, -1, -1, true);
                    smileyPopup.setListener(MainActivity.this);

                    if (null == popupMenuItems) {
                        popupMenuItems = new ArrayList<>();
                    } else {
                        popupMenuItems.clear();
                    }

                    // The new-room and conference items always come first. The friend, team and
                    // scan items are created in every build but only added to the list in the
                    // branches below.
                    newRoomItem = new SubMenuItem(getResources().getString(R.string.new_room),
                            R.drawable.icon_add_group_selector);
                    newRoomItem.setOnClickListener(new SubMenuItem.OnClickListener() {
                        @Override
                        public void onClick(SubMenuItem item) {
                            startCreateGroup();
                        }
                    });
                    popupMenuItems.add(newRoomItem);

                    makeConferenceItem = new SubMenuItem(getResources().getString(R.string.sub_make_conference),
                            R.drawable.icon_add_conf_selector);
                    makeConferenceItem.setOnClickListener(new SubMenuItem.OnClickListener() {
                        @Override
                        public void onClick(SubMenuItem item) {
                            startConference();
                        }
                    });
                    popupMenuItems.add(makeConferenceItem);

                    businessFriendItem = new SubMenuItem(getResources().getString(R.string.sub_business_friend),
                            R.drawable.icon_add_friend_selector);
                    businessFriendItem.setOnClickListener(new SubMenuItem.OnClickListener() {

                        @Override
                        public void onClick(SubMenuItem item) {
                            startInviteFriend();
                        }
                    });

                    createTeamItem = new SubMenuItem(getResources().getString(R.string.create_team),
                            R.drawable.icon_add_team_selector);
                    createTeamItem.setOnClickListener(new SubMenuItem.OnClickListener() {

                        @Override
                        public void onClick(SubMenuItem item) {
                            startCreateTenement();
                        }
                    });

                    scanItem = new SubMenuItem(getResources().getString(R.string.scaner),
                            R.drawable.icon_add_scan_selector);
                    scanItem.setOnClickListener(new SubMenuItem.OnClickListener() {
                        @Override
                        public void onClick(SubMenuItem item) {
                            startScanner();
                        }
                    });

                    // In "yyy" builds each AppAgent from AppAgentDao becomes one item, using a
                    // default icon when its icon string is empty. None of the friend, team or scan
                    // items are added in this branch.
                    if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                        List<AppAgent> appAgents = AppAgentDao.getInstance(MainActivity.this).getAllAgents();
                        for (final AppAgent agent : appAgents) {
                            final SubMenuItem agentItem = new SubMenuItem(agent.getName());
                            if (TextUtils.isEmpty(agent.getIcon())) {
                                agentItem.setIconResId(R.drawable.icon_add_attandance_selector);
                            } else {
                                agentItem.setIcon(agent.getIcon());
                            }
                            agentItem.setUrl(agent.getUrl());
                            agentItem.setOnClickListener(new SubMenuItem.OnClickListener() {
                                @Override
                                public void onClick(SubMenuItem item) {
                                    String url = item.getUrl();
                                    if (!TextUtils.isEmpty(url)) {
                                        // A url of exactly "broadcast" opens PublicAccountActivity
                                        // for the agent's app id. Any other non-empty url opens in
                                        // WebViewActivity. An empty url does nothing.
                                        if (url.equals("broadcast")) {
                                            String tenementId = agent.getAppId();
                                            Intent intent = new Intent(MainActivity.this, PublicAccountActivity.class);
                                            intent.putExtra("tenementId", tenementId);
                                            startActivity(intent);
                                        } else {
                                            String userIdentify = "";
                                            try {
                                                userIdentify = xmppConnection
                                                        .getSystemProperty("client.oauth.userIdentify");
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                            intent.putExtra("url", url.replace("#chat_redirect",
                                                    String.format("&userIdentify=%s", userIdentify)));
                                            intent.putExtra("showTitle", "yes");
                                            intent.putExtra("with_share", false);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                            popupMenuItems.add(agentItem);
                        }
                    } else {
                        // "gzb" builds offer friend, team and scan; every other non-"yyy" build
                        // offers friend and scan.
                        if (getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")) {
                            popupMenuItems.add(businessFriendItem);
                            popupMenuItems.add(createTeamItem);
                            popupMenuItems.add(scanItem);
                        } else {
                            popupMenuItems.add(businessFriendItem);
                            popupMenuItems.add(scanItem);
                        }
                    }

                    popupAdapter = new RecyclerPopupAdapter(popupMenuItems, MainActivity.this);// 创建popup的adapter，给RecyclerView填充数据
                    smileyPopup.setupRecycler(4, popupAdapter);
                    smileyPopup.setTouchable(true);
                    // Returning false lets every touch reach the popup's own handling.
                    smileyPopup.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                            // 这里如果返回true的话，touch事件将被拦截
                        }
                    });
                    smileyPopup.setBackgroundDrawable(new BitmapDrawable()); // 要为popupWindow设置一个背景才有效

                    smileyPopup.showAsDropDown(toolbar);
                    // Kept only after the first show, so the next tap takes the reuse branch.
                    addPopup = smileyPopup;
                } else {
                    addPopup.showAsDropDown(toolbar);
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Forwards the connection state to page 0, and only when that page is a SessionFragment. It
     * returns quietly if the pager, adapter or page is missing or the adapter is empty.
     * loginReason is only logged.
     */
    final void onConnectionStatus(final boolean failed, final int failedReason, final int loginReason) {
        Log.i(TAG, "failed:" + failed + " &failedReason:" + loginReason);
        if (viewPager == null) {
            Log.d(TAG, "contentView is null...");
            return;
        }
        MainPagerAdapter adpter = (MainPagerAdapter) viewPager.getAdapter();
        if (adpter == null) {
            return;
        }
        if (adpter.getCount() <= 0) {
            return;
        }
        Fragment fragment = adpter.getFragment(0);
        if (fragment == null) {
            return;
        }

        if (fragment instanceof SessionFragment) {
            SessionFragment sessionFragment = (SessionFragment) fragment;
            sessionFragment.updateNetworkWarning(failed, failedReason);
        }
    }

	/**
	 * Same guards as onConnectionStatus; asks the session page to refresh its call tip. onResume
	 * calls this each time.
	 */
	public void refreshSessionFragment() {
		if (viewPager == null) {
			Log.d(TAG, "contentView is null...");
			return;
		}
		MainPagerAdapter adpter = (MainPagerAdapter) viewPager.getAdapter();
		if (adpter == null) {
			return;
		}
		if (adpter.getCount() <= 0) {
			return;
		}
		Fragment fragment = adpter.getFragment(0);
		if (fragment == null) {
			return;
		}
		
		if (fragment instanceof SessionFragment) {
			SessionFragment sessionFragment = (SessionFragment) fragment;
			sessionFragment.updateCallTip();
		}
	}

    /**
     * -1 until an in_call intent arrives in onNewIntent, and again after resetConfState.
     */
    public int getConfCid() {
        return confCid;
    }

    /**
     * Empty until an in_call intent arrives. It is null if that intent had no "confID" extra.
     */
    public String getConfId() {
        return confId;
    }

    /**
     * Clears the conference ids kept from the in-call intent once the conference is over.
     */
    public void resetConfState() {
        confCid = -1;
        confId = "";
    }

    /**
     * state is a View visibility constant. The call does nothing before initViewPager has created
     * the session tab view.
     */
    public void setSessionTabTip(int state) {
        if(sessionTabView!=null){
            sessionTabView.findViewById(R.id.main_navigator_tip).setVisibility(state);
        }
    }

    public void setPhoneTabTip(int state) {
        if(phoneTabView!=null){
            phoneTabView.findViewById(R.id.main_navigator_tip).setVisibility(state);
        }
    }

    public void setConferenceTabTip(int state) {
        if(conferenceTabView!=null){
            conferenceTabView.findViewById(R.id.main_navigator_tip).setVisibility(state);
        }
    }

    private String currentTabName = SessionFragment.class.getSimpleName(), lastTabName= SessionFragment.class.getSimpleName();
    /**
     * Shows the contact tab's dot when TenementDao reports any newer entry. Otherwise it uses
     * GONE, which removes the dot's space, unlike the INVISIBLE used by onResult.
     */
    public void updateContactTabTip(){
        if(contactTabView!=null){
            if (TenementDao.getInstance(this).hasAnyNewer()) {
                contactTabView.findViewById(R.id.main_navigator_tip).setVisibility(View.VISIBLE);
            } else {
                contactTabView.findViewById(R.id.main_navigator_tip).setVisibility(View.GONE);
            }
        }
    }

    public void setOtherTabTip(int state) {
        if(otherTabView!=null){
            otherTabView.findViewById(R.id.main_navigator_tip).setVisibility(state);
        }
    }
    
    /**
     * Removes the connection and login listeners and unbinds before going home with a cleared
     * task. The finish that follows leads to onDestroy and releaseServices; since serviceBound is
     * already false, that skips a second unbind but still stops the service unless the intent is
     * the language-switch action.
     */
    public void exitApp(){
        if (serviceBound) {
            try {
				if (xmppConnection != null) {
					xmppConnection.removeConnectionListener(connectionListener);
					xmppConnection.removeLoginListener(loginListener);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			unbindService(serviceConnection);
			serviceBound = false;
        }
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onShow() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_quarter);
        animation.setFillAfter(true);
        addActionView.startAnimation(animation);
    }

    @Override
    public void onDismiss() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_left);
        animation.setFillAfter(true);
        addActionView.startAnimation(animation);
    }

    public ICoreService getCoreService() {
        return coreService;
    }

    /**
     * Clears the session label's initial selected state the first time another tab is chosen.
     * lastTabName is then emptied, so this clearing happens at most once. The chosen tab's class
     * name is recorded in currentTabName.
     */
    public void onTabSelected(int position) {
        if(!lastTabName.equals(tabItems[position].getFragmentClass().getSimpleName())){
            if(lastTabName.equals(SessionFragment.class.getSimpleName())){
                TextView name = (TextView) sessionTabView.findViewById(R.id.main_navigator_text);
                name.setSelected(false);
            }
        }

        lastTabName = "";
        currentTabName = tabItems[position].getFragmentClass().getSimpleName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the language check in releaseServices, see this intent
        // rather than the one that first started the activity.
        setIntent(intent); // 赋值给全局变量
        if (intent != null) {
            // fallback_to_login is checked first; fallback_to_exit only takes effect when it is
            // absent or false.
            boolean falllBackToLogin = intent.getBooleanExtra("fallback_to_login", false);
            if (falllBackToLogin) {
                fallbackToLogin();
            } else {
				boolean hasFallback = intent.getBooleanExtra("fallback_to_exit", false);
				if (hasFallback) {
					exitApp();
				}
			}
            // An in_call intent stores the conference ids. Otherwise, an intent carrying
            // FragmentTabPos resets the resident notification's flags and shows it again.
            boolean inCall = intent.getBooleanExtra("in_call", false);
            if (inCall) {
                confCid = intent.getIntExtra("cid", -1);
                confId = intent.getStringExtra("confID");

            } else {
                boolean isFromNotification = intent.hasExtra("FragmentTabPos");
                if (isFromNotification) {
                    ResidentNotification re = new ResidentNotification();
                    re.clearFlags();
                    NotificationHelper.showResidentNotification(this, re);
                }
            }
            // 语言切换后关闭Activity并重启
            if ("com.renlelia.gzb.utils.localization.StringResLocalizationUtils#ACTION_SWITCH_LANGUAGE"
                    .equals(intent.getAction())) {
                finish();
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.zoom_in_for_switch_language, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!themeColor.equals(PreferenceStore.getThemeColor(this))) {
            themeColor = PreferenceStore.getThemeColor(this);
            if (tabLayout != null)
                tabLayout.setBackgroundColor(Color.parseColor(themeColor));
            if (toolbar != null)
                toolbar.setBackgroundColor(Color.parseColor(themeColor));
            setStatusBarTint(Color.parseColor(themeColor));
        }
        // A popup left open is dismissed without animation, and the plus icon's rotation is
        // cleared so it isn't left turned.
        if (addPopup != null) {
            if (addPopup.isShowing()) {
                View view = addItem.getActionView();
                if (view != null)
                    view.clearAnimation();
                addPopup.dismissWithoutAnimation();
            }
        }
        // Retries a bind that failed or was dropped by exitApp or fallbackToLogin.
        if (!serviceBound) {
            serviceBound = bindService(coreServiceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        }
        refreshSessionFragment();
        JeLog.d(TAG, "onResume " + ConferenceManager.isBackFromConf);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // 判断重连接状态
            if (ReconnectionManager.getInstance() != null) {
                if (xmppConnection != null && !xmppConnection.isConnected() && !xmppConnection.isAuthentificated()) {
                    if (ReconnectionManager.getInstance().getReconnectThread() == null) {
                        JeLog.d(TAG, "reconnectionThread is null , start reconnect");
                        ReconnectionManager.getInstance().reconnect();
                    } else if (!ReconnectionManager.getInstance().isThreadAlive()) {
                        JeLog.d(TAG, "reconnectionThread is not Alive , start reconnect");
                        ReconnectionManager.getInstance().reconnect();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        if (viewPager != null && viewPager.getAdapter() != null) {
            MainPagerAdapter pagerAdapter = (MainPagerAdapter) viewPager.getAdapter();
            pagerAdapter.clearFragments();
        }

        if (appsFragment != null)
            appsFragment.destroyAllAppInfoLoader(this);
        releaseServices();
    }

    private int confCid = -1;
    private String confId = "";

    /**
     * Kept as a string so it can be compared with PreferenceStore's value; it is parsed with
     * Color.parseColor when applied.
     */
    private String                         themeColor = "#808080";

    /**
     * 底部导航栏各个标签的视图
     */
    private View sessionTabView, phoneTabView, conferenceTabView, contactTabView, otherTabView;

    /**
     * 登录验证和连接状态管理
     */
    IXmppConnection xmppConnection;

    // 会话管理
    private ISessionManager                sessionManager;
    //核心服务

    ICoreService coreService;
    /**
     * 通讯录管理
     */
    private IContactManager                contactManager;
    // 版本更新管理
    IVersionManager  versionManager;
    // 组织同步管理
    INewOrgManager newOrgManager;
    // 电话会议管理
    private IConferenceManager conferenceManager;

    private IAppManager appManager;
    // 是否已绑定核心服务
    private boolean                        serviceBound          = false;

    /**
     * Each listener holds this activity. It is registered in initViews and removed in
     * releaseServices; the connection and login listeners are also removed by exitApp and
     * fallbackToLogin.
     */
    private ConnectionStateHandler         connectionListener    = new ConnectionStateHandler(this);

    private LoginStateHandler         loginListener         = new LoginStateHandler(this);

    private MainUserInfoListener           userStatusListener    = new MainUserInfoListener(this);

    private InviteUserMsgHandler           inviteUserListener    = new InviteUserMsgHandler(this);

    private RemoveUserMsgHandler           removeUserListener    = new RemoveUserMsgHandler(this);

	private OrgEventHandler newOrgListener = new OrgEventHandler(this);
    private MainVersionListener            versionListener       = new MainVersionListener(this);

    private AppListUpdateHandler                appUpdateListener       = new AppListUpdateHandler(this);

    private MainCallListener  phoneListener            = new MainCallListener(this);

    private ISipPhoneManager               sipPhoneManager;

    ViewPager viewPager;

    private MainPagerAdapter               pagerAdapter;

    TabLayout tabLayout;

    Dialog upgradeDialog = null;

    /**
	 * Defines callbacks for service binding, passed to bindService().
	 */
    private final ServiceConnection        serviceConnection     = new MainServiceConnection(this);

    /**
     * Listener removal is split into two try blocks, so a failing XMPP call doesn't stop the
     * manager listeners from being removed. Managers that were never obtained are skipped. The
     * service is stopped unless the current intent is the language-switch action, so the restart
     * after a language change keeps it running.
     */
    private void releaseServices() {
        try {
            if (xmppConnection != null) {
                xmppConnection.removeConnectionListener(connectionListener);
                xmppConnection.removeLoginListener(loginListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            if (contactManager != null) {
                contactManager.removeUserStatusChanged(userStatusListener);
                contactManager.removeMsgInviteUserListener(inviteUserListener);
                contactManager.removeMsgRemoveUserListener(removeUserListener);
            }
            if (newOrgManager != null) {
				newOrgManager.removeNewOrgListener(newOrgListener);
            }
            if (versionManager != null)
                versionManager.removeListener(versionListener);

            if (appManager != null) {
                appManager.removeAppUpdateListener(appUpdateListener);
            }

            if (sipPhoneManager != null) {
                sipPhoneManager.removePhoneListener(phoneListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        Intent intent = getIntent();
        // 语言切换不退出服务
        if (intent == null || !"com.renlelia.gzb.utils.localization.StringResLocalizationUtils#ACTION_SWITCH_LANGUAGE"
                .equals(intent.getAction())) {
            stopService(coreServiceIntent);
        }
    }

    /**
     * Unlike exitApp, this always stops the core service. It then finishes and opens
     * AccountDirectLoginActivity as the root of a cleared task.
     */
    public void fallbackToLogin(){

        {
            if (serviceBound) {
                try {
					if (xmppConnection != null) {
						xmppConnection.removeConnectionListener(connectionListener);
						xmppConnection.removeLoginListener(loginListener);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				unbindService(serviceConnection);
				serviceBound = false;
            }

            stopService(coreServiceIntent);
            finish();

            Intent i = new Intent(this,AccountDirectLoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    protected void initViews() {
        try {
            xmppConnection = coreService.getXmppConnection();
            sessionManager = coreService.getSessionManager();
            vcardManager = coreService.getVcardManager();
            appManager = coreService.getAppManager();
            appManager.addAppUpdateListener(appUpdateListener);
            conferenceManager = coreService.getConferenceManager();

            ConfigUtils.setBackgroundLogin(this,false);
            ConfigUtils.setLoginState(this,12);

            if(ConfigUtils.isLoginConflict(this))
            {
                JeLog.d(TAG,"MainActivity finish because of ACCOUNT_CONFLICT 2!");
                fallbackToLogin();
            }
            else if(ConfigUtils.isPasswordModified(this)) {
                JeLog.d(TAG,"MainActivity finish because of PASSWORD_CHANGE 2!");
                fallbackToLogin();
            }
            else{
                JeLog.d(TAG, "mSipPhoneManager init called");
                coreService.getSipPhoneManager().init("");

                xmppConnection.addConnectionListener(connectionListener);
                xmppConnection.addLoginListener(loginListener);

                contactManager = coreService.getContactManager();
                contactManager.addUserStatusChanged(userStatusListener);
                contactManager.addMsgInviteUserListener(inviteUserListener);
                contactManager.addMsgRemoveUserListener(removeUserListener);
                versionManager = coreService.getVersionManager();
                versionManager.addVersionListener(versionListener);
                newOrgManager = coreService.getNewOrgManager();
                sipPhoneManager = coreService.getSipPhoneManager();
                sipPhoneManager.addPhoneListener(phoneListener);
                try {
                    myJid = StringUtils.parseBareAddress(xmppConnection.getXmppUser());
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        VcardHelper.getInstance(this).setAvatarUrl(myJid, avatarUrl);
                        avatarUrl = "";
                        JeLog.d(TAG, "updateAvatarUrlByJid avatarUrl " + avatarUrl + " mMyJid " + myJid);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                new ContactSyncTask2(MainActivity.this).executeOnExecutor(Executors.newCachedThreadPool());

				// For an offline login the session page first shows the network warning (failed =
				// true, reason 0), and then a background login is started.
				if (null != getIntent().getExtras()
						&& getIntent().getExtras().getBoolean("is_offline_login")) {
					onConnectionStatus(true, 0, 1);
					xmppConnection.startLoginInBackground(12);
				}

                if(newOrgManager != null) {
					newOrgManager.addNewOrgListener(newOrgListener);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(boolean result) {
        setOtherTabTip(result ? View.VISIBLE : View.INVISIBLE);
    }
}
