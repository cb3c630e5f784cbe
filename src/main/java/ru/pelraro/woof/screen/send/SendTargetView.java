/*
 * Send-target row for a contact that shows its display name and avatar and toggles its check box
 * when tapped. onInitialized creates the avatar target and the click handler. bind fills the title
 * through NameFormatter and registers the target with AvatarLoader.
 */
package ru.pelraro.woof.screen.send;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.dao.UiContact;

@SuppressLint("ViewConstructor")
public class SendTargetView<T extends UiContact> extends BaseSendTargetView {
    TextView titleView;

    ImageView avatarView;

    AvatarLoader avatarLoader;

    NameFormatter nameFormatter;

    private AvatarTarget avatarTarget;

    public SendTargetView(final Context context, final SendTargetParams params) {
        super(context, params);
    }

    @Override
    protected final void onInitialized() {
        avatarTarget = new AvatarTarget(avatarView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Inverts the current state, so a checked box becomes unchecked and the other way
                // round.
                checkBox.setChecked(!checkBox.checked);
            }
        });
    }

    @Override
    public void bind(final ChatItem item) {
        super.bind(item);
        // The bound item must be a UiContact, or these casts throw ClassCastException. Its key and
        // name go to the formatter, which returns the shown name.
        titleView.setText(nameFormatter.getDisplayName(((UiContact) getBound()).getKey(), ((UiContact) getBound()).getName()));
        avatarLoader.addCallback((UiContact) getBound(), avatarTarget);
    }
}
