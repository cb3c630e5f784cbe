/*
 * Lists people search results and, while attached, listens to ContactsController for added
 * contacts. When a nick result's sn equals the added contact's value, that result gets presence
 * OTHER and its row is refreshed. controllerBus must be set before onAttached runs.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.search.lookup.NickContact;
import ru.pelraro.woof.search.lookup.SearchResult;

class SearchResultsController
  extends BaseListScreen<SearchResult>
{
  ContactsController controllerBus;
  private Subscription busSubscription;
  
  @Override
  protected final void onAttached()
  {
    super.onAttached();
    // The subscription is kept so that onDetached can unregister the listener.
    busSubscription = controllerBus.addAddContactListener(new ContactsController.ContactAddListenerAdapter()
    {
      @Override
      public final void onContactAdded(ContactAddInfo paramContactAddInfo)
      {
        int itemCount = SearchResultsController.this.getItemCount();
        for (int i = 0; i < itemCount; i++)
        {
          SearchResult localSearchResult = SearchResultsController.this.getItem(i);
          // The type check comes first, so only nick results are cast to NickContact.
          if (localSearchResult.getType() == SearchResult.ResultType.typeNick)
          {
            NickContact localNickContact = (NickContact)localSearchResult;
            if (paramContactAddInfo.getValue().equals(localNickContact.sn))
            {
              localNickContact.presence = NickContact.PresenceState.OTHER;
              SearchResultsController.this.refreshItem(localSearchResult);
              // The loop stops at the first match, so at most one row changes per added contact.
              return;
            }
          }
        }
      }
    });
  }
  
  @Override
  protected final void onDetached()
  {
    super.onDetached();
    // The field is still null if the screen detaches without having been attached.
    if (busSubscription != null) {
      busSubscription.unregister();
    }
  }
  
  void refreshItem(SearchResult paramSearchResult)
  {
    // SearchResultsPresenter_ overrides this method so that the notification runs on the main
    // thread.
    asObserver().onItemChanged(paramSearchResult);
  }
}
