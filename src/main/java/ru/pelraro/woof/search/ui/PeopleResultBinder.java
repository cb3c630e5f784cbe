/*
 * Binds both people-section row types through one path: the view is cast to PeopleResultView and
 * handed its SearchResult, so both row classes must be PeopleResultView.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;

import ru.pelraro.woof.adapter.ViewBinder;
import ru.pelraro.woof.search.lookup.SearchResult;

final class PeopleResultBinder
  implements ViewBinder
{
  final SearchResultsViews views;
  
  PeopleResultBinder(SearchResultsViews paramSearchResultsViews)
  {
    views = paramSearchResultsViews;
  }
  
  @Override
  public final void bind(View paramView, Object paramObject)
  {
    ((PeopleResultView)paramView).accept((SearchResult)paramObject);
  }
}
