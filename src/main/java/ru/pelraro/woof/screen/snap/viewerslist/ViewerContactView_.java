/*
 * Builds a ViewerContactView, supplies its controllers and avatar loader, inflates its row layout
 * once and binds the child views by id. Construction runs init_, which makes this instance's
 * notifier current while registering the view as a view-changed listener, then restores the
 * previous notifier. build then calls onFinishInflate. Its first call inflates the layout and
 * fires the notifier, which calls onViewChanged to fill the view fields and wire the add button.
 */
package ru.pelraro.woof.screen.snap.viewerslist;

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
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public final class ViewerContactView_ extends ViewerContactView
        implements HasViews, OnViewChangedListener {
    private boolean initialized = false;
    private final OnViewChangedNotifier notifier =
            new OnViewChangedNotifier();

    private ViewerContactView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The notifier swap must surround the registration so the listener lands on this instance's
     * notifier and not on whichever notifier was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        avatarLoader = AvatarLoaders.getInstance(getContext());
        requestTracker = ContactsComponent.getInstance(getContext());
        contactController = ContactsControllerImpl.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflation and rebinding, so the layout is added only
        // once.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.viewers_contact_item, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The constructor is private, so every instance comes from here. onFinishInflate is therefore
     * called explicitly to inflate and bind the row.
     */
    public static ViewerContactView build(Context context) {
        ViewerContactView_ instance = new ViewerContactView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarView = (ImageView) hasViews.internalFindViewById(R.id.avatar);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        progressIndicator = (SmallProgressIndicator) hasViews.internalFindViewById(R.id.add_progress);
        addButton = (ImageView) hasViews.internalFindViewById(R.id.add);
        // The click forwards to onAddClick only when a listener is set; with none, taps do
        // nothing.
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewerContactView viewerView = ViewerContactView_.this;
                    if (viewerView.clickListener != null) {
                        viewerView.clickListener.onAddClick(viewerView);
                    }
                }
            });
        }
    }
}
