/*
 * Screen listing unknown contacts, built from recent chats, so the user can open, add or dismiss
 * each one. On start it subscribes to contact add results and contact sync events, loads the
 * recent items into an observable list and switches between the empty view and the close all
 * button. Each later event replaces the matching entry in that list, which drives the recycler
 * through the adapter built in initAdapter. On stop it drops both subscriptions, so onStart must
 * run before onStop.
 */
package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ObservableContactList;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.contacts.UnknownContactsManager;
import ru.pelraro.woof.controller.contactsync.ContactSyncListener;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.ContactsHelper;

public class UnknownContactsScreen extends ListScreen<UnknownContactView> {
    UnknownContactsManager contactsSyncController;

    ChatSessionController contactsStorage;

    ContactsController contactAddController;

    RecentsController recentsController;

    View noFriendsView;

    View closeAllView;

    ContactsHelper contactsHelper;

    /**
     * The single data source of the recycler; updates here are what refresh the rows.
     */
    private final ObservableContactList<UiRecent> contactList = new ObservableContactList<>();

    /**
     * Created in initAdapter and then read by getAdapter, so initAdapter must run first.
     */
    private ContactListAdapters contactListAdapters;

    /**
     * Set in onStart and released in onStop; null before the first start.
     */
    private Subscription addListenerRegistration;

    private Subscription nameListenerRegistration;

    public UnknownContactsScreen(Context context) {
        super(context);
    }

    final void init() {
        setTitle(R.string.new_people);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Listeners are registered before the items are loaded, so events arriving while the list
        // fills are still handled.
        addListenerRegistration = contactAddController.addAddContactListener(new ContactsController.ContactAddListener() {
            @Override
            public void onContactAdded(ContactAddInfo contactAddInfo) {
                // The recent is looked up by screen name; when none exists, the missing entry is
                // reported and the list is left unchanged.
                UiRecent recent = recentsController.getRecent(contactAddInfo.sn);
                if (recent == null) {
                    ErrorReporter.report(new NullPointerException());
                } else {
                    contactList.update(recent);
                }
            }

            @Override
            public void onContactAddFailed(ContactAddInfo contactAddInfo) {
                // If no row view matches the screen name, only the error toast is shown and no row
                // mode is reset.
                UnknownContactView item = findItemView(contactAddInfo.sn);
                if (item != null) {
                    // Reverts the ADDED mode set optimistically in onContactAdd.
                    item.setMode(UnknownContactView.Mode.DEFAULT);
                }
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });

        // Listens on the contacts storage held by the add controller, not on this screen's
        // contactsStorage field.
        nameListenerRegistration = contactAddController.contactsStorage.addListener(new ContactSyncListener() {
            @Override
            public void onContactSynced(String contactSn) {
                UiRecent recent = recentsController.getRecent(contactSn);
                if (recent == null) {
                    ErrorReporter.report(new NullPointerException());
                } else {
                    contactList.update(recent);
                }
            }
        });

        // Replaces the whole list, so items from an earlier start are dropped rather than merged.
        List<UiRecent> recentItems = contactsSyncController.getRecentItems();
        contactList.setItems(recentItems);
        // An empty list shows the no friends view and hides close all; any items do the reverse.
        if (recentItems.isEmpty()) {
            noFriendsView.setVisibility(View.VISIBLE);
            closeAllView.setVisibility(View.GONE);
        } else {
            noFriendsView.setVisibility(View.GONE);
            closeAllView.setVisibility(View.VISIBLE);
        }
        // Cleared after the items are shown, so opening the screen counts the new unknown contacts
        // as seen.
        contactsSyncController.clearNewEvents();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Throws if onStart did not run, since both subscriptions are still null then.
        addListenerRegistration.unregister();
        nameListenerRegistration.unregister();
    }

    @Override
    protected final void initAdapter() {
        super.initAdapter();
        // Must exist before getAdapter builds from its adapterHolder.
        contactListAdapters = new ContactListAdapters();

        AdapterBuilder.ItemBuilder builder = contactListAdapters
                .adapterHolder
                .builder()
                .addFactory(0, new UnknownContactFactory(contactListAdapters, new UnknownContactClickListener() {
                    @Override
                    public void onItemClick(UnknownContactView item) {
                        UiRecent recent = item.getBoundData();
                        clickHandler.handleClick(recent);
                    }

                    @Override
                    public void onContactAdd(UnknownContactView item) {
                        UiRecent recent = item.getBoundData();
                        // The request is sent by screen name and the row switches to ADDED at
                        // once; a failure resets it in onContactAddFailed.
                        contactAddController.addContact(ContactAddInfo.fromSn(recent.recent.sn));
                        item.setMode(UnknownContactView.Mode.ADDED);
                    }

                    @Override
                    public void onContactDelete(UnknownContactView item) {
                        UiRecent recent = item.getBoundData();
                        // Dismissing updates the contact's last chat time and marks the row
                        // REMOVED at once.
                        contactAddController.updateLastChatTime(recent);
                        item.setMode(UnknownContactView.Mode.REMOVED);
                    }
                }))
                .setBinder(new ItemDecorator());
        // The source and identifier are set before attach, so the adapter sees the items and
        // stable ids.
        builder.source = contactList;
        builder.identifier = contactListAdapters.contactIdProvider;
        builder.attach();
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return contactListAdapters.adapterHolder.build();
    }

    /**
     * Dismisses every contact in the list, then marks the row views REMOVED. Only views attached
     * to the recycler at that moment get the new mode; each cast holds because factory 0 builds
     * only UnknownContactView rows.
     */
    final void closeAll() {
        for (UiRecent recent : contactList) {
            contactAddController.updateLastChatTime(recent);
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            UnknownContactView child = (UnknownContactView) listView.getChildAt(i);
            child.setMode(UnknownContactView.Mode.REMOVED);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sent on each resume, so returning to the screen counts again.
        St.send(Statistics.Screen.class).unknownContacts();
    }
}
