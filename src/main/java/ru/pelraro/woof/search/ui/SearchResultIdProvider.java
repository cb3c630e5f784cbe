/*
 * Uses each people result's own id as its stable item id and its type minus one as its view type.
 * A type of 1 maps to view type 0 and a type of 2 to view type 1, the indices registered in
 * peopleSection.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.search.lookup.SearchResult;

final class SearchResultIdProvider
  implements ItemIdProvider
{
  final SearchResultsViews views;
  
  SearchResultIdProvider(SearchResultsViews paramSearchResultsViews)
  {
    views = paramSearchResultsViews;
  }
  
  @Override
  public final long getItemId(Object paramObject)
  {
    return ((SearchResult)paramObject).getId();
  }
  
  @Override
  public final int getItemViewType(Object paramObject)
  {
    return ((SearchResult)paramObject).getType() - 1;
  }
}
