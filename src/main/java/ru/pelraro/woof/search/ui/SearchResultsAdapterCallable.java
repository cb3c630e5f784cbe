/*
 * Each call builds a new SearchResultsAdapter_ for the stored context; no instance is kept between
 * calls.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

import java.util.concurrent.Callable;

final class SearchResultsAdapterCallable
  implements Callable
{
  final Context context;
  
  SearchResultsAdapterCallable(Context paramContext)
  {
    context = paramContext;
  }
  
  @Override
  public final Object call()
  {
    return SearchResultsAdapter_.create(context);
  }
}
