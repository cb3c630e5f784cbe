/*
 * Wires `MessageTelechatScreen`. The private constructor, with its own notifier active, obtains
 * `messageSource`, `chatPresenter` and `presenter` by `getInstance`, and creates a
 * `MainThreadNavigator` as `source`. `create` then calls `onFinishInflate`, which inflates
 * `telechat_screen` once and notifies this object. `onViewChanged` looks up the pager and calls
 * `init`. That order means `init` runs only once the injected fields and the pager are both set.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.mute.RecentsNotifierImpl;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;

@SuppressLint("ViewConstructor")
public final class MessageTelechatScreen_ extends MessageTelechatScreen implements HasViews, OnViewChangedListener {
    /**
     * Keeps inflation, and with it the `init` call in `onViewChanged`, to a single run.
     */
    private boolean viewInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static MessageTelechatScreen create(final Context context, final ChatMessage message) {
        final MessageTelechatScreen_ i = new MessageTelechatScreen_(context, message);
        i.onFinishInflate();
        return i;
    }

    private MessageTelechatScreen_(final Context context, final ChatMessage message) {
        super(context, message);
        // This object is registered on its own notifier, which the later `notifyViewChanged`
        // fires; the previous notifier is restored at the end of the constructor.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.messageSource = CachedMessageExpiry.getInstance(this.getContext());
        this.chatPresenter = RecentsNotifierImpl.getInstance(this.getContext());
        this.presenter = MessageWatchSyncBackground.getInstance(this.getContext());
        final Context context2 = this.getContext();
        MainThreadNavigator source;
        // The navigator comes either from `create` plus `afterInject_` or from `f.e` with a
        // `MainThreadNavigatorCallable`, cast back to `MainThreadNavigator`.
        if (org.androidannotations.api.a_2.Ay()) {
            (source = MainThreadNavigator.create(context2)).afterInject_();
        }
        else {
            source = (MainThreadNavigator) org.androidannotations.api.f.e(new MainThreadNavigatorCallable(context2));
        }
        this.source = source;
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
        // Called after the pager is assigned. It opens `source`, which was set in the constructor,
        // on the message given to `create`.
        this.init();
    }
}
