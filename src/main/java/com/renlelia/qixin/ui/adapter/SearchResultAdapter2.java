/*
 * Lists search results. updateData swaps in a new list of SearchItem and a keyword. getView draws
 * each item with a circular avatar, its highlight text as the title, and a second line built from
 * the item's name plus a label for where the match came from. The avatar URL comes from the
 * chat-room store, the public-account store or the item itself, depending on the jid, with a
 * generated bitmap as the fallback. When the keyword occurs in the second line, that occurrence is
 * drawn in red through Html.fromHtml.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.List;
import java.util.Locale;

public class SearchResultAdapter2 extends BaseAdapter {

	private Context context;
	private ICoreService coreService;
	private VcardHelper dataStore;
	private LayoutInflater inflater = null;
	private List<SearchItem> items;
	private String keyword = null;
	
	public SearchResultAdapter2(Context context, ICoreService coreService) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.coreService = coreService;
		dataStore = new VcardHelper(this.context);
	}
	
	/**
	 * The keyword is stored lower-cased with the English locale so that getView matches it the
	 * same way on every device. A null keyword makes getView build rows without the red keyword.
	 */
	public void updateData(String keyword, List<SearchItem> items) {
		// The previous list is emptied in place before the new one is stored, so any other holder
		// of that list sees it empty too.
		if (this.items != null) {
			this.items.clear();
		}
		if (keyword != null) {
			this.keyword = keyword.toLowerCase(Locale.ENGLISH);
		} else {
			this.keyword = null;
		}
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null, which getView treats as no item.
		return (items != null && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchItem item = (SearchItem) getItem(position);
		// With no item, no row is built and convertView is returned as given, which
		// may be null.
		if (item == null) {
			return convertView;
		}
		
		final SearchResultHolder2 holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_upshot_item, null);
			holder = new SearchResultHolder2();
			holder.titleText = (TextView) convertView.findViewById(R.id.search_upshot_title);
			holder.lastMessageText = (TextView) convertView.findViewById(R.id.search_upshot_last_message);
			holder.avatar = (ImageView) convertView.findViewById(R.id.search_upshot_participant_avatar);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultHolder2) convertView.getTag();
		}

		String iconUrl;
		// The jid decides the avatar source: jids containing "conference" use the room avatar,
		// jids containing "@jepublic" use the public account icon, and any other jid uses
		// getShortPinyin() as the URL.
		if (item.getJid().contains("conference")) {
			iconUrl = ChatRoomProvider.getInstance(context).getRoomAvatarUrl(item.getJid());
		} else if (item.getJid().contains("customerservice@jepublic") || item.getJid().contains("@jepublic")) {
			iconUrl = PublicAccountDao.getInstance(context).getIconUrl(item.getJid());
		} else {
			iconUrl = item.getShortPinyin();
		}
		
		//设置默认圆形头像
		Bitmap defaultBitmap = AvatarUtils.createAvatarBitmap(context,
				false, item.getJid(), item.getHighlight());
		GlideImageLoader.loadCircleBitmap(context, holder.avatar, defaultBitmap, iconUrl);
		
		holder.titleText.setText(item.getHighlight());
		String query = item.getName();
		// The type number picks the source label appended to the name. Types 3 and 5 also replace
		// the MYSELF token with the localized word, and unknown types keep the name alone.
		switch(item.getType()) {
		case 6:
			query = item.getName() + " " + context.getString(R.string.query_from_history_message);
			break;
		case 4:
			query = item.getName() + " " + context.getString(R.string.query_from_groups);
			break;
		case 3:
			query = item.getName().replace("MYSELF", context.getString(R.string.myself)) + " " + context.getString(R.string.query_from_discuss_session);
			break;
		case 1:
			query = item.getName() + " " + context.getString(R.string.query_from_contacts);	
			break;
		case 8:
			query = item.getName() + " " + context.getString(R.string.query_from_friend);
			break;
		case 2:
			query = item.getName() + " " + context.getString(R.string.query_from_local_contacts);
			break;
		case 5:
			query = item.getName().replace("MYSELF", context.getString(R.string.myself)) + " " + context.getString(R.string.has_deleted);
			break;
		default:
			
		}
		// The match is found before capitalization and is case-sensitive against the text as
		// built, so only lower-case occurrences of the keyword are found.
		int index = (keyword == null) ? -1 : query.indexOf(keyword);
		
		
		//判断如果是字母    首字母大写
		char ch[] = query.toCharArray();
		if(Character.isLetter(ch[0])){
			query = query.replaceFirst(query.substring(0, 1), query.substring(0, 1).toUpperCase());
		}
		
		if (index >= 0) {
			// The keyword is inserted as stored, in lower case, in place of the match. For the
			// query "alice from contacts" and the keyword "al", the index is 0, and the text
			// becomes a red "al" followed by "ice from contacts", so the capital A is not shown.
			holder.lastMessageText.setText(Html.fromHtml(query.substring(0, index) + "<font color='red'>" + keyword + "</font>" + query.substring(index + keyword.length())));
		} else {
			holder.lastMessageText.setText(query);
		}
		
		
		return convertView;
	}

	
}
