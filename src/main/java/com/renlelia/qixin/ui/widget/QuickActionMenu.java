/*
 * Builds a popup menu of action items and places it beside an anchor view. Each added item becomes
 * an inflated row in the tracks container, with a QuickActionClickListener that reports its
 * position and id to the ActionClickListener. showAt measures the content, picks x from the anchor
 * and screen width and y from whichever side of the anchor has more room, shrinking the scroll
 * view when the content does not fit, then positions the matching arrow, picks an animation and
 * shows the window. keepOpen, cleared on each show, decides whether onDismiss notifies the
 * DismissListener.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

public class QuickActionMenu extends BasePopup implements PopupWindow.OnDismissListener {

	private View anchorView;
	private View rootView;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private LayoutInflater inflater;
	private ViewGroup trackContainer;
	private ScrollView scrollView;
	ActionClickListener onActionClickListener;
	private DismissListener onDismissListener;
	/**
	 * Package-visible so QuickActionClickListener can set it; reset to false at the start of every
	 * showAt.
	 */
	boolean keepOpen;

	private List<ActionItem> actionItems = new ArrayList<ActionItem>();

	/**
	 * Measured only on the first showAt and reused after that, so rows added later do not change
	 * the placement math.
	 */
	private int popupWidth = 0;
	/**
	 * Counts items only and gives each row its position, equal to its index in actionItems;
	 * insertIndex also counts separators.
	 */
	private int actionCount;
	private int animStyle;
	private int orientation;
	private int insertIndex;

	public QuickActionMenu(Context context, int orientation) {
		super(context);
		this.orientation = orientation;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// orientation 0 is horizontal
		if (this.orientation == 0) {
			inflateLayout(R.layout.popup_horizontal);
		} else {
			inflateLayout(R.layout.popup_vertical);
		}
		animStyle = 5;
		actionCount = 0;
	}
	
	public ActionItem getActionItem(int index){
		return actionItems.get(index);
	}

	/**
	 * Replaces the root and the tracks, arrow and scroller views found in it, so the layout must
	 * define those ids; rows added earlier stay in the old root.
	 */
	public void inflateLayout(int resource) {
		rootView = (ViewGroup) inflater.inflate(resource, null);
		trackContainer = (ViewGroup) rootView.findViewById(R.id.tracks);
		arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		scrollView = (ScrollView) rootView.findViewById(R.id.scroller);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnActionClickListener(ActionClickListener listener) {
		onActionClickListener = listener;
	}

	public void addActionItem(ActionItem actionItem) {
		actionItems.add(actionItem);
		String title = actionItem.getTitle();
		View container;
		if (orientation == 0) {
			container = inflater.inflate(R.layout.action_item_horizontal, null);
		} else {
			container = inflater.inflate(R.layout.action_item_vertical, null);
		}

		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		final int position = actionCount;
		final int actionId = actionItem.getActionId();

		container.setOnClickListener(new QuickActionClickListener(this,position,actionId));
		container.setFocusable(true);
		container.setClickable(true);
		// Horizontal menus put a separator before every row but the first. Insertion starts at
		// index 0, so rows precede any children the layout already holds; three items give row,
		// separator, row, separator, row at indexes 0 to 4.
		if (orientation == 0 && actionCount != 0) {
			View separator = inflater.inflate(R.layout.horiz_separator, null);
			separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT));
			separator.setPadding(5, 0, 5, 0);
			trackContainer.addView(separator, insertIndex);
			insertIndex++;
		}
		trackContainer.addView(container, insertIndex);
		actionCount++;
		insertIndex++;
	}

	public void showAt(View anchor) {
		prepareShow();
		keepOpen = false;
		int xPos, yPos;
		int arrowPos;
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = rootView.getMeasuredHeight();
		if (popupWidth == 0) {
			popupWidth = rootView.getMeasuredWidth();
		}
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Example: screen 720, anchor left 600 and width 100, popup 300: 900 overflows, so x = 600
		// - 200 = 400, right-aligning popup and anchor, and the arrow sits 650 - 400 = 250 px in.
		if ((anchorRect.left + popupWidth) > screenWidth) {
			xPos = anchorRect.left - (popupWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;
			arrowPos = anchorRect.centerX() - xPos;

		} else {
			// An anchor wider than the popup gets it centred; otherwise the popup starts at the
			// anchor's left edge.
			if (anchor.getWidth() > popupWidth) {
				xPos = anchorRect.centerX() - (popupWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
			arrowPos = anchorRect.centerX() - xPos;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes above only when strictly more screen lies above the anchor; a tie places
		// it below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// Too tall for the space above: the window is pinned at y 15 and the scroll view is
			// cut to that space minus the anchor's height.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;

			// Below the anchor, the scroll view is cut to the remaining height when the content
			// would run off screen.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// Above the anchor the down arrow shows, below it the up arrow.
		int arrowId = onTop ? R.id.arrow_down : R.id.arrow_up;

		positionArrow(arrowId, arrowPos);


		applyAnimation(screenWidth, anchorRect.centerX(), onTop);

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public View getAnchorView() {
		return anchorView;
	}

	// styles: 1 left, 2 right, 3 center, 4 reflect, 5 picked from the arrow position
	private void applyAnimation(int screenWidth, int requestedX, boolean onTop) {
		// Style 5 compares the arrow's left edge, anchor centre minus half the arrow width, with
		// screen quarters: on a 720 px screen, up to 180 is left, below 540 is centre, the rest
		// right.
		int anim = R.style.Animations_PopUpMenu_Left;

		int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

		switch (animStyle) {
		case 1:
			anim = (onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			break;

		case 2:
			anim = (onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right;
			break;

		case 3:
			anim = (onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center;
			break;
		case 4:
			anim = (onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect;
			break;

		case 5:
			if (arrowPos <= screenWidth / 4) {
				anim = (onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				anim = (onTop) ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center;
			} else {
				anim = (onTop) ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right;
			}

			break;
		// Any other style returns without calling setAnimationStyle, so the window keeps its
		// current animation.
		default:
			return;
		}
		popupWindow.setAnimationStyle(anim);
	}

	private void positionArrow(int id, int requestedX) {
		final View arrow = (id == R.id.arrow_up) ? arrowUp : arrowDown;
		final View hideArrow = (id == R.id.arrow_up) ? arrowDown : arrowUp;

		// Both arrows use the up arrow's width; subtracting half of it centres the chosen arrow on
		// requestedX.
		final int arrowWidth = arrowUp.getMeasuredWidth();

		arrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		param.leftMargin = requestedX - arrowWidth / 2;
		hideArrow.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onDismiss() {
		// Forwards the close only when no unchecked item click has set keepOpen since the last
		// showAt.
		if (!keepOpen && onDismissListener != null) {
			onDismissListener.onDismissed();
		}
	}
}
