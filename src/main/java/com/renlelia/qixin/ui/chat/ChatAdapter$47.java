/*
 * Click handler for an article view that sends the tap to one of two ChatAdapter article openers,
 * picked by an action code fixed when the listener is built.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.Article;

class ChatAdapter$47
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final int action;
  final Article article;
  final boolean showConfirm;

  ChatAdapter$47(ChatAdapter paramChatAdapter, int paramInt, Article paramArticle, boolean paramBoolean)
  {
    adapter = paramChatAdapter;
    action = paramInt;
    article = paramArticle;
    showConfirm = paramBoolean;
  }

  @Override
  public void onClick(View paramView)
  {
    // Code 0 passes showConfirm to openArticleInWebView, code 1 ignores it and calls openArticle,
    // and any other code makes the click do nothing.
    if (action == 0)
      adapter.openArticleInWebView(article, showConfirm);
    else if (action == 1)
      adapter.openArticle(article);
  }
}
