/*
 * Creates the row views for nick results in the people section. Each GlobalContactResultView gets
 * list layout params, and its add button reports to one ContactClickListener shared by all rows.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class GlobalContactViewFactory
  implements ViewFactory
{
  final ContactClickListener listener;
  final SearchResultsViews views;
  
  GlobalContactViewFactory(SearchResultsViews paramSearchResultsViews, ContactClickListener paramContactClickListener)
  {
    views = paramSearchResultsViews;
    listener = paramContactClickListener;
  }
  
  @Override
  public final View createView(ViewGroup paramViewGroup)
  {
    GlobalContactResultView localGlobalContactResultView = (GlobalContactResultView)SearchResultsViews.setListLayoutParams(GlobalContactResultView_.build(paramViewGroup.getContext()));
    // The listener is set once per view, when it is created, not on each bind.
    localGlobalContactResultView.setOnAddContactClickListener(listener);
    return localGlobalContactResultView;
  }
}
