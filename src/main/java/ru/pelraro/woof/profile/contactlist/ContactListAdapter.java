/*
 * Holds the shared pieces for the contact list recycler: an adapter builder, id providers for
 * contact and chat entries, and a permission row. The permission row's visibility follows whether
 * READ_CONTACTS is granted. The id providers give the recycler stable ids and one view type per
 * item kind.
 */
package ru.pelraro.woof.profile.contactlist;

import android.Manifest;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import life.o.R;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.EmptyViewHolder;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.search.lookup.ContactEntry;
import ru.pelraro.woof.util.PermissionUtils;

final class ContactListAdapter {

    /**
     * Four values in left, top, right, bottom order: zero horizontally and a caption padding
     * dimension resource vertically. These are resource ids, not pixels.
     */
    static final int[] captionPaddings = new int[]{0,
            R.dimen.search_result_caption_padding,
            0,
            R.dimen.search_result_caption_padding
    };

    static final ItemIdProvider<UiContact> contactIdProvider = new ItemIdProvider<UiContact>() {
        @Override
        public int getItemViewType(UiContact item) {
            // Every contact uses view type 0, so it must match the factory registered under key 0.
            return 0;
        }

        @Override
        public long getItemId(UiContact item) {
            return item.getId();
        }
    };

    static final ItemIdProvider<ContactEntry> chatIdProvider = new ItemIdProvider<ContactEntry>() {
        @Override
        public int getItemViewType(ContactEntry item) {
            return 0;
        }

        @Override
        public long getItemId(ContactEntry item) {
            return item.id;
        }
    };

    final AdapterBuilder adapterHolder = new AdapterBuilder();

    RecyclerView.Adapter recyclerAdapter;
    /**
     * Must be assigned before updatePermissionView is called, or that call throws.
     */
    EmptyViewHolder<Object> permissionView;

    /**
     * Shows the permission row while READ_CONTACTS is missing and hides it once granted; call
     * again after the permission result to refresh it.
     */
    final void updatePermissionView(Context context) {
        boolean contactsPermission = PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS);
        if (contactsPermission) {
            permissionView.hide();
        } else {
            permissionView.show();
        }
    }
}
