/*
 * Send-screen row that shows a contact: binding a ChatItem sets the title to a formatted name,
 * loads the avatar, and shows or hides a celebrity badge. The subclass chooses the avatar listener
 * and its target type D. That listener is fetched once in setupAvatarListener and reused on every
 * later bind.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarListener;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.dao.UiContact;

public abstract class BaseSendContactTargetView <T extends UiContact, D> extends BaseSendTargetView {
    TextView title;

    View celebrity;

    AvatarBinder avatarBinder;

    NameFormatter nameFormatter;

    private AvatarListener<D> avatarListener;

    public BaseSendContactTargetView(final Context context, TargetViewArgs<T> _args) {
        super(context, _args);
    }

    @Override
    final protected void setupAvatarListener() {
        super.setupAvatarListener();
        // The listener is cached here, so a subclass whose getAvatarListener reads its own views
        // needs those views assigned before this runs.
        avatarListener = getAvatarListener();
    }

    protected abstract AvatarListener<D> getAvatarListener();

    @Override
    public final void bindContact(ChatItem chatInfo) {
        super.bindContact(chatInfo);

        // super.bindContact runs first so that getBound() already returns the new item, which is
        // then cast to UiContact for each of the three view updates.
        title.setText(nameFormatter.formatName(((UiContact) getBound()).getContactId(), ((UiContact) getBound()).getName()));
        avatarBinder.loadAvatar((UiContact) getBound(), avatarListener);
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the same for
        // every contact.
        celebrity.setVisibility(((UiContact) getBound()).isCelebrity() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void bind(Object args) {
        bindContact((ChatItem) args);
    }
}
