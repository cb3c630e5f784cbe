/*
 * Turns a tap on a group result row into a call to the group click callback, passing the Chat
 * bound to that GroupResultView.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.chatjoin.Chat;

final class GroupClickBinder
  extends ClickBinder
{
  final SearchResultsViews.GroupClickCallback callback;
  final SearchResultsViews views;
  
  GroupClickBinder(SearchResultsViews paramSearchResultsViews, SearchResultsViews.GroupClickCallback paramGroupClickCallback)
  {
    views = paramSearchResultsViews;
    callback = paramGroupClickCallback;
  }
  
  @Override
  public final void onItemClick(View paramView)
  {
    GroupResultView localGroupResultView = (GroupResultView)paramView;
    // A row with no bound Chat is skipped, so onGroupClick never receives null.
    if (localGroupResultView.getBoundData() != null) {
      callback.onGroupClick(localGroupResultView.getBoundData());
    }
  }
}
