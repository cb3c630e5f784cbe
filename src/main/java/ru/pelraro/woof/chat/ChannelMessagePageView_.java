/*
 * Concrete channel page view, obtained through the static create factory. The private constructor
 * swaps in and registers this view's notifier and copies each store, controller and client
 * singleton from the context into the inherited fields. It then restores the previous notifier.
 * create calls onFinishInflate, which inflates channel_message_page_view into this view once and
 * fires the notifier. onViewChanged then binds child views to fields, attaches the more-button
 * click handler, and calls afterViews last, so the injected dependencies and bound views are
 * already in place.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.data.ChatDataSourceFactory;
import ru.pelraro.woof.chat.store.AttachmentStore;
import ru.pelraro.woof.chat.store.ChannelStore;
import ru.pelraro.woof.chat.store.DraftStore;
import ru.pelraro.woof.chat.store.ReactionStore;
import ru.pelraro.woof.chat.store.ReadStateStore;
import ru.pelraro.woof.chat.store.TypingStore;
import ru.pelraro.woof.controller.common.BlockListController;
import ru.pelraro.woof.controller.common.ChannelControllerFactory;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.spam.AbuseReporterFactory;
import ru.pelraro.widget.ProgressIndicator;
import ru.pelraro.woof.widget.StrokeProgressView;

public final class ChannelMessagePageView_ extends ChannelMessagePageView implements HasViews, OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    /**
     * Private, so create is the way to obtain one, and create is what triggers inflation; without
     * onFinishInflate the view fields would stay unbound.
     */
    private ChannelMessagePageView_(Context context) {
        super(context);
        // Swapping the notifier makes registerOnViewChangedListener attach this view to its own
        // notifier; restoring the previous one at the end leaves any outer view under construction
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        blockListController = BlockListController.getInstance(getContext());
        reactionStore = ReactionStore.getInstance(getContext());
        channelStore = ChannelStore.getInstance(getContext());
        readStateStore = ReadStateStore.getInstance(getContext());
        attachmentStore = AttachmentStore.getInstance(getContext());
        abuseReporterFactory = AbuseReporterFactory.getInstance(getContext());
        typingStore = TypingStore.getInstance(getContext());
        chatDataSourceFactory = ChatDataSourceFactory.getInstance(getContext());
        draftStore = DraftStore.getInstance(getContext());
        recentsController = RecentsController.getInstance(getContext());
        protoClient = ProtoClient.getInstance(getContext());
        channelControllerFactory = ChannelControllerFactory.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChannelMessagePageView create(Context context) {
        ChannelMessagePageView_ view = new ChannelMessagePageView_(context);
        // A view built in code gets no onFinishInflate from a layout inflater, so it is called
        // here to inflate the children and bind the fields before the view is returned.
        view.onFinishInflate();
        return view;
    }

    @Override
    public final void onFinishInflate() {
        // The flag makes repeated calls skip inflating and notifying, while the superclass method
        // still runs each time.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.channel_message_page_view, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        channelButtons = (ViewGroup) hasViews.internalFindViewById(R.id.channel_buttons);
        imageView = (ImageView) hasViews.internalFindViewById(R.id.image);
        messageInfoView = hasViews.internalFindViewById(R.id.message_info);
        loaderView = (ProgressIndicator) hasViews.internalFindViewById(R.id.loader);
        progressView = (StrokeProgressView) hasViews.internalFindViewById(R.id.view_progress);
        View view = hasViews.internalFindViewById(R.id.more);
        // The more button may be absent from the layout; then no click handler is set and
        // onMoreClicked is never triggered from here.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onMoreClicked();
                }
            });
        }
        // Runs after every lookup so that afterViews can use the bound fields; findViewById yields
        // null for any id the layout lacks.
        afterViews();
    }
}
