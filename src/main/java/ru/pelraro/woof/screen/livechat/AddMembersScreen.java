/*
 * Lets the user pick members and add them to an existing chat identified by a ChatKey.
 * subscribeToData starts the presenter, whose member-list callback enables or disables the add
 * button, and keeps currentChat updated from the chat data source. Pressing add sends the
 * presenter's selected members to the members manager, using the chat id taken from currentChat.
 * On success the screen goes back and then routes by the chat's role; on failure it re-enables the
 * button and shows a toast. Subscriptions held in fields are released on detach and before each
 * new add request.
 */
package ru.pelraro.woof.screen.livechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import java.util.List;

import life.o.R;

import ru.pelraro.event.listener.Subscription2;
import ru.pelraro.woof.chat.ChannelRole;
import ru.pelraro.woof.chat.ChatMembersManager;
import ru.pelraro.woof.chat.data.ChangeLinkArgs;
import ru.pelraro.woof.chat.data.ChatCallbacks;
import ru.pelraro.woof.chat.data.ChatDataSource;
import ru.pelraro.woof.chat.data.ChatKey;
import ru.pelraro.woof.controller.proto.ProtoCallbacks;
import ru.pelraro.woof.controller.recents.MemberItem;
import ru.pelraro.woof.profile.groupchat.AbstractMembersListWithSearchScreen;
import ru.pelraro.woof.screen.showcase.ShowcaseChannelDialog_;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class AddMembersScreen extends AbstractMembersListWithSearchScreen {

    AddMembersPresenter presenter;

    ChatMembersManager chatMembersManager;

    Button addButton;
    /**
     * Key the screen was built for; used both to start the presenter and to navigate after a
     * successful add.
     */
    final ChatKey chatRef;

    /**
     * Latest chat info: first read directly from chatManager, then replaced on each onChatInfo
     * update, and its chatInfo.id is what the add request targets.
     */
    public ChangeLinkArgs currentChat;
    Subscription2 membersSubscription;
    private Subscription2 searchSubscription;

    ChatDataSource chatManager;

    public AddMembersScreen(Context context, ChatKey chatKey) {
        super(context);
        this.chatRef = chatKey;
    }

    @Override
    protected final int getTitle() {
        return R.string.add_members;
    }

    @Override
    protected final void onSearchQueryChanged(String query) {
        presenter.setSearchQuery(query);
    }

    @Override
    protected final void subscribeToData() {
        presenter.start(chatRef, new AddMembersPresenter.MembersListener() {
            @Override
            public void onMembersChanged(List<MemberItem> result) {
                // Add is enabled only while the presenter's member list is non-empty.
                addButton.setEnabled(!result.isEmpty());
            }
        });

        // Seeds currentChat before the subscription delivers anything, so add does not have to
        // wait for the first callback.
        currentChat = chatManager.getChat(chatRef);

        chatManager.subscribeToChat(chatRef, new ChatCallbacks() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onChatInfo(ChangeLinkArgs chat) {
                currentChat = chat;
            }
        });
    }

    @Override
    protected final RecyclerView.Adapter<?> createAdapter() {
        return presenter.getAdapter();
    }

    @Override
    protected final void onListScrolled(int pixels) {
        // At zero the button returns to its resting place. Otherwise it moves up by the scrolled
        // distance minus the header height when the header is shown. For example, 120 px scrolled
        // with a visible 48 px header gives a translation of -72.
        if (pixels == 0) {
            addButton.setTranslationY(0);
        } else {
            addButton.setTranslationY(-(pixels - (headerVisible ? headerHeight : 0)));
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops pending subscriptions so their callbacks do not reach a detached screen.
        clearSubscriptions();
    }

    /**
     * Each subscription is unregistered once and then nulled, so repeat calls do nothing.
     */
    final void clearSubscriptions() {
        if (membersSubscription != null) {
            membersSubscription.unregister();
            membersSubscription = null;
        }
        if (searchSubscription != null) {
            searchSubscription.unregister();
            searchSubscription = null;
        }
    }

    final void add_button() {
        List<MemberItem> items = presenter.selection.getSelectedMembers();
        // With nothing selected there is nothing to send, and the button state is left as is.
        if (items.isEmpty()) {
            return;
        }
        // Disabled before the request so repeated taps cannot send duplicate adds; onError turns
        // it back on.
        addButton.setEnabled(false);
        // Cancels any earlier add request before membersSubscription is overwritten with the new
        // one.
        clearSubscriptions();

        if (currentChat != null) {
            membersSubscription = chatMembersManager.addMembers(currentChat.chatInfo.id, items,
                    new ProtoCallbacks.ResponseCallback() {
                        @Override
                        public void onSuccess() {
                            // Leaves this screen first. A readonly channel then shows the showcase
                            // dialog, and any other role opens the chat itself.
                            router.back();
                            if (currentChat != null) {
                                if (currentChat.getRole() == ChannelRole.readonly) {
                                    router.showDialog(ShowcaseChannelDialog_.create(getContext(), chatRef));
                                } else {
                                    router.openChat(chatRef);
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            addButton.setEnabled(true);
                            ViewUtils.showToast(getContext(), R.string.error);
                        }
                    });
        }
    }
}
