/*
 * Builds each row view for the contacts section: a SearchChatResultView made with the parent's
 * context and given full-width, wrap-content list layout params.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class ChatViewFactory
  implements ViewFactory
{
  final SearchResultsViews views;
  
  ChatViewFactory(SearchResultsViews paramSearchResultsViews)
  {
    views = paramSearchResultsViews;
  }
  
  @Override
  public final View createView(ViewGroup paramViewGroup)
  {
    return (SearchChatResultView)SearchResultsViews.setListLayoutParams(SearchChatResultView_.build(paramViewGroup.getContext()));
  }
}
