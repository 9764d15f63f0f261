/*
 * Shows a fixed list of three languages (Simplified Chinese, Traditional Chinese, US English) in a
 * RecyclerView and reports the one the user taps to the host activity. The host must implement
 * LocaleChangeListener; it is told when this fragment attaches and detaches. When the view is
 * created, the adapter receives the list together with the entry that should start selected, and
 * it calls back into onLanguageSelected on a tap.
 */
package com.renlelia.qixin.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.ui.adapter.LanguageEntity;
import com.renlelia.qixin.ui.adapter.LanguageSelectListener;
import com.renlelia.qixin.ui.adapter.LanguageSwitchListAdapter;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSwitchListFragment extends JeFragment implements LanguageSelectListener {

	/**
	 * Holds the host activity from onAttach until onDetach and is null outside that window.
	 */
	private LocaleChangeListener listener;
	private RecyclerView recyclerView;

	public static LanguageSwitchListFragment newInstance() {
		LanguageSwitchListFragment fragment = new LanguageSwitchListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected void onPrepare() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement LocaleChangeListener fails with a
		// RuntimeException, so a wrong host is caught at once.
		if(context instanceof LocaleChangeListener){
			listener = (LocaleChangeListener) context;
			listener.onAttachFragment(this);
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement IOnFragmentInteractionListener");
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// The host is notified before the reference is cleared; swapping these two lines would
		// make this call fail on null.
		listener.onFragmentChanged(this);
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	protected void onLoad() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gzb_fragment_language_switch_list, container, false);
		initRecyclerView(rootView);
		return rootView;
	}

	private void initRecyclerView(View rootView) {

		recyclerView = (RecyclerView) findView(rootView, R.id.ryv_language_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		// With no item animator, a change of selection redraws rows at once, with no change
		// animation.
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(createAdapter(rootView.getContext()));
	}

	@NonNull
	private LanguageSwitchListAdapter createAdapter(Context context) {
		LanguageSwitchListAdapter adapter = new LanguageSwitchListAdapter(context);
		adapter.setLanguageSwitchListener(this);

		List<LanguageEntity> list = new ArrayList<>(3);
		// This entry stands for the saved locale and is only used to test membership of the list;
		// it is never shown, so its label is never displayed.
		LanguageEntity defaultLanguage = new LanguageEntity(ConfigUtils.getLocale(context), "DEFAULT_LANGUAGE", null);
		LanguageEntity china = new LanguageEntity(Locale.SIMPLIFIED_CHINESE, "简体中文", null);
		LanguageEntity trand_china = new LanguageEntity(Locale.TRADITIONAL_CHINESE, "繁體中文", null);
		LanguageEntity english = new LanguageEntity(Locale.US, "English", null);
		list.add(china);
		list.add(trand_china);
		list.add(english);
		// Preselect the saved language if it is one of the offered ones, else Simplified Chinese
		adapter.replaceItems(list, list.contains(defaultLanguage)?defaultLanguage:china);
		return adapter;
	}

	@Override
	public void onLanguageSelected(LanguageEntity entity) {
		LogWrapper.info("LanguageSwitchListFragment", "#onSelectLanguage: " + entity);

		// A selection delivered after detach is logged but not forwarded.
		if(listener != null){
			listener.setLocale(entity.getLocale());
		}
	}

}
