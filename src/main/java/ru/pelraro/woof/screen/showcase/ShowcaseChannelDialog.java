/*
 * Dialog that shows a channel in a ShowcaseChannelView and keeps it current. setupData shows the
 * chat info held now for chatKey and subscribes for later changes. Each update rebinds the view
 * and reattaches the follow and unfollow buttons, which call the listener set by the caller and
 * then dismiss the dialog. On detach the view is released and the subscription is dropped.
 */
package ru.pelraro.woof.screen.showcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.info.ChangeLinkArgs;
import ru.pelraro.woof.chat.info.ChatDataSource;
import ru.pelraro.woof.chat.info.ChatInfoListener;
import ru.pelraro.woof.chat.info.ChatKey;
import ru.pelraro.woof.controller.contact.ChannelController;
import ru.pelraro.woof.follow.FollowService;
import ru.pelraro.woof.util.ListenerStubs;
import ru.pelraro.woof.widget.dialog.DialogContent;

@SuppressLint("ViewConstructor")
public class ShowcaseChannelDialog extends DialogContent {
    final ChatKey chatKey;

    ChannelController channelController;

    ChatDataSource chatDataSource;

    FollowService followService;

    /**
     * Collects every registration made by setupData, so onDetach can remove them all at once.
     */
    Subscription subscription = new Subscription();

    private final ShowcaseChannelView channelView;

    /**
     * Both fields start with a value from ListenerStubs.stub, so they hold something before the
     * caller sets a listener.
     */
    private OnClickListener followListener = ListenerStubs.stub(OnClickListener.class);
    private OnClickListener unfollowListener = ListenerStubs.stub(OnClickListener.class);

    // Shows the current chat info and keeps it updated on changes
    void setupData() {
        // The current info is shown first, and then changes are pushed through the listener;
        // without the first call the view would stay empty until the next change.
        setChatInfo(chatDataSource.getChatInfo(chatKey));
        subscription.add(chatDataSource.subscribe(chatKey, new ChatInfoListener() {
            @Override
            public void onChatInfo(ChangeLinkArgs args) {
                setChatInfo(args);
            }
        }));
    }

    public ShowcaseChannelDialog(final Context context, ChatKey chatKey) {
        super(context);
        this.chatKey = chatKey;
        this.channelView = ShowcaseChannelView_.build(context);
        addView(channelView);
    }

    @Override
    public final void onDetach() {
        // Unregistering here stops the data source from calling setChatInfo on a view that is no
        // longer shown.
        channelView.release();
        subscription.unregister();
        super.onDetach();
    }

    void setChatInfo(ChangeLinkArgs interlocutorChangeLinkArgs) {
        channelView.bind(interlocutorChangeLinkArgs);
        // The wrappers read followListener and unfollowListener when clicked, not when attached,
        // so a listener set after binding still takes effect. Each click dismisses the dialog
        // after the listener runs.
        channelView.setFollowClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                followListener.onClick(v);
                dismiss();
            }
        });

        channelView.setUnFollowClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                unfollowListener.onClick(v);
                dismiss();
            }
        });
    }

    public void setFollowListener(final OnClickListener followListener) {
        this.followListener = followListener;
    }

    public void setUnFollowListener(final OnClickListener unfollowListener) {
        this.unfollowListener = unfollowListener;
    }
}
