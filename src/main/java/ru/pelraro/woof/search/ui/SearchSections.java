/*
 * Builds the adapter shown for an empty query out of sections added to one AdapterBuilder: a
 * create-chat row, known contacts, and a captioned list of phone contacts to invite. Each section
 * method adds a builder, sets its view factory, binder, source and id provider, then attaches it,
 * using view type 0 throughout. getAdapter builds the adapter on its first call and returns that
 * same adapter afterwards, so SearchScreen adds all sections before calling it.
 */
package ru.pelraro.woof.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AdapterFactory;
import ru.pelraro.woof.adapter.AdapterUtils;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ObservableContactList;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.contactlist.ItemClickListener;
import ru.pelraro.woof.search.lookup.ContactEntry;

/**
 * Holds all possible search sections.
 */
final class SearchSections {
    final AdapterBuilder sections = new AdapterBuilder();
    /**
     * Null until the first getAdapter call builds it; reused after that.
     */
    private RecyclerView.Adapter cachedAdapter;

    /**
     * Padding for the invite caption: zeros at indices 0 and 2, and the caption padding dimension
     * resource at indices 1 and 3.
     */
    static final int[] captionPadding = {
            0, R.dimen.search_result_caption_padding, 0, R.dimen.search_result_caption_padding
    };

    /**
     * Item ids come from the contact's own id, and every contact uses view type 0, the type
     * registered in listSection.
     */
    static final ItemIdProvider<UiContact> contactItemCallback = new ItemIdProvider<UiContact>() {
        @Override
        public long getItemId(UiContact item) {
            return item.getId();
        }

        @Override
        public int getItemViewType(UiContact item) {
            return 0;
        }
    };
    /**
     * Phone entries use their id field as item id and view type 0, matching the factory in
     * inviteSection.
     */
    static final ItemIdProvider<ContactEntry> phoneItemCallback = new ItemIdProvider<ContactEntry>() {
        @Override
        public long getItemId(ContactEntry item) {
            return item.id;
        }

        @Override
        public int getItemViewType(ContactEntry item) {
            return 0;
        }
    };

    /**
     * @param createItemClick LiveChat create click handler
     */
    protected void createSection(final ItemClickListener<Object> createItemClick) {
        // The row has no data: the source is empty, the binder does nothing, and a click passes
        // null to the listener.
        sections.builder()
                .addDecoratedFactory(0,
                        new ViewFactory() {
                            @Override
                            public View createView(ViewGroup parent) {
                                return CreateGroupChatItemView_.create(parent.getContext());
                            }
                        },
                        new ClickBinder() {
                            @Override
                            public void onItemClick(View clickedView) {
                                createItemClick.onItemClick(null);
                            }
                        })
                .setBinder(AdapterUtils.<View, Object>noopBinder())
                .setSource(AdapterUtils.<Object>emptySource())
                .attach();
    }

    /**
     * @param contacts Known contact list
     * @param listener Contact selection listener
     */
    protected void listSection(final BaseListScreen<UiContact> contacts, final ItemClickListener<UiContact> listener) {
        AdapterBuilder.ItemBuilder section = sections.builder()
                .addDecoratedFactory(0,
                        new ViewFactory() {
                            @Override
                            public View createView(ViewGroup parent) {
                                // Rows are SearchChatResultView instances sized to full width and
                                // content height.
                                SearchChatResultView resultView = SearchChatResultView_.create(parent.getContext());
                                resultView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                return resultView;
                            }
                        },
                        new ClickBinder() {
                            @Override
                            public void onItemClick(View clickedView) {
                                // The click reads the contact bound to the clicked row, so the
                                // listener gets the item shown there.
                                SearchChatResultView resultView = (SearchChatResultView) clickedView;
                                final UiContact contact = resultView.getBoundData();
                                listener.onItemClick(contact);
                            }
                        })
                .setBinder(new ItemDecorator());
        // Source and id provider are set as fields on the item builder before attach.
        section.source = contacts;
        section.identifier = contactItemCallback;
        section.attach();
    }

    /**
     * @param contacts       AB contact list
     * @param inviteListener Contact invite callback
     */
    protected void inviteSection(final ObservableContactList<ContactEntry> contacts, final InviteContactListener inviteListener) {
        // The invite caption is tied to the phone contacts through AdapterFactory.anyOf(contacts),
        // and the item section is added after it on the same builder.
        AdapterBuilder.ItemBuilder section = sections.addTextCaption(R.string.invite_label, R.style.SearchResultSectionCaption_White, captionPadding, AdapterFactory.anyOf(contacts))
                .builder()
                .addFactory(0, new ViewFactory() {
                    @Override
                    public View createView(ViewGroup parent) {
                        final SearchABContactResultView view = SearchABContactResultView_.create(parent.getContext());
                        // This section adds no ClickBinder; invites go through the listener set on
                        // each view when it is created.
                        view.setOnInviteContactClickListener(inviteListener);
                        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        return view;
                    }
                })
                .setBinder(new ItemDecorator());
        section.source = contacts;
        section.identifier = phoneItemCallback;
        section.attach();
    }


    /**
     * Called from postViewInit and afterTextChanged, which both receive the same cached adapter.
     */
    public final RecyclerView.Adapter<?> getAdapter() {
        if (cachedAdapter == null) {
            cachedAdapter = sections.build();
        }
        return cachedAdapter;
    }
}
