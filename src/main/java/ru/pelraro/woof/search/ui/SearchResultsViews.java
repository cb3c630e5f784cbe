package ru.pelraro.woof.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import life.o.R;

import ru.pelraro.woof.adapter.AdapterBuilder;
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
  
  // Makes the item view span the list width and wrap its content height.
  static View setListLayoutParams(View paramView)
  {
    paramView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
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
