/*
 * Click handler that opens an article through ChatAdapter, picking the opener from the action code
 * stored by the constructor.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.Article;

class ChatAdapter$51
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final int action;
  final Article article;
  final boolean showConfirm;

  ChatAdapter$51(ChatAdapter paramChatAdapter, int paramInt, Article paramArticle, boolean paramBoolean)
  {
    adapter = paramChatAdapter;
    action = paramInt;
    article = paramArticle;
    showConfirm = paramBoolean;
  }

  @Override
  public void onClick(View paramView)
  {
    // Action 0 uses openArticleInWebView and honours showConfirm, action 1 uses openArticle, and
    // unmatched codes ignore the click.
    if (action == 0)
      adapter.openArticleInWebView(article, showConfirm);
    else if (action == 1)
      adapter.openArticle(article);
  }
}
