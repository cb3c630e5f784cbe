/*
 * A telechat screen for a whole conversation with one contact. `init` points the
 * `ChatMessagesAdapter` source at the contact and, when a recent exists for it, anchors at that
 * recent's `firstUnwatchedHistoryId`. It then installs a contact listener and runs the base
 * `init`. Each change of current message goes to `presenter.markPendingWatch`.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import life.o.ContainerHost;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public class TelechatScreen extends AbstractTelechatScreen {

    ChatMessagesAdapter source;

    private final ContainerHost screenCallbacks;

    MessageWatchSync presenter;

    public TelechatScreen(Context context, UiContact contact) {
        super(context, contact);
        // The cast means the screen only works with a context that implements `ContainerHost`.
        this.screenCallbacks = (ContainerHost) context;
    }

    @Override
    MessageCursor getSource() {
        return source;
    }

    @Override
    final void onCurrentMessageChanged(ChatMessage current) {
        presenter.markPendingWatch(current);
    }

    @Override
    final void init() {
        // The contact is set first because the recents lookup on the next line uses its key.
        source.contact = getContact();
        final UiRecent recent = source.recents.getRecent(source.contact.getKey());
        // With no recent for this contact, `anchorId` keeps whatever value it had.
        if (recent != null)
            source.anchorId = recent.recent.firstUnwatchedHistoryId;

        // On a contact change, this screen removes itself from the host. It reopens the chat only
        // when its own contact, not the one passed in, is a `UiRecent`.
        source.logger = new ContactListener() {
            @Override
            public final void onContactChanged(UiContact contact) {
                screenCallbacks.removeLifecycleContainer(TelechatScreen.this);
                if (getContact() instanceof UiRecent)
                    screenCallbacks.openChat(getContact(), true);
            }
        };
        super.init();
    }
}
