package ru.pelraro.woof.screen.invite;

import android.net.Uri;

import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ContactsHelper;

/**
 * Holds the contacts shown on the invite screen. While attached, it asks the loader for contacts,
 * sorts each result set and replaces the list with it. On detach it unregisters the callback
 * handle.
 */
public class InviteContactsList extends BaseListScreen<InviteContactsList.Contact2> {

    public static final class Contact2 {
        private static final AtomicLong idCounter = new AtomicLong();

        final String name;
        public final String phone;
        final Uri photoUri;
        /**
         * Each new Contact2 takes the next counter value, starting at 1.
         */
        final long id = idCounter.incrementAndGet();

        public Contact2(final String name, final String phone,
                        final Uri photoUri) {
            this.name = name;
            this.phone = phone;
            this.photoUri = photoUri;
        }
    }

    // contacts with a photo first, then by name
    private static final Comparator<Contact2> contactOrder = new Comparator<Contact2>() {
        @Override
        public final int compare(Contact2 c1, Contact2 c2) {
            final boolean phone1 = c1.photoUri != null;
            final boolean phone2 = c2.photoUri != null;
            if (phone1 && !phone2) return -1;
            if (!phone1 && phone2) return 1;
            // The name comparison is case-sensitive, so "Zoe" sorts before "adam".
            return c1.name.compareTo(c2.name);
        }
    };

    private Subscription subscription;

    InviteContactsLoader loader;
    ContactsHelper contactsCache;

    @Override
    protected final void onAttached() {
        super.onAttached();
        // The callback is registered through CallbackHolder, and the loader gets handle.target
        // rather than the callback itself, so unregistering on detach can cut the link.
        CallbackHolder.CallbackRef<InviteContactsLoader.ResultCallback> handle = CallbackHolder.register(InviteContactsLoader.ResultCallback.class, new InviteContactsLoader.ResultCallback() {
            @Override
            public final void onContactsLoaded(final Collection<Contact2> contacts) {
                // Builds the list in a buffer taken from contactsCache and always hands it back in
                // finally, even if sorting or setAll throws.
                LoadResult result = contactsCache.obtain();
                try {
                    result.addAll(contacts);
                    result.sort(contactOrder);
                    setAll(result);
                } finally {
                    contactsCache.recycle(result);
                }
            }
        });
        loader.loadContacts(handle.target);
        subscription = handle;
    }

    @Override
    protected final void onDetached() {
        super.onDetached();
        // Guards against onDetached running without a prior onAttached, or running twice.
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }
}
