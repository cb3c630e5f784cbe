/*
 * Forwards a tap on a global contact row to the click callback, together with the UiContact bound
 * to that GlobalContactResultView.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.dao.UiContact;

final class GlobalContactClickBinder
  extends ClickBinder
{
  final SearchResultsViews.ContactClickCallback callback;
  final SearchResultsViews views;
  
  GlobalContactClickBinder(SearchResultsViews paramSearchResultsViews, SearchResultsViews.ContactClickCallback paramContactClickCallback)
  {
    views = paramSearchResultsViews;
    callback = paramContactClickCallback;
  }
  
  @Override
  public final void onItemClick(View paramView)
  {
    // There is no null check here, so a row without bound data passes null to onClick.
    callback.onClick((UiContact)((GlobalContactResultView)paramView).getBoundData());
  }
}
