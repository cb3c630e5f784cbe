/*
 * Creates the rows for view type 1 of the people section: a SearchABContactResultView with list
 * layout params, whose invite button reports to the shared InviteContactListener.
 */
package ru.pelraro.woof.search.ui;

import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class InviteViewFactory
  implements ViewFactory
{
  final InviteContactListener inviteListener;
  final SearchResultsViews views;
  
  InviteViewFactory(SearchResultsViews paramSearchResultsViews, InviteContactListener paramInviteContactListener)
  {
    views = paramSearchResultsViews;
    inviteListener = paramInviteContactListener;
  }
  
  @Override
  public final View createView(ViewGroup paramViewGroup)
  {
    SearchABContactResultView localSearchABContactResultView = (SearchABContactResultView)SearchResultsViews.setListLayoutParams(SearchABContactResultView_.build(paramViewGroup.getContext()));
    // peopleSection registers no click binder for this view type, so within this setup the invite
    // button is the only tap handler on these rows.
    localSearchABContactResultView.setOnInviteContactClickListener(inviteListener);
    return localSearchABContactResultView;
  }
}
