/*
 * Describes the main screen tabs, each pairing a title string resource with the fragment class it
 * shows. getTabs reads the version_type string resource: when it equals "yyy" ignoring case, the
 * tabs are messages, phone, conference and contacts; for any other value they are messages, phone,
 * contacts and apps. Both variants have four tabs, and contacts moves from last to third.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.os.Bundle;

import com.renlelia.qixin.ui.fragment.AppsFragment;
import com.renlelia.qixin.ui.fragment.ConferenceFragment;
import com.renlelia.qixin.ui.fragment.MultipleContactFragment;
import com.renlelia.qixin.ui.fragment.PhoneFragment;
import com.renlelia.qixin.ui.fragment.SessionFragment;
import com.renlelia.xyjt.R;

public class TabInfo {
	
	private int titleResId;
	private Class<?> fragmentClass;
	private Bundle arguments = null;
	
	public TabInfo(int titleResId, Class<?> fragmentClass) {
		this.titleResId = titleResId;
		this.fragmentClass = fragmentClass;
	}
	
	public int getTitleResId() {
		return titleResId;
	}
	
	public Class<?> getFragmentClass() {
		return fragmentClass;
	}
	
	public static TabInfo[] getTabs(Context context){
		String type = context.getResources().getString(R.string.version_type);
		if(type.equalsIgnoreCase("yyy")){
		return new TabInfo[]{ 
				new TabInfo(R.string.fragment_message_text,SessionFragment.class),
				new TabInfo(R.string.tab_phone_text,PhoneFragment.class),
				new TabInfo(R.string.fragment_conference_text, ConferenceFragment.class),
				new TabInfo(R.string.fragment_contacts_text, MultipleContactFragment.class),
		};
		}else{
			return new TabInfo[]{ 
					new TabInfo(R.string.fragment_message_text,SessionFragment.class),
					new TabInfo(R.string.tab_phone_text,PhoneFragment.class),
					new TabInfo(R.string.fragment_contacts_text, MultipleContactFragment.class),
					new TabInfo(R.string.fragment_application_text,AppsFragment.class),
			};
		}
	}
}
