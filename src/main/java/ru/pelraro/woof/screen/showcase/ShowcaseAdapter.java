/*
 * Chat list that stays subscribed to the chat store while attached, with onAttached registering a
 * listener and onDetached unregistering it. Each delivered update marks the list as loaded and
 * replaces its contents with the featured chats followed by the main ones.
 */
package ru.pelraro.woof.screen.showcase;

import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.ChatStore;
import ru.pelraro.woof.util.ContactsHelper;

public class ShowcaseAdapter extends BaseListScreen<Chat> {
    ContactsHelper listPool;
    ChatStore chatRepository;

    private Subscription listenerRegistration;
    /** Set by the first delivered list. */
    boolean loaded;

    @Override protected void onAttached() {
        super.onAttached();
        listenerRegistration = chatRepository.addListener(new ChatStore.ChatHomeListener() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFinished() {
            }

            @Override
            public void onChatsChanged(List<Chat> featured, List<Chat> main, boolean canBePaginated) {
                loaded = true;
                // This appends into the featured list the store passed in, so featured comes
                // first. For example, 2 featured and 3 main chats give 5 items in that order.
                featured.addAll(main);
                LoadResult result = listPool.obtain();
                try {
                    result.addAll(featured);
                    setAll(result);
                } finally {
                    // The pooled LoadResult goes back to the pool even if setAll throws.
                    listPool.recycle(result);
                }
            }
        });
    }

    @Override protected void onDetached() {
        super.onDetached();
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            // Clearing the field makes a second detach a no-op.
            listenerRegistration = null;
        }
    }
}
