package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ObservableContactList;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.dao.UiContact;

/**
 * The user's contact list, opened from the own profile: one row per contact, and a tap opens the
 * chat with that contact. Fields without modifiers are filled by the generated subclass.
 */
public class FriendsScreen extends ListScreen<ru.pelraro.woof.search.ui.BaseResultView> {

    ChatSessionController contactsStorage;

    private final ContactListAdapter contactListAdapter = new ContactListAdapter();

    private final ObservableContactList<UiContact> contactList = new ObservableContactList<>();

    private Subscription contactsListener;

    public FriendsScreen(Context context) {
        super(context);
    }

    final void init() {
        setTitle(R.string.friends_title);
    }

    /**
     * The list is read again on every start and whenever the stored contacts change while the
     * screen is started.
     */
    @Override
    public final void onStart() {
        super.onStart();
        contactsListener = contactsStorage.addListener(new ChatSessionController.ContactListener() {
            @Override
            public void onContactAdded(ru.pelraro.woof.dao.Contact contact) {
                reloadContacts();
            }

            @Override
            public void onContactRemoved(ru.pelraro.woof.dao.Contact contact) {
                reloadContacts();
            }

            @Override
            public void onContactListChanged() {
                reloadContacts();
            }
        });
        reloadContacts();
    }

    @Override
    public final void onStop() {
        super.onStop();
        contactsListener.unregister();
    }

    final void reloadContacts() {
        LoadResult<UiContact> contacts = new LoadResult<>();
        contactsStorage.loadContacts(contacts);
        contactList.setItems(contacts.getItems());
    }

    @Override
    protected final void initAdapter() {
        super.initAdapter();
        AdapterBuilder.ItemBuilder builder = contactListAdapter.adapterHolder.builder()
                .addDecoratedFactory(0, new ChatResultFactory(contactListAdapter),
                        new ChatResultClickListener(contactListAdapter, new ItemClickListener<UiContact>() {
                            @Override
                            public void onItemClick(UiContact contact) {
                                // A row that is not bound yet has no contact to open.
                                if (contact != null) {
                                    clickHandler.handleClick(contact);
                                }
                            }
                        }))
                .setBinder(new ItemDecorator());
        builder.source = contactList;
        builder.identifier = ContactListAdapter.contactIdProvider;
        builder.attach();
        contactListAdapter.recyclerAdapter = contactListAdapter.adapterHolder.build();
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return contactListAdapter.recyclerAdapter;
    }
}
