package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsComponent;

/**
 * Generated subclass that injects the contact store and binds the views; create is the only way
 * to build it.
 */
public final class FriendsScreen_ extends FriendsScreen implements HasViews, OnViewChangedListener {

    private boolean inflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private FriendsScreen_(Context context) {
        super(context);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactsStorage = ContactsComponent.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FriendsScreen create(Context context) {
        FriendsScreen_ screen = new FriendsScreen_(context);
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.ignore_list_screen, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        listView = (RecyclerView) finder.internalFindViewById(R.id.list);
        titleView = (TextView) finder.internalFindViewById(R.id.title);
        View back = finder.internalFindViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FriendsScreen_.this.goBack();
                }
            });
        }
        setupViews();
        init();
    }
}
