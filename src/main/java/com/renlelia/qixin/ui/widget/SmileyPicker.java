/*
 * Chat emoticon panel made of a ViewPager of smiley pages, a row of page dots and a grid of smiley
 * groups. The two-argument constructor inflates smiley_layout and calls loadSmileys, which pairs
 * string and drawable ids from SmileyParser by index, fills the text-to-drawable map and wires the
 * pager, grid and their listeners. The package-visible fields context, viewPager, smileyStringIds,
 * selectedGroup, pageTotal and pageIndicators are shared with SmileyItemClickListener and
 * SmileyPageChangeListener, which change the group and page state.
 */
package com.renlelia.qixin.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class SmileyPicker extends RelativeLayout {

	public static final String TAG = SmileyPicker.class.getSimpleName();

	Context context;

	private LayoutInflater inflater;
	ViewPager viewPager;

	private HashMap<String, Integer> smileyResIds = new HashMap<String, Integer>();

	private List<HashMap<String, Integer>> smileyMaps = new ArrayList<HashMap<String, Integer>>();

	/**
	 * Page size for pageTotal here; SmileyItemClickListener repeats the same 15.
	 */
	private final int smileysPerPage = 15;
	/**
	 * Number of times loadSmileys loads the id lists; each group gets the same two lists.
	 */
	private final int groupCount = 1;

	/**
	 * Per group, string resource ids whose text becomes a map key, paired by index with
	 * smileyDrawableIds.
	 */
	List<List<Integer>> smileyStringIds = new ArrayList<List<Integer>>();
	private List<List<Integer>> smileyDrawableIds = new ArrayList<List<Integer>>();

	private GridView gridView;

	List<List<HashMap<String, Integer>>> smileyGroups = new ArrayList<List<HashMap<String, Integer>>>();

	/**
	 * Index of the highlighted group, changed by SmileyItemClickListener, which also recomputes
	 * pageTotal.
	 */
	int selectedGroup = 0;

	int pageTotal = 0;

	EditText inputField;

	/**
	 * One dot per page, rebuilt by refreshPageIndicators and indexed by the page-change listener.
	 */
	List<ImageView> pageIndicators = new ArrayList<ImageView>();

	private LinearLayout indicatorLayout;

	public SmileyPicker(Context context) {
		super(context);

	}

	public SmileyPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		inflater = LayoutInflater.from(this.context);

		View rootView = inflater.inflate(R.layout.smiley_layout, null);

		viewPager = (ViewPager) rootView.findViewById(R.id.chat_smiley_viewpager);
		gridView = (GridView) rootView.findViewById(R.id.group_gridView);
		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.chat_pager_point);
		addView(rootView);

		loadSmileys();
	}

	public void loadSmileys() {

		List<HashMap<String, Integer>> group = new ArrayList<HashMap<String, Integer>>();
		List<Integer> groupIcons = new ArrayList<Integer>();

		for (int i = 1; i <= groupCount; i++) {
			List<Integer> ids = SmileyParser.loadResourceIds("com.renlelia.qixin.R$string", "smiley_str_");

			List<Integer> drawableIds = SmileyParser.loadResourceIds("com.renlelia.qixin.R$drawable", "smiley_");

			smileyStringIds.add(ids);
			smileyDrawableIds.add(drawableIds);
		}

		for (int i = 0; i < smileyStringIds.size(); i++) {
			List<HashMap<String, Integer>> groupMaps = new ArrayList<HashMap<String, Integer>>();
			List<Integer> groupIds = new ArrayList<Integer>();
			List<Integer> stringIds = smileyStringIds.get(i);
			List<Integer> drawableIds = smileyDrawableIds.get(i);

			// all groups share the same map and list fields
			for (int j = 0; j < smileyStringIds.get(i).size(); j++) {
				String str = context.getResources().getString(stringIds.get(j));
				// The j-th string and the j-th drawable are taken to match; a shorter drawable
				// list throws IndexOutOfBoundsException.
				smileyResIds.put(str, drawableIds.get(j));
				smileyMaps.add(smileyResIds);
			}

			smileyGroups.add(smileyMaps);
		}

		// Ceiling of count / 15: 40 smileys give 39 / 15 + 1 = 3 pages, and an empty group still
		// gives 1. It needs at least one group, which groupCount ensures.
		pageTotal = (smileyStringIds.get(0).size() - 1) / smileysPerPage + 1;
		viewPager.setAdapter(new SmileyPagerAdapter(this));

		refreshPageIndicators();

		// The group grid gets 100 px per group and full height.
		int width = smileyStringIds.size() * 100;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);

		gridView.setAdapter(new SmileyGroupAdapter(this));

		gridView.setOnItemClickListener(new SmileyItemClickListener(this));

		viewPager.addOnPageChangeListener(new SmileyPageChangeListener(this));

	}

	public void refreshPageIndicators() {
		// Old dots leave both the layout and the list, so their count matches the new pageTotal;
		// the first dot starts green.
		indicatorLayout.removeAllViews();
		pageIndicators.clear();

		for (int i = 0; i < pageTotal; ++i) {
			ImageView imageView = new ImageView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(params);
			if (i == 0) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.tab_green));
			} else {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.tab_grey));
			}
			pageIndicators.add(imageView);

			indicatorLayout.addView(imageView);
		}
	}

	/**
	 * Only stores the field; the context argument is not used.
	 */
	public void bindEditText(Context context, EditText inputField) {
		this.inputField = inputField;
	}

	public void hide(Context context) {
		// The context must be a ChatActivity or the cast throws ClassCastException; hiding also
		// sets the window's soft input mode to adjust-resize.
		if (getVisibility() != GONE) {
			setVisibility(View.GONE);
			((ChatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

	}

}
