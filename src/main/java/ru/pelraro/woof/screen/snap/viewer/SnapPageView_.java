/*
 * Fills in a SnapPageView. Each constructor registers the view with its own notifier and obtains
 * its collaborators: the profile store, contacts, name formatters, image loader, an image binder
 * and a video presenter. onFinishInflate then inflates snap_page_view into the view once and fires
 * the notifier. The notifier's onViewChanged looks up the child views, attaches the author click
 * handler and finally attaches both binders. build does both steps for views created in code; for
 * XML-inflated views, the framework's onFinishInflate call does the second.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.OpenAndSwipeToCloseScreenContainer;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.profile.ProfileScreen_;
import ru.pelraro.woof.widget.StrokeProgressView;
import ru.pelraro.woof.widget.exo.ExoVideoView;

public final class SnapPageView_ extends SnapPageView implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    /** A Class That Manages View Notifications */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public SnapPageView_(final Context c) {
        super(c);
        init_();
    }

    public SnapPageView_(final Context context, final AttributeSet set) {
        super(context, set);
        init_();
    }

    public SnapPageView_(final Context context, final AttributeSet set, final int a) {
        super(context, set, a);
        init_();
    }

    /**
     * Calling onFinishInflate here gives a view created in code the same child views and wiring
     * that an XML-inflated one gets.
     */
    public static SnapPageView build(final Context context) {
        SnapPageView_ instance = new SnapPageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The current notifier is swapped for viewNotifier so the registration lands on this
        // view's notifier, and it is restored at the end so later registrations elsewhere do not.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imageBinder = SnapImageBinderImpl.create(getContext());
        profileManager = SingletonProfileStore.getInstance(getContext());
        final Context context = getContext();
        SnapViewerComponent presenter;
        // created directly when the check passes, otherwise through a callable
        if (org.androidannotations.api.a_2.Ay()) {
            presenter = SnapViewerComponent.create(context);
            // afterInject_ runs on the component in both branches before it is stored as
            // videoBinder.
            presenter.afterInject_();
        } else {
            presenter = org.androidannotations.api.f.e(new Callable<SnapViewerComponent>() {
                @Override
                public SnapViewerComponent call() {
                    final SnapViewerComponent instance = SnapViewerComponent.create(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        videoBinder = presenter;
        actions = NameFormatters.getInstance(getContext());
        loader = ImageLoaders.getInstance(getContext());
        contacts = ContactsComponent.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public final void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if onFinishInflate is called again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.snap_page_view, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        imageView = (ImageView) hasViews.internalFindViewById(R.id.snap_image);
        nickView = (TextView) hasViews.internalFindViewById(R.id.nick_frame);
        progressView = (StrokeProgressView) hasViews.internalFindViewById(R.id.snap_view_progress);
        videoView = (ExoVideoView) hasViews.internalFindViewById(R.id.player_view);
        timeView = (TextView) hasViews.internalFindViewById(R.id.time);
        final View _author_container = hasViews.internalFindViewById(R.id.author_container);
        if (_author_container != null) {
            _author_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final Profile profile = profileManager.getProfile();
                    // Clicks do nothing while no snap is bound or no profile is loaded.
                    if (getBoundData() != null && profile != null) {
                        String opponentLogin = getBoundData().snap.ownerSn;
                        final String friendly = getBoundData().snap.sourceUrl;
                        ContactItem contact = actions.lookupDisplayInfo(opponentLogin, friendly);
                        // For the user's own snaps, the profile screen opens in a container that
                        // slides in from the top edge.
                        if (profile.credentials.getLogin().equals(opponentLogin)) {
                            screenHost.addLifecycleContainer(OpenAndSwipeToCloseScreenContainer.open(ProfileScreen_.create(getContext()), Edge.TOP));
                        } else {
                            screenHost.removeContact(contact);
                        }
                    }
                }
            });
        }
        
        // Binders are attached only after every view field above is assigned, so from then on the
        // holder getters return the looked-up views.
        videoBinder.attachView(this);
        imageBinder.attachView(this);
    }
}
