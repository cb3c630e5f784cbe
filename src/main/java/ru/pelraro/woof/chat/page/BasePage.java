package ru.pelraro.woof.chat.page;

import android.content.res.Resources;

import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chatjoin.ChatStore;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.media.MediaPresenter;

/**
 * The message holder (MessageHolder) as the pager pages (text, image, sticker, video, link) and
 * their generated subclasses name its parts: attachView is bindView, the presenter is the
 * progress target, and the collaborators are injected under the names below and handed to the
 * holder when the page is attached to its view.
 */
public abstract class BasePage extends MessageHolder {
    ChatStore appStorage;
    ChatSessionController contactsComponent;
    NameFormatter nameFormatters;
    ProtoClient wimController;
    AvatarLoader avatarLoaders;

    @Override
    public final void bindView(MessagePageView pageView) {
        attachView(pageView);
    }

    /**
     * Looks up the shared views; pages that show more look up theirs after calling this.
     */
    public void attachView(MessagePageView view) {
        chatRepository = appStorage;
        contactRepository = contactsComponent;
        avatarSource = nameFormatters;
        clock = wimController;
        avatarLoader = avatarLoaders;
        super.bindView(view);
    }

    /** The presenter that plays the page and reports its progress. */
    abstract MediaPresenter getProgressTarget();

    @Override
    public final MediaPresenter getPresenter() {
        return getProgressTarget();
    }

    final void setBackgroundColor(int color) {
        setBubbleColor(color);
    }

    final int getBackgroundColor(Resources resources, ChatMessage message) {
        return resolveColor(resources, message);
    }

    /** Binds the current message again, e.g. after the scale type changed. */
    final void refresh() {
        rebind();
    }
}
