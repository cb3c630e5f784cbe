/*
 * Full-screen search overlay. With an empty query the list shows a create-chat row, known contacts
 * and phone contacts to invite; with text it shows contact, people and group results. Each edit
 * passes the query to searchController, which answers through updateListener into showResults,
 * where the section type decides whether the three result adapters are replaced or extended.
 * Clicks go through the listener fields to the ActivityHost taken from the context, the SMS
 * inviter, the contacts controller or the chat joiner. A subclass fills the fields and must call
 * setupSearchSections before postViewInit, since postViewInit installs the adapter built there.
 */
package ru.pelraro.woof.search.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.adapter.ObservableContactList;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.chat.memechat.MemeChatScreen_;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.profile.contactlist.ItemClickListener;
import ru.pelraro.woof.screen.JoinLivechatScreen;
import ru.pelraro.woof.screen.JoinLivechatScreen_;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.livechat.CreateLiveChatScreen_;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.ViewUtils;

public class SearchScreen extends Screen implements Marker {

    View inputContainer;
    EditText searchInput;
    RecyclerView resultList;
    ImageView searchIcon;
    /**
     * Provides contact list matching query set in {@link #searchController}
     */
    ContactResultAdapter contactsAdapter;
    /**
     * Provides contact with nick matching query set in {@link #searchController}
     */
    SearchResultsController peopleAdapter;
    /**
     * Provides liveChat list matching query set in {@link #searchController}
     */
    SearchResultsBase groupsAdapter;

    ru.pelraro.woof.invite.SmsLauncher phoneInviter;

    ru.pelraro.woof.chatjoin.LiveChatJoinController publicChatJoiner;

    ru.pelraro.woof.controller.contacts.ContactsController contactController;

    ru.pelraro.woof.controller.contacts.ContactsLoader phoneContactsProvider;

    ru.pelraro.woof.search.SearchController searchController;

    ru.pelraro.woof.controller.contacts.ChatSessionController contactLoader;

    ru.pelraro.woof.util.ContactsHelper resourcePool;

    /**
     * Pixel elevation the scroll listener gives inputContainer while the list is away from its
     * top; at the top the elevation goes back to zero.
     */
    int inputElevation;
    /**
     * Section type of the last accepted results batch. It starts at -1, so the first batch with a
     * type of 0 or more replaces the adapters' contents instead of appending to them.
     */
    private int lastSectionType = -1;

    /**
     * Host activity. The constructor casts the Context to ActivityHost, so building this screen
     * with any other kind of Context throws ClassCastException.
     */
    final ActivityHost navigator;

    /**
     * Registered with searchController in onAttach. Every results callback goes through
     * showResults, which SearchScreen_ moves onto the main thread.
     */
    private final ru.pelraro.woof.search.lookup.SearchListener updateListener = new ru.pelraro.woof.search.lookup.SearchListener() {
        @Override
        public void onResults(final int sectionType, final ru.pelraro.woof.search.lookup.SearchResults results) {
            showResults(sectionType, results);
        }
    };
    /**
     * Notifies host activity about Contact click action
     */
    final SearchResultsViews.ContactSelectCallback contactClickListener = new SearchResultsViews.ContactSelectCallback() {
        @Override
        public void onSelect(UiContact contact) {
            // Closes search, which also hides the keyboard, before handing the contact to the
            // host.
            close();
            navigator.addContact(contact);
        }
    };
    /**
     * Open screen to join LiveChat with id
     */
    final SearchResultsViews.GroupClickCallback joinLivechatListener = new SearchResultsViews.GroupClickCallback() {
        @Override
        public void onGroupClick(ru.pelraro.woof.chatjoin.Chat chat) {
            // Opens the join screen for the tapped group on top of this one, without closing
            // search.
            JoinLivechatScreen screen = JoinLivechatScreen_.create(getContext(), chat);
            navigator.addLifecycleContainer(screen);
        }
    };
    /**
     * Adds contact with nick in main list
     */
    final ContactClickListener contactAddListener = new ContactClickListener() {
        @Override
        public void onContactClick(UiContact contact) {
            // Adds the contact by its key through the contacts controller; the search screen stays
            // open.
            contactController.addContact(ContactAddInfo.fromSn(contact.getKey()));
        }
    };
    /**
     * Sends invite to phone contact
     */
    final InviteContactListener inviteListener = new InviteContactListener() {
        @Override
        public void onInviteContact(ru.pelraro.woof.search.lookup.ContactEntry contact) {
            phoneInviter.sendSms(contact.phone);
        }
    };
    /**
     * Begins livechat join flow
     */
    final JoinChatListener groupJoinListener = new JoinChatListener() {
        @Override
        public void onJoinChat(final ru.pelraro.woof.chatjoin.Chat chat) {
            // The chat screen opens only from onJoined; a failed join shows a toast and leaves
            // search as it is.
            publicChatJoiner.joinChat(chat, new ru.pelraro.woof.chatjoin.LiveChatJoinController.JoinListener() {
                @Override
                public void onJoined() {
                    MemeChatScreen screen = MemeChatScreen_.create(getContext(), chat, false, null);
                    navigator.addLifecycleContainer(screen);
                }

                @Override
                public void onError() {
                    ViewUtils.showToast(getContext(), R.string.public_chat_join_error);
                }
            });
        }
    };

    /**
     * Removes the clicked contact from the host and hides the keyboard; unlike
     * contactClickListener, it does not close the screen.
     */
    final SearchResultsViews.ContactClickCallback contactSelectListener = new SearchResultsViews.ContactClickCallback() {
        @Override
        public void onClick(UiContact contact) {
            navigator.removeContact(contact);
            ViewUtils.hideSoftKeyboard(searchInput);
        }
    };
    /**
     * Known contacts for the empty-query list section, filled once in postViewInit.
     */
    final BaseListScreen<UiContact> contactsList = new BaseListScreen<>();
    /**
     * Phone contacts shown in the invite section
     */
    final ObservableContactList<ru.pelraro.woof.search.lookup.ContactEntry> phoneContactsList = new ObservableContactList<>();
    /**
     * Result sections shown while the query is non-empty; built in setupSearchSections.
     */
    SearchResultsViews searchSections;
    /**
     * Sections shown while the query is empty; its cached adapter is the list's first adapter.
     */
    SearchSections resultsBuilder;

    public SearchScreen(Context context) {
        super(context);
        navigator = (ActivityHost) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // swallow touch event to prevent touching views under this screen
        // as SearchScreen consumes all touches
        return true;
    }

    /**
     * Runs once, after views are bound and sections are set up. It installs the empty-query
     * adapter, loads known and phone contacts, focuses the input with the keyboard, and attaches
     * scroll and tap handling to the list.
     */
    final void postViewInit() {
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(resultsBuilder.getAdapter());
        // The LoadResult buffer is borrowed from resourcePool, and the finally block returns it
        // even when loading or setAll throws.
        final ru.pelraro.util.LoadResult loadedContacts = resourcePool.obtain();
        try {
            contactLoader.loadContacts(loadedContacts);
            contactsList.setAll(loadedContacts);
        } finally {
            resourcePool.recycle(loadedContacts);
        }
        // Phone contacts load separately; SearchScreen_ may run this off the main thread and post
        // the result back.
        loadPhoneContacts();

        searchInput.requestFocus();
        ViewUtils.showKeyboardDelayed(searchInput);

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SCROLL_STATE_DRAGGING means the user is dragging, so the keyboard hides on a
                // user drag but not while a fling settles.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ViewUtils.hideSoftKeyboard(searchInput);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // raise the input above the list while the list is scrolled away from the top
                if (recyclerView.canScrollVertically(-1)) {
                    ViewCompat.setElevation(inputContainer, (float) inputElevation);
                } else {
                    ViewCompat.setElevation(inputContainer, 0.0F);
                }
            }
        });
        // A tap on the list while the query is empty closes the screen and consumes the touch;
        // when the query has text, the tap is left to the list.
        resultList.setOnTouchListener(new TapListener(getContext()) {
            @Override
            boolean handleTap() {
                if (searchInput.getText().length() == 0) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Merges one results batch. A batch whose section type is older than the last accepted one is
     * dropped, a newer type replaces all three adapters, and the same type appends. Example:
     * batches of types 0, 1, 0, 1 arrive; the first replaces, the second replaces, the third is
     * dropped since 0 < 1, and the fourth appends to the type 1 contents.
     */
    void showResults(final int sectionType, final ru.pelraro.woof.search.lookup.SearchResults results) {
        if (sectionType < lastSectionType) {
            return; // skip results belonging to obsolete section
        }
        if (lastSectionType != sectionType) {
            contactsAdapter.setAll(results.contacts);
            peopleAdapter.setAll(results.results);
            groupsAdapter.setAll(results.chats);
        } else {
            contactsAdapter.insertAll(contactsAdapter.getItemCount(), results.contacts);
            // An empty people batch is skipped. Otherwise only the first entry's type decides
            // placement: if it is a nick result the whole batch goes in at index 0, and if not, at
            // the end.
            if (!results.results.isEmpty()) {
                // assure, that nick contact will be displayed at the top of the section
                if (results.results.get(0).getType() == ru.pelraro.woof.search.lookup.SearchResult.ResultType.typeNick) {
                    peopleAdapter.insertAll(0, results.results);
                } else {
                    peopleAdapter.insertAll(peopleAdapter.getItemCount(), results.results);
                }
            }
            groupsAdapter.insertAll(groupsAdapter.getItemCount(), results.chats);
        }
        // Recorded after the adapters change, so the next batch of this type appends.
        lastSectionType = sectionType;
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        // Results start flowing to updateListener only once the screen is attached.
        searchController.attachSearcher(updateListener);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Detaching destroys the search controller instead of only unregistering the listener.
        searchController.destroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sends a search-screen statistics event on every resume, not just the first.
        St.send(Statistics.Screen.class).search();
    }

    /**
     * The cancel button, contact selection and the empty-query tap all close through here: the
     * keyboard is hidden from searchInput, then the host removes this screen.
     */
    final void close() {
        ViewUtils.hideSoftKeyboard(searchInput);
        navigator.removeLifecycleContainer(this);
    }

    /**
     * Reports a tap: a touch released within the touch slop of where it went down.
     */
    private abstract static class TapListener implements OnTouchListener {
        /**
         * Fetched once at construction; its scaled touch slop is the tap distance limit in pixels.
         */
        private final ViewConfiguration touchConfig;
        /**
         * Position of the last ACTION_DOWN, reset to -1 on ACTION_CANCEL.
         */
        private float downX;
        private float downY;

        TapListener(Context context) {
            touchConfig = ViewConfiguration.get(context);
        }

        /**
         * Records the down position, and on up treats the gesture as a tap when neither axis moved
         * more than the slop. Example: with a slop of 16 px, down at (100, 100) and up at (110,
         * 95) gives dx 10 and dy 5, a tap; up at (130, 100) gives dx 30, which is not a tap. Only
         * a handled tap can return true, so every other event goes on to the list.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    final float dx = Math.abs(downX - event.getX());
                    final float dy = Math.abs(downY - event.getY());
                    if (dx <= touchConfig.getScaledTouchSlop() && dy <= touchConfig.getScaledTouchSlop()) {
                        return handleTap();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture clears the stored down position.
                    downX = downY = -1;
                    break;
                }
            }
            return false;
        }

        /**
         * Called for each detected tap; returning true consumes the up event.
         */
        abstract boolean handleTap();
    }

    /**
     * The keyboard's search action sends the current text again and consumes the action; other
     * actions return false so default handling runs.
     */
    boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchController.search(searchInput.getText().toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds both section sets. searchSections joins the three result adapters to their click
     * listeners for non-empty queries. resultsBuilder holds the create-chat row, known contacts
     * and phone invites for the empty query. This must run before postViewInit, which reads
     * resultsBuilder's adapter.
     */
    protected void setupSearchSections() {
        searchSections = new SearchResultsViews();
        searchSections.contactsSection(contactsAdapter, contactClickListener);
        searchSections.peopleSection(peopleAdapter, contactAddListener, inviteListener, contactSelectListener);
        searchSections.groupsSection(groupsAdapter, joinLivechatListener, groupJoinListener);

        resultsBuilder = new SearchSections();
        // The create row carries no item, so the argument is ignored; a click hides the keyboard
        // and opens the live chat creation screen.
        resultsBuilder.createSection(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(Object item) {
                ViewUtils.hideSoftKeyboard(searchInput);
                navigator.addLifecycleContainer(CreateLiveChatScreen_.create(getContext()));
            }
        });
        // Picking a known contact hands it to the host without closing search.
        resultsBuilder.listSection(contactsList, new ItemClickListener<UiContact>() {
            @Override
            public void onItemClick(UiContact contact) {
                navigator.addContact(contact);
            }
        });
        resultsBuilder.inviteSection(phoneContactsList, new InviteContactListener() {
            @Override
            public void onInviteContact(ru.pelraro.woof.search.lookup.ContactEntry entry) {
                phoneInviter.sendSms(entry.phone);
            }
        });
    }

    /**
     * Ignores both parameters and reads searchInput directly. Every edit, including clearing the
     * text, goes to the controller. An empty query switches back to the cached empty-query adapter
     * with a fully opaque icon; any other text shows the result sections with the icon at alpha 51
     * of 255, which is 20%.
     */
    void afterTextChanged(TextView textView, Editable editable) {
        String query = searchInput.getText().toString();
        searchController.search(query);
        if (TextUtils.isEmpty(query)) {
            resultList.setAdapter(resultsBuilder.getAdapter());
            searchIcon.setImageAlpha(255);
        } else {
            resultList.setAdapter(searchSections.viewPool.build());
            searchIcon.setImageAlpha(51);
        }
    }

    /**
     * Fills a new list from the phone contacts provider and passes it to setPhoneContacts.
     * SearchScreen_ overrides both, so the load can run off the main thread while the list update
     * runs on it.
     */
    void loadPhoneContacts() {
        final List<ru.pelraro.woof.search.lookup.ContactEntry> phoneContacts = new ArrayList<>();
        phoneContactsProvider.loadContacts(phoneContacts);
        setPhoneContacts(phoneContacts);
    }

    void setPhoneContacts(List<ru.pelraro.woof.search.lookup.ContactEntry> phoneContacts) {
        phoneContactsList.setItems(phoneContacts);
    }
}
