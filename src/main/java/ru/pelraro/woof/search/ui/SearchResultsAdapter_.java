/*
 * A SearchResultsBase that keeps the Context it was created with. Instances come only from create,
 * because the constructor is private.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;

import org.androidannotations.api.a_2;

public final class SearchResultsAdapter_
  extends SearchResultsBase
{
  private Context context_;
  
  private SearchResultsAdapter_(Context paramContext)
  {
    a_2.Az();
    context_ = paramContext;
  }
  
  public static SearchResultsAdapter_ create(Context paramContext)
  {
    return new SearchResultsAdapter_(paramContext);
  }
}
