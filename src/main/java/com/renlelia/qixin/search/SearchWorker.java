/*
 * Runs searches on the shared background looper for its owning SearchHandler. For op 1, token
 * 65536 runs queryDefault with DepartmentContactSearch, CallNumberSearch and PositionSearcher,
 * excluding the owner's filterJid. Any other token is a bit mask choosing which searchers
 * queryWithMask runs. Each path merges the results, sorts them and caps them at
 * JeApplication.inputTimeout when it is non-negative. The results are stored as request.result and
 * sent back to the request's handler with the same token and op.
 */
package com.renlelia.qixin.search;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.JeApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchWorker extends Handler {

	final SearchHandler owner;
	private Comparator<Object> scoreComparator = new ScoreComparator();
	private Comparator<Object> pinyinComparator = new PinyinComparator();

	public SearchWorker(SearchHandler searchHandler, Looper looper) {
		super(looper);
		owner = searchHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int token = msg.what;
		int op = msg.arg1;
		SearchRequest request = (SearchRequest) msg.obj;
		String cookie = (String) request.argument;
		switch (op) {
		case 1:
			// Reset per request, so the log below reports only this request's PinyinMatch time.
			PinyinMatch.totalTimeMs = 0;
			List<SearchItem> upshots = new ArrayList<SearchItem>();
			// Re-enabling here means a cancel made before this request started does not stop it.
			owner.enabled = true;
			ContentResolver resolver = owner.resolverRef.get();
			// Returning here skips the reply, so onQueryComplete is not called for this request.
			if (null == resolver) {
				return;
			} else if (token == 65536) {
				queryDefault(owner.context, resolver, cookie, upshots,
						owner.filterJid);
			} else {
				queryWithMask(token, resolver, cookie, upshots);
			}
			request.result = upshots;
			Log.d(SearchHandler.TAG,
					"Similay spend:" + PinyinMatch.totalTimeMs);
			break;
		}
		// Any op reaches the reply, and for ops other than 1 result stays null.
		Message reply = request.handler.obtainMessage(token);
		reply.obj = request;
		reply.arg1 = op;
		reply.sendToTarget();
	}

	private void queryWithMask(int token, ContentResolver resolver,
			String cookie, List<SearchItem> upshots) {
		if (TextUtils.isEmpty(cookie)) {
			return;
		}
		List<SearchItem> step_upshots = new ArrayList<SearchItem>();
		long t = System.currentTimeMillis();

		// Each stage runs only if its bit is set and enabled is still true, so a cancel skips the
		// remaining stages; bit 2 also needs the core service still reachable.
		if (owner.enabled && (token & 1) != 0) {
			Searcher vcardSearcher = new VcardSearcher(owner.context, resolver, token);
			List<SearchItem> vcardData = vcardSearcher.search(cookie);
			if (vcardData != null) {
				step_upshots.addAll(vcardData);
			}
		}
		
		if (owner.enabled && (token & 2) != 0 && null != owner.serviceRef.get()) {
			Searcher localFriendsSearcher = new ContactSearcher(owner.context,
					resolver, token);
			List<SearchItem> localFriendsData = localFriendsSearcher
					.search(cookie);
			if (localFriendsData != null) {
				step_upshots.addAll(localFriendsData);
			}
		}

		if (owner.enabled && (token & 4) != 0) {
			Searcher constantSearcher = new ContactNameSearcher(owner.context,
					resolver);
			List<SearchItem> constantData = constantSearcher.search(cookie);
			if (constantData != null) {
				step_upshots.addAll(constantData);
			}
		}
		if (owner.enabled && (token & 8) != 0) {
			ConversationSearch searcher = new ConversationSearch(resolver);
			List<SearchItem> conversationData = searcher.search(cookie);
			if (conversationData != null) {
				step_upshots.addAll(conversationData);
			}
		}
		if (owner.enabled && (token & 0x10) != 0) {
			Searcher messageSearcher = new MessageSearcher(resolver, owner.context);
			List<SearchItem> messageData = messageSearcher.search(cookie);
			if (messageData != null) {
				step_upshots.addAll(messageData);
			}
		}
		if (owner.enabled && (token & 0x20) != 0) {
			Searcher fileMessageSearch = new FileMessageSearch(resolver,
					owner.context);
			List<SearchItem> fileData = fileMessageSearch.search(cookie);
			if (fileData != null) {
				step_upshots.addAll(fileData);
			}
		}
		if (owner.enabled && (token & 0x80) != 0) {
			Searcher shortSearcher = new CallNumberSearch(owner.context,
					resolver);
			List<SearchItem> shortData = shortSearcher.search(cookie);
			if (shortData != null) {
				step_upshots.addAll(shortData);
			}
		}
		if (owner.enabled && (token & 0x100) != 0) {
			Searcher positionSearcher = new PositionSearcher(owner.context,
					resolver);
			List<SearchItem> positionData = positionSearcher.search(cookie);
			if (positionData != null) {
				step_upshots.addAll(positionData);
			}
		}
		if (owner.enabled && (token & 0x200) != 0) {
			Searcher friendsSearcher = new FriendSearch(owner.context,
					resolver, token);
			List<SearchItem> friendsData = friendsSearcher.search(cookie);
			if (friendsData != null) {
				step_upshots.addAll(friendsData);
			}
		}

		// A cancel during the last stage drops everything gathered, leaving upshots empty.
		if (owner.enabled && !step_upshots.isEmpty()) {
			step_upshots = owner.dedupeByJid(step_upshots); 
			// 48 is bits 0x10 and 0x20 together; only that exact token sorts by descending sort
			// key, and all others sort by ascending score.
			if(token == 48)
				Collections.sort(step_upshots, pinyinComparator);
			else
				Collections.sort(step_upshots, scoreComparator);
			// For example, inputTimeout 20 with 35 merged items keeps the first 20, and a negative
			// value keeps all.
			if (JeApplication.inputTimeout >= 0
					&& step_upshots.size() > JeApplication.inputTimeout)
				upshots.addAll(step_upshots.subList(0,
						JeApplication.inputTimeout));
			else
				upshots.addAll(step_upshots);
		}
		Log.d(SearchHandler.TAG,
				"upshots size: " + (null == upshots ? 0 : upshots.size())
						+ ", Query expand time :"
						+ (System.currentTimeMillis() - t) + " ms");
	}

	/**
	 * Searches departments, call numbers and positions, leaving out the given jid.
	 */
	private void queryDefault(Context context, ContentResolver resolver,
			String cookie, List<SearchItem> upshots, String excludeJid) {
		// An empty key leaves upshots empty, and the caller still sends the reply.
		if (TextUtils.isEmpty(cookie)) {
			return;
		}
		long t = System.currentTimeMillis();

		Searcher searcher = new DepartmentContactSearch(context, excludeJid);
		List<SearchItem> single_upshots = new ArrayList<SearchItem>();
		List<SearchItem> step_upshots = searcher.search(cookie);
		if (step_upshots != null) {
			single_upshots.addAll(step_upshots);
		}

		Searcher shortSearcher = new CallNumberSearch(owner.context, resolver,
				excludeJid);
		step_upshots = shortSearcher.search(cookie);
		if (step_upshots != null) {
			single_upshots.addAll(step_upshots);
		}

		Searcher positionSearcher = new PositionSearcher(owner.context,
				resolver, excludeJid);
		step_upshots = positionSearcher.search(cookie);
		if (step_upshots != null) {
			single_upshots.addAll(step_upshots);
		}
		// Unlike queryWithMask, this path does not dedupe by jid and does not check enabled
		// between searchers.
		if (!single_upshots.isEmpty()) {
			Collections.sort(single_upshots, scoreComparator);
			if (JeApplication.inputTimeout >= 0
					&& single_upshots.size() > JeApplication.inputTimeout)
				upshots.addAll(single_upshots.subList(0,
						JeApplication.inputTimeout));
			else
				upshots.addAll(single_upshots);
		}

		Log.d(SearchHandler.TAG,
				"upshots size: " + (null == upshots ? 0 : upshots.size())
						+ ", Query expand time :"
						+ (System.currentTimeMillis() - t) + " ms");
	}

}
