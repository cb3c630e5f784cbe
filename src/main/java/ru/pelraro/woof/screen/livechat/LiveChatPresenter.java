/*
 * Supplies the single ChatInfo2 item for the header section. While attached it listens to the
 * LiveChatManager, and on each chat info change it stores the new info as its item and tells its
 * observer that the item changed. Detaching unregisters the listener, and presenter must be set
 * before attach.
 */
package ru.pelraro.woof.screen.livechat;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.adapter.SingleItemSource;

class LiveChatPresenter extends SingleItemSource<ChatInfo2> {
    private Subscription registration;
    LiveChatManager presenter;

    @Override
    protected final void onAttached() {
        super.onAttached();
        registration = presenter.addListener(new LiveChatManager.ChatListener() {
            @Override
            public void onChatInfoChanged(ChatInfo2 chatInfo) {
                setItem(chatInfo);
                getObserver().onItemChanged(chatInfo);
            }

            @Override
            public void onSenderChanged(String sender) {
            }

            @Override
            public void onUpdated() {
            }
        });
    }

    @Override
    protected final void onDetached() {
        super.onDetached();
        if (registration != null) {
            registration.unregister();
            registration = null;
        }
    }
}
