/*
 * Subclass that wires ContactsStripeView's fields at run time. Each constructor runs init_, which
 * reads the three pixel sizes and fetches the shared image and avatar loaders while its own
 * notifier is installed. When inflation finishes, onFinishInflate inflates contacts_stripe_view
 * into this view once and notifies, which leads to onViewChanged. onViewChanged finds the recycler
 * and the send button and only then calls init, which needs both the views and the sizes.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.loader.ImageLoaders;

public final class ContactsStripeView_ extends ContactsStripeView implements HasViews, OnViewChangedListener {
    private boolean injected = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ContactsStripeView_(final Context context) {
        super(context);
        init_();
    }

    public ContactsStripeView_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ContactsStripeView_(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        // The injected flag keeps a repeated onFinishInflate from inflating the children a second
        // time.
        if (!injected) {
            injected = true;
            inflate(getContext(), life.o.R.layout.contacts_stripe_view, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener registered below goes to viewNotifier, since that is the current notifier.
        // The previous notifier is restored at the end so other code sees the one it had before.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        final Resources resources = getContext().getResources();
        itemPadding = resources.getDimensionPixelSize(life.o.R.dimen.sharing_stripe_item_padding);
        cornerRadius = resources.getDimensionPixelSize(life.o.R.dimen.sharing_snap_corner_radius);
        height = resources.getDimensionPixelSize(life.o.R.dimen.stripe_view_height);
        imageLoader = ImageLoaders.getInstance(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type must match the view with that id, or the
        // assignment throws ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(life.o.R.id.recycler);
        sendButton = (ImageView) hasViews.internalFindViewById(life.o.R.id.send_button);
        init();
    }
}
