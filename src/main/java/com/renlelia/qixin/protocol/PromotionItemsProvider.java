/*
 * Turns a getPromotionItems reply into a PromotionItemsIQ. parseIQ scans forward to the
 * getPromotionItems start tag and hands off to parsePromotionItems. That method reads totalItems,
 * and at the first promotionItem passes control to parsePromotionItem, which gathers every
 * remaining item until getPromotionItems closes. The IQ is returned in every case, so a reply
 * without getPromotionItems yields an IQ with nothing set.
 */
package com.renlelia.qixin.protocol;

import android.util.Log;

import com.renlelia.qixin.service.Promotion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the promotion items from the server into a
 * PromotionItemsIQ packet.
 */
public class PromotionItemsProvider implements IQProvider {

	private static final String TAG = PromotionItemsProvider.class
			.getSimpleName();

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		PromotionItemsIQ promotioniter = new PromotionItemsIQ();
		int eventType = parser.getEventType();
		// Stops at the jeExtension end tag or the document end; a missing getPromotionItems leaves
		// the IQ empty.
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("getPromotionItems")) {
					Log.d(TAG, "processPromotionItem  parseIQ");
					parsePromotionItems(parser, promotioniter);
					return promotioniter;
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("jeExtension")) {
					return promotioniter;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return promotioniter;

	}

	public void parsePromotionItems(XmlPullParser parser,
			PromotionItemsIQ promotioniter) throws IOException,
			XmlPullParserException {
		int eventType = parser.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("totalItems")) {
					// 4 is XmlPullParser.TEXT. The count is parsed only when text follows the tag,
					// and a non-numeric text throws NumberFormatException. The value is stored
					// through setPromotionType.
					if (parser.next() == 4) {
						promotioniter.setPromotionType(Integer.parseInt(parser
								.getText()));
					}
				} else if (parser.getName().equals("promotionItem")) {
					// One call consumes all later promotionItem elements, not just this one.
					// Scanning then resumes here until the jeExtension end tag closes.
					parsePromotionItem(parser, promotioniter);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("jeExtension")) {
					return;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

	}

	public void parsePromotionItem(XmlPullParser parser,
			PromotionItemsIQ promotionIter) throws IOException,
			XmlPullParserException {
		// Starts after the first promotionItem start tag, so the first child start tag creates the
		// Promotion. Later items are created by their own promotionItem start tag.
		int eventType = parser.next();
		List<Promotion> items = new ArrayList<Promotion>();
		Promotion mPromotion = null;
		String id;
		String name;
		String icon;
		String url;
		String creationDate;
		do {
			if (eventType == XmlPullParser.START_TAG) {
				if (mPromotion == null) {
					mPromotion = new Promotion();
				}
				if (parser.getName().equals("id")) {
					id = parser.nextText();
					mPromotion.setId(id);
					Log.d(TAG, "id " + id);
				} else if (parser.getName().equals("name")) {
					name = parser.nextText();
					mPromotion.setName(name);
					Log.d(TAG, "name " + name);
				} else if (parser.getName().equals("icon")) {
					icon = parser.nextText();
					mPromotion.setIcon(icon);
					Log.d(TAG, "icon " + icon);
				} else if (parser.getName().equals("url")) {
					url = parser.nextText();
					mPromotion.setUrl(url);
					Log.d(TAG, "url " + url);
				} else if (parser.getName().equals("creationDate")) {
					creationDate = parser.nextText();
					mPromotion.setCreationDate(creationDate);
					Log.d(TAG, "creationDate " + creationDate);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// A closing promotionItem finishes the current Promotion. Resetting it to null
				// makes the next start tag begin a fresh one.
				if (parser.getName().equals("promotionItem")) {
					items.add(mPromotion);
					mPromotion = null;
				} else if (parser.getName().equals("getPromotionItems")) {
					// Items are attached only when getPromotionItems closes; reaching the document
					// end first leaves them unset.
					promotionIter.setItems(items);
					return;
				}
			}

			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

	}
}
