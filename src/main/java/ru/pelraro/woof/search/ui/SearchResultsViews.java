package ru.pelraro.woof.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.dao.UiContact;

final class SearchResultsViews
{
  /**
   * Paddings are left, top, right, bottom. Only top and bottom use the caption padding resource.
   */
  static final int[] captionPaddings = { 0, R.dimen.search_result_caption_padding, 0, R.dimen.search_result_caption_padding };
  final AdapterBuilder viewPool = new AdapterBuilder();
  /**
   * A contact's stable id is its own id. All contacts share a single view type, 0.
   */
  final ItemIdProvider<UiContact> stableIdProvider = new ItemIdProvider()
  {
    @Override
    public final long getItemId(Object paramAnonymousObject)
    {
      return ((UiContact)paramAnonymousObject).getId();
    }
    
    @Override
    public final int getItemViewType(Object paramAnonymousObject)
    {
      return 0;
    }
  };
  
  /**
   * Contacts found in the local list; a tap selects the contact.
   */
  final void contactsSection(ContactResultAdapter contacts, ContactSelectCallback callback)
  {
    AdapterBuilder.ItemBuilder builder = viewPool.builder();
    builder.source = contacts;
    builder.identifier = stableIdProvider;
    builder.addDecoratedFactory(0, new ChatViewFactory(this), new ChatClickBinder(this, callback))
        .setBinder(new ItemDecorator())
        .attach();
  }

  /**
   * Nick hits (view type 0, with an add button) and phone-book entries (view type 1, with an
   * invite button), as SearchResultIdProvider types them.
   */
  final void peopleSection(SearchResultsController people, ContactClickListener addListener,
      InviteContactListener inviteListener, ContactClickCallback callback)
  {
    AdapterBuilder.ItemBuilder builder = viewPool.builder();
    builder.source = people;
    builder.identifier = new SearchResultIdProvider(this);
    builder.addDecoratedFactory(0, new GlobalContactViewFactory(this, addListener), new GlobalContactClickBinder(this, callback))
        .addFactory(1, new InviteViewFactory(this, inviteListener))
        .setBinder(new PeopleResultBinder(this))
        .attach();
  }

  /**
   * Public chats found on the server; a tap opens the chat and the button joins it.
   */
  final void groupsSection(SearchResultsBase groups, GroupClickCallback callback, JoinChatListener joinListener)
  {
    AdapterBuilder.ItemBuilder builder = viewPool.builder();
    builder.source = groups;
    builder.identifier = stableIdProvider;
    builder.addDecoratedFactory(0, new GroupViewFactory(this, joinListener), new GroupClickBinder(this, callback))
        .setBinder(new ItemDecorator())
        .attach();
  }

  // Makes the item view span the list width and wrap its content height.
  static View setListLayoutParams(View paramView)
  {
    paramView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return paramView;
  }
  
  static abstract interface ContactClickCallback
  {
    public abstract void onClick(UiContact paramUiContact);
  }
  
  static abstract interface ContactSelectCallback
  {
    public abstract void onSelect(UiContact paramUiContact);
  }
  
  static abstract interface GroupClickCallback
  {
    public abstract void onGroupClick(ru.pelraro.woof.chatjoin.Chat paramChat);
  }
}
