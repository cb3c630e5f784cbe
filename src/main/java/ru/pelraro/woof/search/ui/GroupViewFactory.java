/*
 * Builds the GroupResultView rows for the groups section. Each row is sized to the list width and
 * is wired at creation to one JoinChatListener for its join button, shared by every row this
 * factory makes.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class GroupViewFactory
  implements ViewFactory
{
  final JoinChatListener joinChatListener;
  final SearchResultsViews views;
  
  GroupViewFactory(SearchResultsViews paramSearchResultsViews, JoinChatListener paramJoinChatListener)
  {
    views = paramSearchResultsViews;
    joinChatListener = paramJoinChatListener;
  }
  
  @Override
  public final View createView(ViewGroup paramViewGroup)
  {
    GroupResultView localGroupResultView = (GroupResultView)SearchResultsViews.setListLayoutParams(GroupResultView_.build(paramViewGroup.getContext()));
    localGroupResultView.setOnJoinChatClickListener(joinChatListener);
    return localGroupResultView;
  }
}
