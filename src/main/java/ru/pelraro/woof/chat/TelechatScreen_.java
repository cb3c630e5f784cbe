/*
 * Wires `TelechatScreen`. The private constructor, with its own notifier active, obtains
 * `messageSource`, `chatPresenter` and `presenter` by `getInstance`, and creates a
 * `ThreadedChatMessagesAdapter` as `source`. `create` then calls `onFinishInflate`, which inflates
 * `telechat_screen` once and notifies this object. `onViewChanged` sets the pager and calls
 * `init`, so `init` finds `source` ready for the contact and recents setup.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.mute.RecentsNotifierImpl;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;

@SuppressLint("ViewConstructor")
public final class TelechatScreen_ extends TelechatScreen implements HasViews, OnViewChangedListener {
    /**
     * Ensures the layout is inflated and `init` runs only on the first `onFinishInflate`.
     */
    private boolean viewInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static TelechatScreen create(final Context context, final UiContact contact) {
        final TelechatScreen_ i = new TelechatScreen_(context, contact);
        i.onFinishInflate();
        return i;
    }

    private TelechatScreen_(final Context context, final UiContact contact) {
        super(context, contact);
        // This object is registered on its own notifier during construction; the earlier notifier
        // is restored once all fields are set.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.messageSource = CachedMessageExpiry.getInstance(this.getContext());
        this.chatPresenter = RecentsNotifierImpl.getInstance(this.getContext());
        final Context context2 = this.getContext();
        ThreadedChatMessagesAdapter source;
        // The adapter comes either from `create` plus `afterInject_` or from `f.e` given a
        // `ChatMessagesAdapterCreator`, cast to `ThreadedChatMessagesAdapter`.
        if (org.androidannotations.api.a_2.Ay()) {
            (source = ThreadedChatMessagesAdapter.create(context2)).afterInject_();
        }
        else {
            source = (ThreadedChatMessagesAdapter) org.androidannotations.api.f.e(new ChatMessagesAdapterCreator(context2));
        }
        this.source = source;
        this.presenter = MessageWatchSyncBackground.getInstance(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            // Inflates into `this`, so the `pager` id resolves in `onViewChanged`.
            inflate(this.getContext(), R.layout.telechat_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.pager = (SnapTapPageContainerView)hasViews.internalFindViewById(R.id.pager);
        // Runs after the pager is set, and sets up the source's contact, anchor and contact
        // listener before the base `init`.
        this.init();
    }
}
