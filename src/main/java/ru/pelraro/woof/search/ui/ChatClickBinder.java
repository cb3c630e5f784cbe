/*
 * Turns a tap on a chat search row into a contact selection: the tapped view is cast to
 * SearchChatResultView, and its bound UiContact goes to the select callback.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.dao.UiContact;

final class ChatClickBinder
  extends ClickBinder
{
  final SearchResultsViews.ContactSelectCallback callback;
  final SearchResultsViews views;
  
  ChatClickBinder(SearchResultsViews paramSearchResultsViews, SearchResultsViews.ContactSelectCallback paramContactSelectCallback)
  {
    views = paramSearchResultsViews;
    callback = paramContactSelectCallback;
  }
  
  @Override
  public final void onItemClick(View paramView)
  {
    SearchChatResultView localSearchChatResultView = (SearchChatResultView)paramView;
    // Rows with no bound contact are ignored, so onSelect never receives null.
    if (localSearchChatResultView.getBoundData() != null) {
      callback.onSelect(localSearchChatResultView.getBoundData());
    }
  }
}
