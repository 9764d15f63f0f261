/*
 * Popup window that shows a smiley grid with an animated entry and exit. Showing hides the
 * container, opens the window and waits for the list's first layout before fading and sliding in.
 * Dismissing fades and slides out, and only then closes the window. The package-visible dismissing
 * flag, shared with the animation listeners, stays true through both animations, so dismiss()
 * calls made in between are ignored.
 */
package com.renlelia.qixin.ui.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renlelia.xyjt.R;

public class SmileyPopup extends PopupWindow {
	private Context context;
	boolean dismissing = false;
	/**
	 * Must be set before showing or dismissing, since both animations call it.
	 */
	PopupListener listener;

	public SmileyPopup(Context context, int width, int height, boolean focusable)
	{
		super(LayoutInflater.from(context).inflate(R.layout.popup_window_recycler, null), width, height, focusable);

		this.context = context;

	}

	public void setupRecycler(int columnCount, RecyclerView.Adapter adapter){
		RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerView);

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		// Tapping the content view starts the animated dismiss.
		getContentView().setOnClickListener(new ClickDismissListener(this));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void showAsDropDown(View anchor)
	{
		// Blocks dismiss() until the slide-in ends.
		dismissing = true;

		final LinearLayout container = (LinearLayout) getContentView().findViewById(R.id.linearLayout);
		// Starts transparent so nothing shows before the fade-in.
		container.setAlpha(0);
		super.showAsDropDown(anchor);

		final RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerView);
		// The list height is unknown until layout, so the animation starts from a layout listener.
		ShowLayoutListener onGlobalLayoutListener = new ShowLayoutListener(this, recyclerView, container);
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	@Override
	public void dismiss()
	{
		if (!dismissing) {
			dismissing = true;

			// The listener hears of the dismissal before any animation runs.
			listener.onDismiss();

			final LinearLayout container = (LinearLayout) getContentView().findViewById(R.id.linearLayout);
			RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerView);

			// The current list height is the slide-out distance.
			final int height = recyclerView.getHeight();

			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(container, "alpha", 1, 0);
			fadeOut.setDuration(500);
			fadeOut.addUpdateListener(new FadeOutUpdateListener(this));
			fadeOut.addListener(new SlideOutAnimatorListener(this, height, recyclerView));
			fadeOut.start();
		}
	}

	public void dismissWithoutAnimation()
	{
		// Closes at once, skipping the dismissing guard and the animations;
		// SlideOutAnimationListener calls it when the slide ends.
		super.dismiss();
	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}


}
