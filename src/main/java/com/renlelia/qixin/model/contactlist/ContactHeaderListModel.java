/*
 * Lays out the rows of a contacts header list as one flat, position-indexed sequence and answers
 * item, type and id lookups for a list adapter. The recent contacts fill positions 0 to R-1, where
 * R is their count. Two fixed rows follow, then the customer-service row when present, then the
 * recentContactItem row and the public accounts when that list is non-empty. Every lookup tests
 * the position predicates in the same order, and getCount and toPublicIndex count the same
 * optional rows, so adding or reordering a row means changing all of them together.
 */
package com.renlelia.qixin.model.contactlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.model.session.entry.AvatarListItem;
import com.renlelia.qixin.model.session.entry.ContactListItem;
import com.renlelia.qixin.model.session.entry.GroupListItem;
import com.renlelia.qixin.model.session.entry.HeaderListItem;
import com.renlelia.qixin.model.session.entry.SectionListItem;
import com.renlelia.qixin.model.session.entry.SessionListItem;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * MODEL，存储ListView展示的数据
 * 
 */
public class ContactHeaderListModel {
	private Context context;
	private ICoreService coreService;
	/**
	 * Built with id -1 and a title chosen by the version_type resource; shown just before the
	 * public accounts.
	 */
	private HeaderListItem recentContactItem;
	private AvatarListItem topChatroomItem;
	private AvatarListItem localContactsItem;
	/**
	 * Null unless initCustomerService found the account or setCustomerServiceItem set it; null
	 * removes its row and moves later positions up by one.
	 */
	private SectionListItem customerServiceItem;
	/**
	 * Either list may be null, which counts as empty.
	 */
	private List<ContactListItem> contacts;
	private List<GroupListItem> publicAccounts;

	public ContactHeaderListModel(Context context, ICoreService coreService) {
		this.context = context;
		// coreService must be set before the init calls, because initCustomerService reads it.
		this.coreService = coreService;

		initTopItems(context);
		initCustomerService(context);
		initRecentItem(context);
	}

	private void initRecentItem(Context context) {
        // The comparison ignores case, so YYY also selects the recent-contact label.
        if (context.getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
            recentContactItem = HeaderListItem.createHeaderListItem(-1L, context.getResources().getString(R.string.label_recent_contact));
        } else {
            recentContactItem = HeaderListItem.createHeaderListItem(-1L, context.getResources().getString(R.string.business_friend));
        }
	}

	private void initTopItems(Context context) {
		// Both default images are cropped to circles with one shared transformation and wrapped as
		// drawables with id -1.
		CropCircleTransformation ccTransformation = new CropCircleTransformation(context);
		String chatRoomTitle = context.getResources().getString(R.string.top_contact_chatroom);
		Bitmap chatRoomHeader = DefaultImages.getRoomBitmap(context);
		chatRoomHeader = GlideImageLoader.transformBitmap(context, chatRoomHeader, ccTransformation);
		topChatroomItem = AvatarListItem.createAvatarListItem(-1L, chatRoomTitle, null, new BitmapDrawable(context
				.getResources(), chatRoomHeader));

		String localContactTitle = context.getResources().getString(R.string.local_contacts);
		Bitmap normalHeader = DefaultImages.getAvatarBitmap(context);
		normalHeader = GlideImageLoader.transformBitmap(context, normalHeader, ccTransformation);
		localContactsItem = AvatarListItem.createAvatarListItem(-1L, localContactTitle, null, new BitmapDrawable(
				context.getResources(), normalHeader));
	}

	/**
	 * 在有权限的情况下，获取'客服号'数据
	 */
	private void initCustomerService(Context context) {
		boolean visible;
		// Boolean.valueOf gives true only for the text true in any case, so a missing or other
		// value hides the row.
		String csVisible = ConfigUtils.getConfigValue(context, "publicAccount.customerservice.show");
		try {
			visible = Boolean.valueOf(csVisible).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			visible = true;
		}
		if (visible) {
			String customerServiceId = null;
			try {
				// The account jid is customerservice@jepublic. plus the service name; a
				// RemoteException leaves it null.
				customerServiceId = "customerservice@jepublic." + coreService.getXmppConnection().getServiceName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The row is built only when the public account store already has this jid, and it
			// takes its name and icon URL from there.
			if (PublicAccountDao.getInstance(context).hasJid(customerServiceId)) {
				customerServiceItem = SectionListItem.createSectionListItem(-1L,
						PublicAccountDao.getInstance(context).getName(customerServiceId),
						PublicAccountDao.getInstance(context).getIconUrl(customerServiceId),
						AvatarUtils.getAvatarDrawable(context, customerServiceId, ""), customerServiceId);
			}
		}
	}

	/**
	 * Worked example: 3 recent contacts, a customer-service row and 2 public accounts give 3 + 1 +
	 * 1 + 1 + 1 + 2 = 9 rows.
	 */
	public int getCount() {
		int count = getRecentCount();
		if (hasRecent()) {
			count += 1;
		}
		if (hasLocal()) {
			count += 1;
		}
		if (hasCustomerService()) {
			count += 1;
		}
		if (hasPublicAccounts()) {
			count += 1;
		}
		if (hasTop()) {
			count += getPublicCount();
		}
		return count;
	}

	/**
	 * With the counts of that example, positions 0 to 2 are contacts, 3 is topChatroomItem, 4 is
	 * localContactsItem, 5 is customerServiceItem, 6 is recentContactItem and 7 to 8 are public
	 * accounts; positions past the end return null.
	 */
	public SessionListItem getItem(int position) {
		SessionListItem item = null;
		if (isRecentPosition(position)) {
			item = contacts.get(toRecentIndex(position));
		} else if (isLocalPosition(position)) {
			item = topChatroomItem;
		} else if (isCustomerServicePosition(position)) {
			item = localContactsItem;
		} else if (isTopPosition(position)) {
			item = customerServiceItem;
		} else if (isHeaderPosition(position)) {
			item = recentContactItem;
		} else if (isPublicPosition(position)) {
			item = publicAccounts.get(toPublicIndex(position));
		}

		return item;
	}

	/**
	 * Returns the type of the item at the position, tested in the same order as getItem, or 0 when
	 * no predicate matches.
	 */
	public int getItemCount(int position) {
		int type = 0;
		if (isRecentPosition(position)) {
			type = contacts.get(toRecentIndex(position)).getType();
		} else if (isLocalPosition(position)) {
			type = topChatroomItem.getType();
		} else if (isCustomerServicePosition(position)) {
			type = localContactsItem.getType();
		} else if (isTopPosition(position)) {
			type = customerServiceItem.getType();
		} else if (isHeaderPosition(position)) {
			type = recentContactItem.getType();
		} else if (isPublicPosition(position)) {
			type = publicAccounts.get(toPublicIndex(position)).getType();
		}

		return type;
	}

	/**
	 * Returns 0 for a position that matches no row.
	 */
	public long getItemId(int position) {
		long id = 0;
		if (isRecentPosition(position)) {
			id = contacts.get(toRecentIndex(position)).getId();
		} else if (isLocalPosition(position)) {
			id = topChatroomItem.getId();
		} else if (isCustomerServicePosition(position)) {
			id = localContactsItem.getId();
		} else if (isTopPosition(position)) {
			id = customerServiceItem.getId();
		} else if (isHeaderPosition(position)) {
			id = recentContactItem.getId();
		} else if (isPublicPosition(position)) {
			id = publicAccounts.get(toPublicIndex(position)).getId();
		}

		return id;
	}

	/**
	 * hasRecent, hasLocal and hasTop are constant true, so the two fixed rows always exist and the
	 * public branch is always considered.
	 */
	public boolean hasRecent() {
		return true;
	}

	public boolean hasLocal() {
		return true;
	}

	public boolean hasCustomerService() {
		return customerServiceItem != null;
	}

	/**
	 * Non-empty public accounts add their own leading row, so an empty list adds no rows at all.
	 */
	public boolean hasPublicAccounts() {
		return hasTop() && (getPublicCount() > 0);
	}

	public boolean hasTop() {
		return true;
	}

	private int toRecentIndex(int position) {
		return position;
	}

	/**
	 * Subtracts the contacts and every row before the first public account; in the example above,
	 * position 7 gives 7 - 3 - 1 - 1 - 1 - 1 = 0.
	 */
	private int toPublicIndex(int position) {
		int index = position - getRecentCount();
		if (hasRecent()) {
			index -= 1;
		}
		if (hasLocal()) {
			index -= 1;
		}
		if (hasCustomerService()) {
			index -= 1;
		}
		if (hasPublicAccounts()) {
			index -= 1;
		}
		return index;
	}

	public final boolean isRecentPosition(int position) {
		int pos = toRecentIndex(position);
		return ((pos >= 0) && (pos < getRecentCount()));
	}

	public boolean isLocalPosition(int position) {
		// True only at position R, the first slot after the contacts, whose row is
		// topChatroomItem.
		return (hasRecent()) && (position == getRecentCount() - 1 + 1);
	}

	/**
	 * Matches position R + 1, the localContactsItem row.
	 */
	public boolean isCustomerServicePosition(int position) {
		boolean isCustomerServicePosition = false;
		if (hasLocal()) {
			int pos = getRecentCount() - 1 + 1;
			if (hasRecent()) {
				pos += 1;
			}
			isCustomerServicePosition = position == pos;
		}
		return isCustomerServicePosition;
	}

	/**
	 * Matches position R + 2, and only when the customer-service item exists.
	 */
	public boolean isTopPosition(int position) {
		boolean isTopPosition = false;
		if (hasCustomerService()) {
			int pos = getRecentCount() - 1 + 1;
			if (hasRecent()) {
				pos += 1;
			}

			if (hasLocal()) {
				pos += 1;
			}
			isTopPosition = position == pos;
		}
		return isTopPosition;
	}

	/**
	 * Matches the slot right after the customer-service row, or after the fixed rows when that is
	 * absent, and only when public accounts exist.
	 */
	public boolean isHeaderPosition(int position) {
		boolean isHeaderPosition = false;
		if (hasPublicAccounts()) {
			int pos = getRecentCount() - 1 + 1;
			if (hasRecent()) {
				pos += 1;
			}

			if (hasLocal()) {
				pos += 1;
			}
			if (hasCustomerService()) {
				pos += 1;
			}

			isHeaderPosition = position == pos;
		}
		return isHeaderPosition;
	}

	/**
	 * A position outside the public range gives an index below 0 or at least the public count, and
	 * returns false.
	 */
	public final boolean isPublicPosition(int position) {
		boolean isPublicPosition = false;
		if (hasTop()) {
			int pos = toPublicIndex(position);
			isPublicPosition = ((pos >= 0) && (pos < getPublicCount()));
		}
		return isPublicPosition;
	}

	public int getRecentCount() {
		return contacts != null ? contacts.size() : 0;
	}

	public int getPublicCount() {
		return publicAccounts != null ? publicAccounts.size() : 0;
	}

	public List<ContactListItem> getRecentItems() {
		return contacts;
	}

	/**
	 * Stores the list reference as given, so later changes to that list change counts and
	 * positions directly.
	 */
	public void setRecentItems(List<ContactListItem> items) {
		contacts = items;
	}

	public List<GroupListItem> getPublicItems() {
		return publicAccounts;
	}

	public void setPublicItems(List<GroupListItem> items) {
		publicAccounts = items;
	}

	/**
	 * Passing null removes the customer-service row, moving the recent-contact row and the public
	 * accounts up by one.
	 */
	public void setCustomerServiceItem(SectionListItem customerServiceItem) {
		this.customerServiceItem = customerServiceItem;
	}
}
