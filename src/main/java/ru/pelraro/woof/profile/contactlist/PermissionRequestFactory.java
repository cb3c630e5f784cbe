/*
 * Builds the contacts permission request row from the contacts_permission_request layout. Its
 * allow access button calls the given listener, so the screen decides how to request the
 * permission.
 */
package ru.pelraro.woof.profile.contactlist;

import android.view.View;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.woof.adapter.PermissionRequestItemFactory;

final class PermissionRequestFactory extends PermissionRequestItemFactory<View> {

    final ContactListAdapter contactListAdapter;
    final AllowAccessListener allowAccessListener;

    PermissionRequestFactory(ContactListAdapter contactListAdapter, Class permissionViewClass, final AllowAccessListener allowAccessListener) {
        // The parent factory inflates the layout; the view class is passed through to it
        // unchanged.
        super(permissionViewClass, R.layout.contacts_permission_request);
        this.contactListAdapter = contactListAdapter;
        this.allowAccessListener = allowAccessListener;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = super.createView(parent);
        // The layout must contain an allow_access view, or setOnClickListener throws a
        // NullPointerException.
        View allowAccessButton = view.findViewById(R.id.allow_access);
        allowAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowAccessListener.onAllowAccess();
            }
        });
        return view;
    }
}
