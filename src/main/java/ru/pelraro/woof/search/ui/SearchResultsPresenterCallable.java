/*
 * Builds a search results presenter ready for use: create wires in the ContactsController, then
 * afterInject_ runs that controller's afterInject_ before the presenter is returned.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

import java.util.concurrent.Callable;

final class SearchResultsPresenterCallable
  implements Callable
{
  final Context context;
  
  SearchResultsPresenterCallable(Context paramContext)
  {
    context = paramContext;
  }
  
  @Override
  public final Object call()
  {
    SearchResultsPresenter_ localSearchResultsPresenter_ = SearchResultsPresenter_.create(context);
    localSearchResultsPresenter_.afterInject_();
    return localSearchResultsPresenter_;
  }
}
