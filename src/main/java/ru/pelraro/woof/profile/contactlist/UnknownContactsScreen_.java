/*
 * Builds the unknown contacts screen with its dependencies and views wired in. The constructor
 * fills the controller fields from their singletons while a private notifier is installed. build
 * then inflates the layout once, and the notifier calls onViewChanged. That method binds the list,
 * title, empty and close all views, attaches the back and close all clicks, and then runs
 * setupViews and init. So views exist before setup, and the title is set last.
 */
package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.contacts.MainThreadUnknownContactsManager;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.util.ContactsProvider;

public final class UnknownContactsScreen_ extends UnknownContactsScreen
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier holder = new org.androidannotations.api.view.OnViewChangedNotifier();

    private UnknownContactsScreen_(Context context) {
        super(context);
        // The previous notifier is saved and restored at the end, so only this instance's holder
        // gets the listener registration.
        org.androidannotations.api.view.OnViewChangedNotifier previousHolder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactsStorage = ContactsComponent.getInstance(getContext());
        contactAddController = ContactsControllerImpl.getInstance(getContext());
        recentsController = RecentsDao.getInstanceAsync(getContext());
        contactsSyncController = MainThreadUnknownContactsManager.getInstance(getContext());
        contactsHelper = ContactsProvider.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousHolder);
    }

    public static UnknownContactsScreen create(Context context) {
        return build(context);
    }

    public static UnknownContactsScreen build(Context context) {
        UnknownContactsScreen_ screen = new UnknownContactsScreen_(context);
        // Called directly because a screen built in code is not inflated from XML, so the
        // framework never calls it.
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and view binding happen once even if onFinishInflate is called
        // again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.unknown_contacts_screen, this);
            // This triggers onViewChanged, which binds the views and runs setupViews and init.
            holder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Fields used by the parent screen are bound from the inflated layout here, before
        // setupViews reads them.
        listView = (RecyclerView) finder.internalFindViewById(R.id.list);
        titleView = (TextView) finder.internalFindViewById(R.id.title);
        noFriendsView = finder.internalFindViewById(R.id.no_friends);
        closeAllView = finder.internalFindViewById(R.id.close_all);
        View view_back = finder.internalFindViewById(R.id.back);
        // A missing back or close all view in the layout just leaves that click unbound instead of
        // failing.
        if (view_back != null) {
            view_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UnknownContactsScreen_.this.goBack();
                }
            });
        }
        if (closeAllView != null) {
            closeAllView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UnknownContactsScreen_.this.closeAll();
                }
            });
        }
        // Runs after every view field is assigned; init then sets the title.
        setupViews();
        init();
    }
}
