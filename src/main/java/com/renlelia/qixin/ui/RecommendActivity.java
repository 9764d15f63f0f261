/*
 * Builds a screen for recommending the app. It reads the share title, text, target URL, SMS body
 * and QR-code URL through ConfigUtils, and each of the first four falls back to a string resource
 * when empty. It then registers WeChat, WeChat Moments, QQ, Qzone and Sina handlers with one
 * UMSocialService. A tap on a platform row or its button builds a content object, stores it on
 * that shared service with setShareMedia, and then calls share to post it, so the media set last
 * is what gets sent. SMS skips the SDK and opens the system compose screen, and SSO login results
 * return through onActivityResult to the handler for their request code.
 */
package com.renlelia.qixin.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.GlideUrlNoToken;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class RecommendActivity extends JeActivity  implements View.OnClickListener{
	private static final String TAG = RecommendActivity.class.getSimpleName();
	
	private RelativeLayout shareWeixinFriendsLayout;
	private RelativeLayout shareWeixinLayout;
	private RelativeLayout shareQqLayout;
	private RelativeLayout shareQzoneLayout;
	private RelativeLayout shareSmsLayout;
	private RelativeLayout shareXinlangLayout;
	
	private ImageButton shareWeixinFriendsButton;
	private ImageButton shareWeixinButton;
	private ImageButton shareQqButton;
	private ImageButton shareQzoneButton;
	private ImageButton shareSmsButton;
	private ImageButton shareXinlangButton;
	
	private ImageView qrCodeImageView;
	private String name;
	/**
	 * Has no resource fallback, so when the config key is empty the QR image is never loaded.
	 */
	private String qrCodeUrl;
	
	/**
	 * Starts empty and is replaced in onCreate by the config value or the share_with_sms default.
	 */
	private String smsBody = "";
	
	private String shareText;

	/**
	 * Used by every share action; each click overwrites its share media, and postShare sends
	 * whatever was set most recently.
	 */
	private final UMSocialService umengService = UMServiceFactory.getUMSocialService("com.umeng.share");  
	private String shareContent ="";
	private String targetUrl ="";
	private String shareTitle ="";
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		name = getIntent().getStringExtra("name");
		//获取二维码地址
		qrCodeUrl = ConfigUtils.getConfigValue(getApplicationContext(), "client.share.qrCode.url");
		
		//获取友盟分享地址
		targetUrl = ConfigUtils.getConfigValue(getApplicationContext(), "client.share.umeng.website.url");
		// TextUtils.isEmpty is true for null as well as an empty result, so a missing key and a
		// blank value both fall back to default_url; the title, content and SMS checks below
		// follow the same rule.
		if (TextUtils.isEmpty(targetUrl)) {
			targetUrl = getResources().getString(R.string.default_url);
		}
		//获取友盟分享标题
		shareTitle = ConfigUtils.getConfigValue(getApplicationContext(), "client.share.umeng.title");
		if (TextUtils.isEmpty(shareTitle)) {
			shareTitle = getResources().getString(R.string.app_name);
		}
		//获取友盟分享正文
		shareContent = ConfigUtils.getConfigValue(getApplicationContext(), "client.share.umeng.desc");
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = getResources().getString(R.string.share_content_default);
		}
		smsBody = ConfigUtils.getConfigValue(getApplicationContext(), "client.sms.shareApp");
		if (TextUtils.isEmpty(smsBody)) {
			smsBody = getResources().getString(R.string.share_with_sms) ;
		}
		
		// Example: with no "name" extra, name is null and the unknown_name string becomes the
		// format argument of share_with_friends.
		shareText = String.format(getResources().getString(R.string.share_with_friends), name==null?getResources().getString(R.string.unknown_name):name);
		//关闭友盟的toast,默认开启
		umengService.getConfig().closeToast();
		// initSocialSdk registers the platform handlers before any share can happen. setupContent
		// must run before initData because initData attaches listeners to the views that
		// setupContent looks up, and they would still be null otherwise.
		initSocialSdk();
		loadData();
		setupContent();
		initData();
	}
	
	private void initSocialSdk(){
		String appId =getString(R.string.app_id);
    	String appSecret = getString(R.string.app_secret);
    	// 添加微信
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 添加qq
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqHandler.addToSocialSDK();
		// 添加qzone
		QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(this,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qzoneHandler.addToSocialSDK();
		// 添加新浪微博的 SSO 授权 Handler
		umengService.getConfig().setSsoHandler(new SinaSsoHandler());
		UMServiceFactory.getUMSocialService(getResources().getString(R.string.app_name)); 
	}

	@Override
	protected void setupContent() {
		shareWeixinFriendsLayout = (RelativeLayout) findView(R.id.share_weixinfriends_layout);
		shareWeixinLayout = (RelativeLayout) findView(R.id.share_weixin_layout);
		shareQqLayout = (RelativeLayout) findView(R.id.share_qq_layout);
		shareQzoneLayout = (RelativeLayout) findView(R.id.share_qzone_layout);
		shareSmsLayout = (RelativeLayout) findView(R.id.share_sms_layout);
		shareXinlangLayout = (RelativeLayout) findView(R.id.share_xinlang_layout);
		
		shareWeixinFriendsButton = (ImageButton) findView(R.id.share_weixinfriends_button);
		shareWeixinButton = (ImageButton) findView(R.id.share_weixin_button);
		shareQqButton = (ImageButton) findView(R.id.share_qq_button);
		shareQzoneButton = (ImageButton) findView(R.id.share_qzone_button);
		shareSmsButton = (ImageButton) findView(R.id.share_sms_button);
		shareXinlangButton = (ImageButton) findView(R.id.share_xinlang_button);
		
		qrCodeImageView = (ImageView) findView(R.id.qrcode_imgeview);
		Drawable drawable;
		// The getDrawable overload that takes a Theme exists from API 21; older devices use the
		// single-argument form.
		if (VersionUtils.isLollipopOrLater()) {
			drawable = getResources().getDrawable(R.drawable.icon_twodimensioncode,getTheme());
		}else {
			drawable = getResources().getDrawable(R.drawable.icon_twodimensioncode);
		}
		// The same drawable serves as the placeholder while loading and as the image shown if the
		// download fails. With an empty URL Glide is never called.
		if (!TextUtils.isEmpty(qrCodeUrl)) {
			Glide.with(this)
			.load(new GlideUrlNoToken(qrCodeUrl))
			.centerCrop()
			.error(drawable)
			.placeholder(drawable)
			.into(qrCodeImageView);
		}
		//根据版本类型设置显示
		if (getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
			shareQqLayout.setVisibility(View.GONE);
			shareXinlangLayout.setVisibility(View.GONE);
			shareQzoneLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {
		shareWeixinFriendsLayout.setOnClickListener(this);
		shareWeixinLayout.setOnClickListener(this);
		shareQqLayout.setOnClickListener(this);
		shareQzoneLayout.setOnClickListener(this);
		shareSmsLayout.setOnClickListener(this);
		shareXinlangLayout.setOnClickListener(this);
		
		shareWeixinFriendsButton.setOnClickListener(this);
		shareWeixinButton.setOnClickListener(this);
		shareQqButton.setOnClickListener(this);
		shareQzoneButton.setOnClickListener(this);
		shareSmsButton.setOnClickListener(this);
		shareXinlangButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Replaces the action bar content with a custom layout whose back control reaches onClick
		// as tab_back and finishes the activity.
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionbarView = inflater.inflate(R.layout.actionbar_layout2, null);
		actionBar.setCustomView(actionbarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		enforceCustomViewMatchActionbar(actionbarView);
		actionbarView.findViewById(R.id.tab_back).setOnClickListener(this);//返回上一界面
		TextView titleTextView = (TextView) actionbarView.findViewById(R.id.titleText);
		titleTextView.setText(R.string.recommend_qixin);
	}

	private void share(SHARE_MEDIA share_qq){
		// postShare sends the media last set on umengService, so callers must set content before
		// calling. share_qq carries whichever platform is passed, not only QQ. Both listener
		// callbacks are empty, so success or failure is not reported to this screen.
		umengService.postShare(this, share_qq, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {				
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			}
		});		
	}
	
    /**根据requestCode获取相应的SsoHandler**/ 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only request codes that belong to a registered SSO handler return one; results from
        // other activities give null and are ignored here.
        UMSsoHandler ssoHandler = umengService.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_back:
			finish();
			break;

		// Each row and its button share a case, so tapping either starts the same share.
		case R.id.share_weixinfriends_layout:
		case R.id.share_weixinfriends_button:
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(shareContent);
			circleMedia.setTitle(shareTitle);
			circleMedia.setShareImage(new UMImage(this, R.drawable.app_share_icon));
			circleMedia.setTargetUrl(targetUrl);
			umengService.setShareMedia(circleMedia);
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;

		case R.id.share_weixin_layout:
		case R.id.share_weixin_button:
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(shareContent);
			weixinContent.setTitle(shareTitle);
			weixinContent.setShareImage(new UMImage(this, R.drawable.app_share_icon));
			weixinContent.setTargetUrl(targetUrl);
			umengService.setShareMedia(weixinContent);
			share(SHARE_MEDIA.WEIXIN);
			break;

		case R.id.share_qq_layout:
		case R.id.share_qq_button:
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(shareContent);
			// QQ and Qzone use the app name as their title rather than the configured shareTitle
			// used by the two WeChat cases.
			qqShareContent.setTitle(this.getResources().getString(R.string.app_name));
			qqShareContent.setShareImage(new UMImage(this, R.drawable.app_share_icon));
			qqShareContent.setTargetUrl(targetUrl);
			umengService.setShareMedia(qqShareContent);
			share(SHARE_MEDIA.QQ);
			break;

		case R.id.share_qzone_layout:
		case R.id.share_qzone_button:
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(shareContent);
			qzone.setTitle(RecommendActivity.this.getResources().getString(R.string.app_name));
			qzone.setShareImage(new UMImage(RecommendActivity.this, R.drawable.app_share_icon));
			qzone.setTargetUrl(targetUrl);
			umengService.setShareMedia(qzone);
			share(SHARE_MEDIA.QZONE);
			break;

		case R.id.share_sms_layout:
		case R.id.share_sms_button:
			//直接跳至发送短信界面，将有分享语
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
			smsIntent.setData(Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", smsBody );
			try {
				startActivity(smsIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case R.id.share_xinlang_layout:
		case R.id.share_xinlang_button:
			// Sina gets plain text plus an image through the generic setters rather than a
			// platform content object, so no title or target URL is attached.
			umengService.setShareContent(shareContent);
			umengService.setShareMedia(new UMImage(this, R.drawable.app_share_icon));
			share(SHARE_MEDIA.SINA);
		
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
