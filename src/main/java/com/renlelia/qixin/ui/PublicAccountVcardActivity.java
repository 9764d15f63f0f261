/*
 * Shows a public account's profile card: avatar, name, tenement name, admin list and subscriber
 * tags. onCreate sends the user to WelcomeActivity when the core service is not running; otherwise
 * it reads the "jid" extra and binds to CoreService. setupContent finds the views and starts two
 * loaders, both fed the intent extras. The account loader reads the local DAOs and feeds
 * showAccount; the cloud tags loader asks the bound ICoreService for subscribers and feeds
 * showSubscriberTags. onDestroy unbinds the service and clears pending image work.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.PublicAccounts;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.service.PublicSubscriber;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.List;

import me.kaede.tagview.TagView;

public class PublicAccountVcardActivity extends JeActivity {
    private ImageView avatar;
    private TextView nameView;
    private TextView tenementNameView;
    private TagView tagView;
    private ImageView backButton;
    private TextView announcementAdmins;

    /**
     * Read when the cloud tags loader is created, so that loader keeps whatever value this field
     * holds at that moment.
     */
    ICoreService coreService;

    /**
     * Taken from the "jid" extra but used only for the fallback avatar; both loaders read "jid"
     * from the extras bundle on their own.
     */
    private String jid;

    /**
     * Built once for all instances with an explicit component, so the bind targets that exact
     * service class in the "com.renlelia.xyjt" package.
     */
    private final static Intent serviceIntent;

    //注册CoreService的服务类名。
    static {
        serviceIntent = new Intent();
        serviceIntent
                .setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    /**
     * Holds bindService's return value, so onDestroy only unbinds a connection that was actually
     * made.
     */
    private boolean bound = false;

    private final ServiceConnection serviceConnection = new PublicAccountVcardServiceConnection(this);

    private LoaderManager.LoaderCallbacks<PublicAccount> accountLoaderCallbacks;

    private LoaderManager.LoaderCallbacks<List<PublicSubscriber>> cloudTagsLoaderCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用不在运行
        if (!JeApplication.isCoreServiceRunning(this)) {
            // No views are set up on this path, which is why onDestroy guards avatar against null.
            ActivityNavigator.startActivityAndClose(this, WelcomeActivity.class);
        } else {
            jid = getIntent().getStringExtra("jid");
            setContentView(R.layout.activity_public_account_vcard);
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset after unbinding so a second pass cannot unbind twice, which would throw.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        if (avatar != null) {
            // Cancels any Glide request still aimed at the avatar, so it cannot finish into a
            // destroyed activity.
            Glide.clear(avatar);
        }
        // Only the account loader is destroyed here; the cloud tags loader is left to the
        // LoaderManager's own lifecycle.
        getSupportLoaderManager().destroyLoader(R.id.public_account_loader_id);
    }

    @Override
    protected void initViews() {
        // 将该Activity绑定到CoreService，这样就可以同coreService交互啦。
        bound = bindService(serviceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupContent() {
        tagView = (TagView) findViewById(R.id.tagview);
        avatar = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        tenementNameView = (TextView) findViewById(R.id.tenement_name);
        nameView.setText("");
        tenementNameView.setText("");
        announcementAdmins = (TextView) findViewById(R.id.announcement_admins_text);

        // Views must be assigned before the loaders start, because initLoader can deliver cached
        // data straight away.
        initAccountLoader();
        initCloudTagsLoader();
    }

    @Override
    protected void loadData() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 移除增加的边界
        toolbar.setContentInsetsAbsolute(0, 0);
        // The theme color string must be a format Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        int color = Color.parseColor(PreferenceStore.getThemeColor(this));
        toolbar.setBackgroundColor(color);
        setStatusBarTint(color);

        backButton = (ImageView) toolbar.findViewById(R.id.tab_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 显示公众号信息
    private void showAccount(PublicAccount account) {
        // Falls back to an avatar generated from the jid with an empty name and no icon URL, and
        // shows the "unknown" and "no admins" texts.
        if (account == null) {
            GlideImageLoader.loadCircleBitmap(this, avatar, AvatarUtils.getAvatarBitmap(this, jid, ""), "");
            nameView.setText(R.string.unknown_name);
            tenementNameView.setText("");
            announcementAdmins.setText(getResources().getString(R.string.announcement_no_admins));
        } else {
            GlideImageLoader.loadCircleBitmap(this, avatar, AvatarUtils.getAvatarBitmap(this, account.getJid(), account.getName()), account.getIconUrl());
            nameView.setText(account.getName());
            tenementNameView.setText(account.getTenementName());
            // Relies on the bracketed toString form of a list: ["alice", "bob"] becomes "[alice,
            // bob]", which the substring below trims to "alice, bob".
            String admins = account.getAdmins() == null ? "" : account.getAdmins().toString();
            // 去掉列表字符串两端的括号
            admins = admins.length() >= 2 ? admins.substring(1, admins.length() - 1) : "";
            if (!TextUtils.isEmpty(admins)) {
                announcementAdmins.setText(admins);
            } else {
                announcementAdmins.setText(getResources().getString(R.string.announcement_no_admins));
            }
        }
    }

    private void showSubscriberTags(List<PublicSubscriber> subscribers) {
        // A null result, as from a failed remote call, or an empty list adds no tags.
        if (subscribers != null && subscribers.size() > 0) {
            for (PublicSubscriber subscriber : subscribers) {
                // "department" and "tenement" subscribers both get the group style; any other type
                // is skipped.
                if (subscriber.getType().equals("user")) {
                    addUserTag(subscriber.getName());
                } else if (subscriber.getType().equals("department")) {
                    addGroupTag(subscriber.getName());
                } else if (subscriber.getType().equals("tenement")) {
                    addGroupTag(subscriber.getName());
                }
            }
        }
    }

    /**
     * Differs from addGroupTag only in its darker background color, which tells users apart from
     * groups.
     */
    private void addUserTag(String s) {
        me.kaede.tagview.Tag tag = new me.kaede.tagview.Tag(s);
        tag.tagTextColor = Color.parseColor("#111111");
        tag.layoutColor = Color.parseColor("#fbf1c4");
        tag.layoutColorPress = Color.parseColor("#fbf1c4");
        tag.radius = 0;
        tag.tagTextSize = 14f;
        tag.layoutBorderSize = 0f;
        tag.layoutBorderColor = Color.parseColor("#FF0000");
        tagView.addTag(tag);
    }

    private void addGroupTag(String s) {
        me.kaede.tagview.Tag tag = new me.kaede.tagview.Tag(s);
        tag.tagTextColor = Color.parseColor("#111111");
        tag.layoutColor = Color.parseColor("#fcf7e1");
        tag.layoutColorPress = Color.parseColor("#fcf7e1");
        tag.radius = 0;
        tag.tagTextSize = 14f;
        tag.layoutBorderSize = 0f;
        tag.layoutBorderColor = Color.parseColor("#FF0000");
        tagView.addTag(tag);
    }

    private void initAccountLoader() {
        // The null check makes repeat calls harmless: callbacks are built and the loader is
        // registered only once.
        if (accountLoaderCallbacks == null) {
            accountLoaderCallbacks = new LoaderManager.LoaderCallbacks<PublicAccount>() {
                @Override
                public Loader<PublicAccount> onCreateLoader(int id, Bundle args) {
                    // The jid comes from the args bundle, which is the intent extras passed to
                    // initLoader.
                    return new PublicAccountCursorLoader(
                            PublicAccountVcardActivity.this,
                            new Uri[]{PublicAccounts.CONTENT_URI}, args.getString("jid"));
                }

                // Not a LoaderCallbacks method; onLoadFinished forwards here so a null account
                // still reaches showAccount's fallback branch.
                public void onAccountLoaded(Loader<PublicAccount> loader,
                                            PublicAccount data) {
                    showAccount(data);
                }

                @Override
                public void onLoadFinished(Loader<PublicAccount> loader,
                                           PublicAccount data) {
                    onAccountLoaded(loader, data);
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            };
            getSupportLoaderManager().initLoader(R.id.public_account_loader_id,
                    getIntent().getExtras(), accountLoaderCallbacks);
        }
    }

    private void initCloudTagsLoader() {
        if (cloudTagsLoaderCallbacks == null) {
            cloudTagsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<PublicSubscriber>>() {
                @Override
                public Loader<List<PublicSubscriber>> onCreateLoader(int id, Bundle args) {
                    // Passes the current coreService field into the loader, which keeps that
                    // reference for its whole life.
                    return new PublicAccountCloudTagsLoader(
                            PublicAccountVcardActivity.this, args.getString("jid"), coreService);
                }

                @Override
                public void onLoadFinished(Loader<List<PublicSubscriber>> loader, List<PublicSubscriber> data) {
                    PublicAccountVcardActivity.this.showSubscriberTags(data);
                }

                @Override
                public void onLoaderReset(Loader loader) {
                }
            };
            getSupportLoaderManager().initLoader(R.id.public_account_cloud_tags_loader_id,
                    getIntent().getExtras(), cloudTagsLoaderCallbacks);
        }
    }

    /**
     * Builds a PublicAccount from local storage; the account content URI is passed to the base
     * loader as the one it observes.
     */
    public static class PublicAccountCursorLoader extends BaseRawLoader {
        private String jid;

        public PublicAccountCursorLoader(@NonNull Context context, @NonNull Uri[] observedContentUris, String jid) {
            super(context, observedContentUris);
            this.jid = jid;
        }

        @Override
        public Object loadInBackground() {
            return loadAccount();
        }

        public PublicAccount loadAccount() {
            // Returns null when no account has this jid; the tenement lookup below is then
            // skipped.
            PublicAccount publicAccount = PublicAccountDao.getInstance(getContext()).getByJid(jid);
            if (publicAccount != null) {
                // The tenement name is not stored with the account, so it is resolved separately
                // by the account's tenement id.
                publicAccount.setTenementName(TenementDao.getInstance(getContext()).getName(publicAccount.getTenementId()));
            }
            return publicAccount;
        }

        @Override
        protected void releaseResult(Object data) {
            // Hands a released result to deliverAccount, which does nothing here and acts only as
            // an override hook.
            deliverAccount((PublicAccount) data);
        }

        protected void deliverAccount(PublicAccount account) {

        }
    }

    /**
     * Gets subscribers through the remote core service; it observes no content URIs, hence the
     * empty array.
     */
    public static class PublicAccountCloudTagsLoader extends BaseRawLoader {
        private String jid;
        private ICoreService coreService;

        public PublicAccountCloudTagsLoader(@NonNull Context context, String jid, ICoreService coreService) {
            super(context, new Uri[0]);
            this.jid = jid;
            this.coreService = coreService;
        }

        @Override
        public Object loadInBackground() {
            return loadSubscribers();
        }

        public List<PublicSubscriber> loadSubscribers() {
            List<PublicSubscriber> subscribers = null;
            try {
                // Any RemoteException is logged and null is returned, which showSubscriberTags
                // treats as "no tags".
                subscribers = coreService.getPublicAccountManager().getSubscribers(jid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return subscribers;
        }

        protected void clearSubscribers(List<PublicSubscriber> subscribers) {
            if (subscribers != null) {
                subscribers.clear();
            }
        }

        @Override
        protected void releaseResult(Object data) {
            // Empties a released subscriber list in place so the base loader's old result holds no
            // entries.
            clearSubscribers((List<PublicSubscriber>) data);
        }
    }
}
