/*
 * Shows one contact's avatar full screen in a zoomable photo view and closes on a tap. onCreate
 * binds the core service only when it is already running, and otherwise sends the user to
 * WelcomeActivity. setupContent reads the contact and URL details from the intent, then waits
 * until the photo view has been laid out, so loadAvatar can size its initials placeholder to the
 * real width. Glide then loads the large thumbnail with the token, switching the progress layout
 * to a spinner when the load starts and back to content when it ends.
 */
package com.renlelia.qixin.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.AddrPair;
import com.renlelia.qixin.service.ServerAddr;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.qixin.ui.widget.TextDrawable;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LargeAvatarActivity extends JeActivity {

	String tag = LargeAvatarActivity.class.getSimpleName();

	private PhotoView photoView;
	private String jid;
	private String name;
	private String token;
	private String avatarUrl;

	ProgressLayout progressLayout;

	/**
	 * Replaced by the intent's addr_pair list in setupContent; used to rewrite the avatar URL's
	 * domain.
	 */
	private List<AddrPair> addrPairs = new ArrayList<>();

	// Aidl service
	ICoreService coreService;
	private static final Intent serviceIntent = new Intent();
	private final ServiceConnection serviceConnection = new LargeAvatarServiceConnection(
			this);
	private boolean bound = false;
	static {
		serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
				"com.renlelia.qixin.CoreService"));
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!JeApplication.isCoreServiceRunning(this)) {
            Intent launchIntent = new Intent(this, WelcomeActivity.class);
            startActivity(launchIntent);
            finish();
        } else {
		setContentView(R.layout.activity_larger_avatar_browser);
		bound = bindService(serviceIntent, serviceConnection,
				128);
	}
	}

	@Override
	protected void setupContent() {
		photoView = (PhotoView) findView(R.id.photoView);
		progressLayout = (ProgressLayout) findView(R.id.progress_layout);

		Intent intent = getIntent();
		jid = intent.getStringExtra("jid");
		name = intent.getStringExtra("name");
		token = intent.getStringExtra("token");
		avatarUrl = intent.getStringExtra("avatar_url");
		// The extra is read as a CharSequence list and cast through a raw List, so nothing checks
		// that its elements are AddrPair.
		addrPairs = (List<AddrPair>) (List) intent.getCharSequenceArrayListExtra("addr_pair");

		addLayoutListener(photoView);
	}

	private void addLayoutListener(final PhotoView view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@TargetApi(16)
					@Override
					public void onGlobalLayout() {
						Log.i(tag,
								"PhotoView OnGlobalLayoutListener width x height : "
										+ view.getWidth() + " x "
										+ view.getHeight());
						// Layout can fire before the view has a size, so the listener stays
						// registered until both dimensions are positive, then removes itself so
						// the avatar loads only once.
						if (view.getWidth() > 0 && view.getHeight() > 0) {
							// The removal method was renamed in API 16; older devices use the
							// deprecated name.
							if (android.os.Build.VERSION.SDK_INT >= 16) {
								view.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								view.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}

							loadAvatar(view.getWidth());
						}
					}
				});
	}

	void loadAvatar(int photoViewWidth) {
		// Clearing first cancels any earlier request on this view.
		Glide.clear(photoView);

		int backColor = getResources().getColor(R.color.circle_bg_color);
		// A square initials drawable the width of the view, for example 1080 x 1080 px with a 360
		// px border for a 1080 px wide view, used as both the error and the fallback image.
		TextDrawable loadingDrawable = TextDrawable
				.builder()
				.rectangle()
				.setTextColor(Color.WHITE)
				.setWidth(photoViewWidth)
				.setHeight(photoViewWidth)
				.setBorderWidth(photoViewWidth / 3)
				.shape()
				.build(AvatarUtils.getInitials(name), backColor);
		
		String url;
		// A non-empty avatar_url extra wins; otherwise the URL is looked up from the jid.
		if (TextUtils.isEmpty(avatarUrl)) {
			url = VcardHelper.getInstance(this).getAvatarUrl(jid);
		} else {
			url = avatarUrl;
		}

		// With a null URL nothing is requested, and the view stays cleared.
		if (url != null) {
			if (!TextUtils.isEmpty(url)) {
				url = ServerAddr.getInstance().replaceUrlDomain(url,
						addrPairs);
			}
			
			// The large-thumbnail query is appended after the domain rewrite, so a URL u becomes
			// u?thumbnail=large.
			StringBuilder sb = new StringBuilder(url);
			sb.append("?thumbnail=large");
			
		    // Wraps the URL together with token for the Glide request.
		    GlideUrlWithToken avatarGlideRul = new GlideUrlWithToken(
		            sb.toString(), token);
		    
		    Glide.with(this).load(avatarGlideRul)
		    .fitCenter().crossFade()
		    .placeholder(R.drawable.empty_photo)
		    .error(loadingDrawable)
		    .fallback(loadingDrawable)
		    .into(new GlideDrawableImageViewTarget(photoView) {

		        @Override
		        public void onLoadStarted(Drawable placeholder) {
		            super.onLoadStarted(placeholder);
		            // The spinner shows while loading, and both success and failure switch back to
		            // content.
		            progressLayout.showProgress();
		        }

		        @Override
		        public void onResourceReady(GlideDrawable resource,
		                GlideAnimation<? super GlideDrawable> animation) {
		            super.onResourceReady(resource, animation);
		            progressLayout.showContent();
		        }

		        @Override
		        public void onLoadFailed(Exception e, Drawable errorDrawable) {
		            super.onLoadFailed(e, errorDrawable);
		            progressLayout.showContent();
		        }
		    });
		}
	}

	@Override
	protected void initData() {
		// Any tap on the photo closes the screen.
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				ActivityNavigator.closeActivity(LargeAvatarActivity.this);
			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void loadData() {
		setStatusBarTint(getResources().getColor(R.color.avatar_bg));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbinds only when binding succeeded, then clears the Glide request so it no longer
		// targets the view.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}

		if (photoView != null) {
			Glide.clear(photoView);
		}

		System.exit(0);
	}

}
