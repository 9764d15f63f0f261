/*
 * Orders chat messages by timestamp, breaking ties by the stored id that BaseMessageHelper returns
 * for each bid.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.service.BaseMessage;

import java.util.Comparator;

class MessageComparator<T> implements Comparator<T> {
	final ChatAdapter adapter;

	public MessageComparator(ChatAdapter a) {
		this.adapter = a;
	}

	@Override
	public int compare(T lhs, T rhs) {
		int result = 0;
		BaseMessage left = (BaseMessage) lhs;
		BaseMessage right = (BaseMessage) rhs;
		// If either timestamp is null, or either id is missing on a tie, the pair compares as
		// equal (0).
		if ((left.getTimeStamp() != null) && (right.getTimeStamp() != null)) {
			if (left.getTimeStamp().getTime() == right.getTimeStamp().getTime()) {
				// Each tie on milliseconds costs two lookups, one per bid, every time the pair is
				// compared.
				String left_id = BaseMessageHelper.getInstance(this.adapter.context).getIdByBid(
						left.getBid());

				String right_id = BaseMessageHelper.getInstance(this.adapter.context).getIdByBid(
						right.getBid());

				// Ids are compared by digit count first, so "9" sorts before "10".
				if ((left_id != null) && (right_id != null))
					result = (left_id.length() != right_id.length())
							? Integer.compare(left_id.length(), right_id.length())
							: left_id.compareTo(right_id);
			} else {
				// Different times compare as Date values, so earlier messages come first.
				result = left.getTimeStamp().compareTo(right.getTimeStamp());
			}
		}
		return result;
	}
}
