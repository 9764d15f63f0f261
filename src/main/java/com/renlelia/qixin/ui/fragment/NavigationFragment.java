/*
 * Builds a side navigation panel made of a profile header (name, English name, signature, avatar)
 * and a RecyclerView menu, and turns taps on either into screens, chats or web pages. The host
 * activity must implement NavigationIconListener; onAttach stores it, and it receives selected
 * item ids plus the circular icon drawn from the avatar. The user jid and an ICoreService come in
 * through newInstance, and both are restored in onCreate. onResume and onVersionReceived both
 * redraw the header from VcardHelper and rebind the menu, so the profile and the new-version mark
 * stay current. Menu view holders report the tapped view's id to the host through
 * ItemClickAdapter, and onMenuItemClick maps such an id to the matching action.
 */
package com.renlelia.qixin.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.renlelia.qixin.BuildFlags;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.AvailableMinuteActivity;
import com.renlelia.qixin.ui.CooperationPlatformActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.RecommendActivity;
import com.renlelia.qixin.ui.SettingActivity;
import com.renlelia.qixin.ui.VersionCallback;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.theme.ThemeActivity;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.GlideUrlNoToken;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment must
 * implement the {@link NavigationIconListener} interface to handle interaction
 * events. Use the {@link NavigationFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class NavigationFragment extends Fragment implements VersionCallback {
    /**
     * User id taken from the "jid" argument in onCreate; it keys every VcardHelper lookup and is
     * passed to the screens this fragment opens.
     */
    private java.lang.String jid;
    /**
     * Header avatar; package-private because AvatarTarget updates it directly once Glide delivers
     * or fails.
     */
    CircleImageView avatarView;
    /**
     * Bundle.putBinder only exists from API 18, so on 18+ the service binder travels in the
     * arguments and survives re-creation; below 18 it is set only on the field through
     * setCoreService. coreService must be non-null here because asBinder is called on it.
     */
    @TargetApi(18)
    public static NavigationFragment newInstance(String mJid, ICoreService coreService) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putString("jid", mJid);
        if (Build.VERSION.SDK_INT >= 18) {
            args.putBinder("core_service", coreService.asBinder());
        } else {
            fragment.setCoreService(coreService);
        }

        fragment.setArguments(args);
        return fragment;
    }

    ICoreService coreService;
    public void setCoreService(final ICoreService service) {
        // On API 18+ the setter does nothing, because onCreate rebuilds the proxy from the binder
        // argument and would replace this value anyway.
        if (Build.VERSION.SDK_INT >= 18) {
            return;
        }
        this.coreService = service;
    }

    public static final String TAG = NavigationFragment.class.getSimpleName();

    public NavigationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created with the empty constructor rather than
        // newInstance; jid then stays null, and on API 18+ coreService does too.
        if (getArguments() != null) {
            jid = getArguments().getString("jid");
            if (BuildFlags.DEBUG){
                Log.d(TAG, "onCreate() -  mJid = "+jid);
            }

            if (Build.VERSION.SDK_INT >= 18) {
                // asInterface wraps the stored IBinder back into an ICoreService proxy, so
                // openAppHelp and sendFeedback can make remote calls.
                coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initHeader(view);
        initMenu(view);

    }

    private RecyclerView menuView;

    private void initMenu(View rootView) {

        // Kept in a field so refreshMenu and onVersionReceived can later rebind the adapter.
        RecyclerView menuView = (RecyclerView) rootView.findViewById(R.id.custom_menu_view);
        this.menuView = menuView;

        // Entries are added in display order: devices with a subtitle, settings with a new-version
        // mark, a blank separator, then extra items picked by the version_type string resource.
        List<NavigationItem> menus = new ArrayList<NavigationItem>(10);
        menus.add(NavigationItemFactory.createRemarkableItem(R.id.my_devices, R.string.my_devices,
                R.string.my_devices_sub_title, R.drawable.icon_mypc));
        menus.add(NavigationItemFactory.createNewVersionItem(R.id.system_setting,
                R.string.sub_system_setting, R.drawable.icon_set));
        menus.add(NavigationItemFactory.createBlankItem());
        if (getResources().getString(R.string.version_type).equalsIgnoreCase("gzb")) {
            menus.add(NavigationItemFactory.createSimpleItem(R.id.app_help, R.string.use_help, R.drawable.icon_set_new));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.feedback_layout, R.string.advice_feedback, R.drawable.icon_set_sugestion));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.share_app, R.string.recommend_qixin, R.drawable.icon_set_share));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.new_feature, R.string.new_feature, R.drawable.icon_set_new));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.promotion_platform, R.string.promotion, R.drawable.icon_set_platform));
        } else if ("xyjt".equalsIgnoreCase("woqi")) {
            menus.add(NavigationItemFactory.createSimpleItem(R.id.available_minute, R.string.available_minute, R.drawable.icon_set_call));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.share_app, R.string.recommend_qixin, R.drawable.icon_set_share));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.feedback_layout, R.string.advice_feedback, R.drawable.icon_set_sugestion));
        } else if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            menus.add(NavigationItemFactory.createSimpleItem(R.id.available_minute, R.string.available_minute, R.drawable.icon_set_call));
            menus.add(NavigationItemFactory.createSimpleItem(R.id.feedback_layout, R.string.advice_feedback, R.drawable.icon_set_sugestion));
        } else {
            menus.add(NavigationItemFactory.createSimpleItem(R.id.app_help, R.string.use_help, R.drawable.icon_set_new));

        }


        menuView.setHasFixedSize(false);
        // The listener handed over is the host activity stored in onAttach, which runs before
        // onCreateView, so it is already set here.
        @SuppressWarnings({ "rawtypes", "unchecked" })
        CustomMenuAdapter adapter = new CustomMenuAdapter(getActivity(), menus,
                listener);
        LinearLayoutManager verticalLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        menuView.setLayoutManager(verticalLayout);
        // With no item animator, the notifyDataSetChanged in refreshMenu rebinds rows without
        // change animations.
        menuView.setItemAnimator(null);
        menuView.setAdapter(adapter);
    }
    private TextView nameText;
    private TextView signatureText;
    String userName;
    private void initHeader(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.name_text);
        signatureText = (TextView) rootView.findViewById(R.id.signature_text);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatarView);
        // A tap on the header is reported as R.id.avatarView, which onMenuItemClick turns into
        // openMyNameCard.
        rootView.findViewById(R.id.nav_header_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNaviItemSelected(R.id.avatarView);
                }
            }
        });

    }
    private void refreshMenu() {
        if (menuView != null) {
            RecyclerView.Adapter adapter = menuView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
    /**
     * Reads the nickname, English name and signature for jid each time it runs, then either starts
     * an avatar download or falls back to a text avatar.
     */
    private void refreshHeader() {
        final FragmentActivity activity = getActivity();
        final String jid = this.jid;
        VcardHelper vcardHelper = VcardHelper.getInstance(activity);
        userName = vcardHelper.getNickName(jid);
        String engName = vcardHelper.getEngName(jid);
        String signatrue = vcardHelper.getSignatrue(jid);
        // Example: nickname "Li Lei" with English name "Tom" shows "Li Lei(Tom)"; with an empty
        // English name only "Li Lei" is shown.
        String script = (TextUtils.isEmpty(engName)) ? userName : userName + "(" + engName + ")";
        nameText.setText(script);
        signatureText.setText(signatrue);
        String portraitUrl = VcardHelper.getInstance(activity).getAvatarUrl(jid);
        if (!TextUtils.isEmpty(portraitUrl)) {
            // The stored URL has its domain replaced by the current server's, then
            // thumbnail=middle and the download token are appended as query parameters.
            portraitUrl = JeApplication.serverAddr.replaceUrlDomain(portraitUrl);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("thumbnail", "middle");
            param.put("token", PreferenceStore.getDownloadToken(getActivity()));
            portraitUrl = ChatHelper.appendQueryParams(portraitUrl, param);
            // Glide decodes the image as a 150x150 bitmap and hands it to AvatarTarget, which
            // fills the header view and the host icon.
            Glide.with((Context) activity).load(new GlideUrlNoToken(portraitUrl)).asBitmap().into(
                    new AvatarTarget(this, 150, 150, jid));
        } else {
            // With no avatar URL, the host gets a text icon made from the last two characters of
            // the name. The header view switches to character mode, coloured by jid.
            if (listener != null) {
                listener.setIconDrawable(textAvatarDrawable(getAvatarText(userName)));
            }
            avatarView.setBackgroundColor(jid);
            avatarView.setCharacterview(true);
            avatarView.setTitleText(userName);
        }
    }
    /**
     * Returns the name without spaces, cut to its last two characters, for the text avatar.
     */
    public String getAvatarText(String userName) {
        String avatarText = "";
       if (TextUtils.isEmpty(userName)) {
            avatarText = "";
        } else {
            // Example: "Zhang San Feng" becomes "ZhangSanFeng" and then "ng"; "Li" is kept whole,
            // and a null or empty name gives "".
            String gName = userName.replaceAll(" ", "");
            avatarText = gName;
            if (gName.length() > 2) {
                avatarText = gName.substring(gName.length() - 2, gName.length());
            }

       }
        return avatarText;
    }


    /**
     * Crops to a circle first, then scales to a 40 dp square in pixels, so a 150x120 bitmap
     * becomes a 120 px circle before scaling.
     */
    private Drawable toCircleDrawable(Bitmap bitmap) {
        int bg_tb_width = DensityUtils.dpToPx(getActivity(), 40);
        bitmap = cropToCircle(bitmap);
        bitmap = Bitmap.createScaledBitmap(bitmap, bg_tb_width, bg_tb_width, true);

        return new BitmapDrawable(getResources(), bitmap);
    }
    private static Bitmap cropToCircle(Bitmap bitmap) {
        int width = bitmap.getWidth() ;
        int height = bitmap.getHeight();
        // The diameter is the shorter side. For 150x120 it is 120, and because the bitmap is drawn
        // at the origin, only the left 120 columns survive.
        int diameter = width >  height ? height : width;

        Bitmap output = Bitmap.createBitmap(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        // The opaque circle acts as a mask. With SRC_IN, the bitmap drawn next keeps only its
        // pixels that fall inside that circle.
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at the origin with no offset, so the top-left square of a non-square bitmap is
        // what ends up in the circle.
        canvas.drawBitmap(bitmap, 0, 0 , paint);
        return output;
    }
    /**
     * The radius is half of 40 dp, so the bitmap is 40 dp across, with white text on
     * circle_bg_color.
     */
    private Drawable textAvatarDrawable(String text) {
        int bg_tb_width = DensityUtils.dpToPx(getActivity(), 40);
        Bitmap bitmap =drawTextAvatar(text, getResources().getColor(R.color.white),
                getResources().getColor(R.color.circle_bg_color), bg_tb_width / 2);

        return new BitmapDrawable(getResources(), bitmap);
    }

    private static Bitmap drawTextAvatar(String text, int textColor, int bgColor, int radius) {
        int diameter = 2* radius;
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setColor(textColor);
        int len = text.length();
        Rect rect = new Rect();
        // The text size shrinks with text length: for a 120 px diameter, "ng" gets 120*0.8/2 = 48
        // px and a single character gets 96 px.
        paint.setTextSize((diameter * 0.8f / len));
        paint.getTextBounds(text, 0, len, rect);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment places the text around x = radius. The baseline (diameter + text
        // height)/2 centres the measured bounds vertically; for example, a 120 px circle with 34
        // px tall text gives baseline 77.
        canvas.drawText(text, radius, (diameter + rect.height()) / 2, paint);
        return bitmap;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up profile edits made in screens opened from this
        // panel.
        refreshHeader();
        refreshMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    NavigationIconListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement NavigationIconListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            listener = (NavigationIconListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                    + " must implement NavigationFragment.OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host is told about the detach before the reference is dropped; after this, clicks
        // and avatar callbacks skip the listener because of their null checks.
        listener.onFragmentDetached(this);
        listener = null;
    }
    /**
     * Maps a menu or header view id to its action. Ids with no case here are ignored.
     */
    public void onMenuItemClick(int resId) {

        switch (resId) {
            case R.id.avatarView:
                openMyNameCard();
                break;
            case R.id.my_files:
                showMyFiles();
                break;
            case R.id.system_setting:
                openSettings();
                break;
            case R.id.feedback_layout:
                sendFeedback();
                break;
            case R.id.theme_activity:
                openTheme();
                break;
            case R.id.promotion_platform:
                openCooperationPlatform();
                break;
            case R.id.app_help:
                openAppHelp();
                break;
            case R.id.my_devices:
                openChat();
                break;
            case R.id.new_feature:
                openNewFeature();
                break;
            case R.id.available_minute:
                openAvailableMinute();
                break;
            case R.id.share_app:
                openRecommend();
                break;
        }
    }
    private void openChat(){
        // The devices entry opens a chat with the user's own jid, passing userName as the title
        // and type 1.
        ChatHelper.startChatActivity(getActivity(), ChatActivity.class, jid,
                userName, 1);
    }
    private void showMyFiles() {
        Toast.makeText(getActivity(), "我的文件", Toast.LENGTH_LONG).show();
    }

    private void openMyNameCard() {
        Intent intent = new Intent(getActivity(), MyNameCardActivity.class);
        try {
            // jid is looked up once more, so the nickname matches VcardHelper at click time rather
            // than the header's last refresh.
            intent.putExtra("jid", jid);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private void openRecommend() {
        Intent intent = new Intent(getActivity(), RecommendActivity.class);
        // The nickname is read again from VcardHelper instead of the userName field filled by
        // refreshHeader.
        intent.putExtra("name", VcardHelper.getInstance(getActivity()).getNickName(jid));
        startActivity(intent);
    }

    private void openTheme() {
        Intent intent = new Intent(getActivity(), ThemeActivity.class);
        intent.putExtra("jid", jid);
        startActivity(intent);
    }

    /**
     * The help page URL comes from a remote service call wrapped in a ResultProvider under the key
     * "async_app_help". The ResourceTarget then receives the result and opens it in
     * WebViewActivity.
     */
    private void openAppHelp() {

        ThreadSupport.get(getActivity()).load("async_app_help",
                new ResultProvider() {
                    @Override
                    public String load() {
                        String helpPage = "";
                        try {
                            // If the remote call throws, helpPage stays empty. The domain is not
                            // replaced, and an empty URL is still handed to WebViewActivity.
                            helpPage = coreService.getSystemPropertyManager().getExternalUrl("",
                                    "ext.help.page", "systemHelpPage");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(helpPage)) {
                            helpPage = JeApplication.serverAddr.replaceUrlDomain(helpPage);
                        }
                        return helpPage;
                    }
                }).into(new ResourceTarget<String>() {
            @Override
            public void onResourceReady(String url) {
                super.onResourceReady(url);

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // A null result becomes "", so the "url" extra is never null.
                url = TextUtils.isEmpty(url) ? "" : url;
                intent.putExtra("url", url);
                intent.putExtra("showTitle", "yes");
                intent.putExtra("with_share", false);
                intent.putExtra("is_web_app", true);
                startActivity(intent);
            }
        });
    }

    private void openNewFeature() {
        Intent intent = new Intent(getActivity(),
                WebViewActivity.class);
        intent.putExtra("url", getResources().getString(R.string.new_feature_url));
        startActivity(intent);
    }
    private void openAvailableMinute() {
        Intent intent = new Intent(getActivity(),
                AvailableMinuteActivity.class);
        startActivity(intent);
    }

    private void sendFeedback() {
        // A no-argument Handler binds to the looper of the thread that calls sendFeedback. The
        // chat is therefore opened on that thread, while the remote call runs on the worker below.
        final Handler h = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The display name of the customer-service account comes from PublicAccountDao,
                // keyed by the address built on the worker thread. The chat is opened with type 4.
                String csName = PublicAccountDao.getInstance(getActivity()).getName((String) msg.obj);
                ChatHelper.startChatActivity(getActivity(), ChatActivity.class, (String)msg.obj,
                        csName, 4);
            }
        };
        Runnable runnable = new Runnable() {
            public void run() {
                String serverUserName = null;
                try {
                    serverUserName = "customerservice@jepublic." + coreService.getXmppConnection().getServiceName();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // When the remote call failed, serverUserName is still null and no message is
                // sent, so nothing opens.
                if (!TextUtils.isEmpty(serverUserName)) {
                    Message.obtain(h, 0, serverUserName).sendToTarget();
                }
            }
        };
        new Thread(runnable, "thread_" + TAG + "_onNaviItemFeedback").start();
    }

    private void openCooperationPlatform() {
        Intent intent = new Intent(getActivity(), CooperationPlatformActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        MobclickAgent.onEvent(getActivity(), "system_setting");
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }



    @Override
    public void onVersionReceived(Version version) {
        // Glide's Util.assertMainThread throws when called off the main thread, because the views
        // below may only be touched there.
        Util.assertMainThread();
        Log.i(TAG, "onHasNewAppVersion() hasNewVersion = " + ConfigUtils.hasNewVersion(menuView.getContext()) + " ,isVisible() = "+ isVisible());
        // Refreshes only while visible; a hidden fragment gets the same refresh from onResume when
        // it returns.
        if (isVisible()) {
            refreshHeader();
            refreshMenu();
        }
    }

    /**
     * Each holder registers itself as its item view's click listener and forwards clicks to the
     * ItemClickListener set by the subclass. The adapter position is passed as both position and
     * id, matching CustomMenuAdapter.getItemId.
     */
    public static abstract class BaseViewHolder<MENUITEM extends NavigationItem> extends
            RecyclerView.ViewHolder implements View.OnClickListener {

        private ItemClickListener clickListener;

        public BaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.clickListener != null) {
                clickListener.onItemClick((ViewGroup) v.getParent(), v, getAdapterPosition(),
                        getAdapterPosition());
            }
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public abstract void bindItem(MENUITEM item, int position);
    }

    /**
     * Static nested class with an explicit fragment reference. It requests a 150x150 bitmap, and
     * avatarName keeps the jid used to colour the fallback background.
     */
    static class AvatarTarget extends SimpleTarget<Bitmap> {

        AvatarTarget(NavigationFragment fragment, int width, int height, String jid) {
            super(width, height);
            this.avatarName = jid;
            this.outer = fragment;
        }

        final String avatarName;
        final NavigationFragment outer;
        /**
         * The method that will be called when the resource load has finished.
         *
         * @param resource the loaded resource.
         * @param glideAnimation An animation used to display the loaded resource.
         */
        @Override
        public void onResourceReady(Bitmap resource,
                                    GlideAnimation glideAnimation) {
            showAvatar(resource, glideAnimation);
        }

        /**
         * The header shows the full bitmap; the host gets a copy cropped to a circle and scaled to
         * 40 dp.
         */
        public void showAvatar(Bitmap bitmap, GlideAnimation glideAnimation) {

            outer.avatarView.setCharacterview(false);
            outer.avatarView.setImageBitmap(bitmap);
            if (outer.listener != null) {
                Drawable circleBitmap = outer.toCircleDrawable(bitmap);
                outer.listener.setIcon(circleBitmap);
            }
        }
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            outer.avatarView.setBackgroundColor(avatarName);
            outer.avatarView.setCharacterview(true);
            outer.avatarView.setTitleText(outer.userName);
            if (outer.listener != null) {
                outer.listener.setIconDrawable(outer.textAvatarDrawable(outer.getAvatarText(outer.userName)));
            }
        }
    }

    /**
     * Keeps the host listener so ItemClickAdapter can reach it. A tap reports the item view's id,
     * which bindItem sets from the item's idRes.
     */
    public static class SimpleViewHolder<MENUITEM extends ResourceItem> extends BaseViewHolder<MENUITEM> {
        public ImageView iconView;
        public TextView titleView;
        NavigationIconListener listener;
        public SimpleViewHolder(View itemView, NavigationIconListener listener) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            this.listener = listener;
            setClickListener(new ItemClickAdapter(this));
        }

        @Override
        public void bindItem(MENUITEM item, int position) {
            // Setting the view id is what routes clicks: ItemClickAdapter sends view.getId(), for
            // example R.id.system_setting, to the host.
            itemView.setId(item.getIdRes());
            iconView.setImageResource(item.getDrawableRes());
            titleView.setText(item.getStringRes());
        }
    }
    /**
     * Used for blank separator rows; there is nothing to bind, and clicks still pass through
     * BaseViewHolder.
     */
    public static class SeparateViewHolder extends BaseViewHolder<SeparatorItem> {

        public SeparateViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(SeparatorItem item, int position) {

        }
    }
    /**
     * Adds a second line of text, taken from the item's getTitleRes, below the standard icon and
     * title.
     */
    public static class RemarkableViewHolder extends SimpleViewHolder<StringResItem> {
        private TextView subTitleView;;
        public RemarkableViewHolder(View itemView, NavigationIconListener listener) {
            super(itemView, listener);
            subTitleView = (TextView)itemView.findViewById(R.id.sub_title);
        }
        @Override
        public void bindItem(StringResItem item, int position) {
            super.bindItem(item, position);
            subTitleView.setText(item.getTitleRes());
        }
    }
    /**
     * The new-version mark is decided at bind time. Because refreshMenu and onVersionReceived
     * rebind every row, it appears or disappears after each resume and version update.
     */
    public static class RemarkableNewVerViewHolder extends SimpleViewHolder<ResourceItem> {
        private ImageView newVersionIcon;
        public RemarkableNewVerViewHolder(View itemView, NavigationIconListener listener) {
            super(itemView, listener);
            newVersionIcon = (ImageView) itemView.findViewById(R.id.has_new_version);
        }
        @Override
        public void bindItem(ResourceItem item, int position) {
            super.bindItem(item, position);
            if (ConfigUtils.hasNewVersion(itemView.getContext())) {
                newVersionIcon.setVisibility(View.VISIBLE);
            } else {
                newVersionIcon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The view type is each item's getMenuType, and NavigationItemFactory.createViewHolder turns
     * that type into the matching holder class.
     */
    public static class CustomMenuAdapter<MENUITEM extends NavigationItem> extends
            RecyclerView.Adapter {
        private Context context;
        private List<MENUITEM> items;
        private NavigationIconListener listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseViewHolder<MENUITEM>) holder, position);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createMenuViewHolder(parent, viewType);
        }


        public CustomMenuAdapter(Context context, List<MENUITEM> items, NavigationIconListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
            // Item ids are positions. This works because the list is fixed once initMenu builds
            // it.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // hasStableIds is set to true in the constructor, so the position is what gets
            // returned.
            return hasStableIds() ? position : RecyclerView.NO_ID;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getMenuType();
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty and shows no rows.
            return items != null ? items.size() : 0;
        }

        public BaseViewHolder<MENUITEM> createMenuViewHolder(ViewGroup parent, int menuViewId) {
            return NavigationItemFactory.createViewHolder(parent, menuViewId, listener);
        }

        public void bindViewHolder(BaseViewHolder<MENUITEM> holder, int position) {
            holder.bindItem(items.get(position), position);
        }
    }

    /**
     * Bridges a holder's click to the host through the listener stored on the holder, so all menu
     * rows report through onNaviItemSelected.
     */
    static class ItemClickAdapter implements ItemClickListener {

        final NavigationFragment.SimpleViewHolder holder;

        ItemClickAdapter(NavigationFragment.SimpleViewHolder holder) {
            this.holder = holder;
        }
        @Override
        public void onItemClick(ViewGroup parent, View view, int position, long id) {
            if (holder.listener != null) {
                holder.listener.onNaviItemSelected(view.getId());
            }

        }
    }
}
