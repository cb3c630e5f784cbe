/*
 * Concrete add-capable member row, built through create(). The constructor assigns nameFormatter,
 * avatarLoader and contactLookup, and create() inflates member_with_add_item. The view-changed
 * callback binds the name view, the avatar and the add button, runs init() and then attaches the
 * add click handler. The notifier swap in the constructor confines the listener registration to
 * this instance.
 */
package ru.pelraro.woof.profile.groupchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;

@SuppressLint("ViewConstructor")
public final class MemberWithAddItemView_ extends MemberWithAddItemView implements HasViews, OnViewChangedListener {

    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private MemberWithAddItemView_(Context context, OnAddClickListener addListener) {
        super(context, addListener);
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        nameFormatter = NameFormatters.getInstance(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        contactLookup = ContactsComponent.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MemberWithAddItemView create(Context context, OnAddClickListener addListener) {
        MemberWithAddItemView_ view = new MemberWithAddItemView_(context, addListener);
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // Guards against inflating the layout twice, which would also rerun init() and rebind the
        // click handler.
        if (!viewInflated) {
            viewInflated = true;
            inflate(getContext(), R.layout.member_with_add_item, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        nameView = ((TextView) hasViews.internalFindViewById(R.id.member_name));
        avatarView = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        addButton = hasViews.internalFindViewById(R.id.add);
        init();
        // There is no null check here, so member_with_add_item must contain R.id.add or this line
        // throws.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // member is read when the click happens, so the listener gets whatever was last
                // bound to this recycled row. Before any bind it receives null.
                addListener.onAddClick(member);
            }
        });
    }
}
