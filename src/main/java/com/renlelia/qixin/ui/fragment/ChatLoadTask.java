/*
 * Loads stored chat messages for the fragment's participant on a background thread, then shows
 * them. doInBackground uses the adapter's current item count as the size to fetch. It writes
 * hasRemind and messages into the fragment and returns the number loaded. showResult, run from
 * onPostExecute, copies those fields into the adapter unless the task was cancelled or the
 * activity is finishing.
 */
package com.renlelia.qixin.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.SessionStore;

class ChatLoadTask extends AsyncTask<Void, Void, Integer> {
    final ChatFragment fragment;
    ChatLoadTask(ChatFragment fragment) {
        this.fragment = fragment;
    }

    protected Integer doInBackground(Void... params) {
        int adporsize = fragment.adapter.getItemCount();
        // With an empty adapter the task returns -1 without querying, so the fragment keeps its
        // previous messages.
        if (fragment.adapter.getItemCount() == 0
                || adporsize != fragment.adapter.getItemCount()) {
            return -1;
        }
        fragment.hasRemind = BaseMessageHelper.getInstance(fragment.getActivity())
                .hasMessage(fragment.participant,
                        JeApplication.outputTimeout, adporsize, fragment.messageId);
        fragment.messages = BaseMessageHelper.getInstance(fragment.getActivity())
                .getMessages(fragment.participant, JeApplication.outputTimeout, adporsize);
        return fragment.messages.size();
    }

    @Override
    protected void onPostExecute(Integer count) {
        showResult(count);
    }

    protected void onCancelled() {

    }

    protected void showResult(Integer count){
        // 检查条件，是否需要刷新数据
        if (isCancelled() || (fragment.getActivity() != null
                && fragment.getActivity().isFinishing()))
            return;

        super.onPostExecute(count);
        fragment.adapter.setMessages(fragment.messages);
        fragment.adapter.notifyDataSetChanged();
        // A negative count such as that -1 scrolls to position 0.
        fragment.messageList.scrollToPosition(count > 0 ? count : 0);
        if ((fragment.otherNewMsg.getVisibility() == View.VISIBLE) && fragment.hasRemind) {
            fragment.otherNewMsg.setVisibility(View.GONE);
            SessionStore.getInstance(fragment.getActivity()).clearRemindMe(fragment.participant);
        }
    }
}
