/*
 * Hosts the screen for creating a group live chat. On attach it gives the shared LiveChatManager a
 * fresh ChatInfo2 and ChatDraft and subscribes to it; on detach it unsubscribes and clears that
 * state, so a draft exists only while the screen is attached. A sender change closes the screen
 * and opens the matching recent chat through the ContainerHost, if RecentsController finds one.
 * The back key closes the search field first, and the done button is lifted above the soft
 * keyboard as the keyboard height changes.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.Toast;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.screen.KeyboardHeightScreen;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.statusbar.StatusBarConfig;
import ru.pelraro.woof.widget.SearchHeader;

public class CreateLiveChatScreen extends KeyboardHeightScreen {
    LiveChatController controller;
    LiveChatManager presenter;
    RecentsController chatsController;

    RecyclerView list;
    SearchHeader header;
    Button done_button;

    /**
     * The constructor casts the context to ContainerHost, so this screen can only be built from a
     * context that implements it; any other context throws ClassCastException.
     */
    final ContainerHost host;
    private Subscription registration;

    public CreateLiveChatScreen(Context context) {
        super(context);
        host = (ContainerHost) context;
    }

    @Override
    public final void onAttach() {
        super.onAttach();

        // The new draft objects are set before the listener is added, because the done button and
        // selection handlers read presenter.chatInfo and chatDraft without null checks.
        LiveChatManager presenter = this.presenter;
        presenter.chatInfo = new ChatInfo2();
        presenter.chatDraft = new LiveChatManager.ChatDraft();

        registration = this.presenter.addListener(new LiveChatManager.ChatListener() {
            @Override
            public void onChatInfoChanged(ChatInfo2 chatInfo) {
            }

            @Override
            public void onSenderChanged(String sender) {
                // The screen is removed before the chat opens; if no recent matches the sender,
                // the screen still closes and nothing is opened.
                host.removeLifecycleContainer(CreateLiveChatScreen.this);
                UiRecent recent = chatsController.findRecent(sender);
                if (recent != null) {
                    host.openChat(recent, false);
                }
            }

            @Override
            public void onUpdated() {
                Toast.makeText(getContext(), R.string.avatar_upload_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        if (registration != null) {
            registration.unregister();
            registration = null;
        }

        LiveChatManager presenter = this.presenter;
        // Resetting createdChatId and nulling the draft means the next onAttach starts from empty
        // state, and onAttach must run again before any handler reads chatDraft.
        presenter.createdChatId.set(null);
        presenter.chatInfo = null;
        presenter.chatDraft = null;
    }

    @Override
    public final boolean onBackPressed() {
        // A true result from toggleSearch means the header used the back press; only a false
        // result lets the default handling run.
        return header.toggleSearch() || super.onBackPressed();
    }

    @Override
    protected StatusBarConfig getStatusBarConfig() {
        return DeviceUtils.isAtLeastMarshmallow() ? StatusBarConfig.DEFAULT : StatusBarConfig.SEARCH_BAR;
    }

    @Override
    public final void onKeyboardHeightChanged(int height) {
        if (height == 0) {
            done_button.setTranslationY(0);
        } else {
            // The navigation bar height is subtracted when a bar is present: a reported height of
            // 900 px with a 120 px bar lifts the button by 780 px. A height of 0 puts the button
            // back in place.
            final int currentRealKeyboardHeight = height - (hasNavigationBar ? navigationBarHeight : 0);
            done_button.setTranslationY(-currentRealKeyboardHeight);
        }
    }
}
