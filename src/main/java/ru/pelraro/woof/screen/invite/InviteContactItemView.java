/*
 * Shows one invite row: name, phone, optional avatar and a check box. accept binds a list item
 * into the views, and the generated subclass fills those views and wires the clicks.
 */
package ru.pelraro.woof.screen.invite;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.contacts.AvatarLoader;
import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.CheckBox;

/**
 * The view fields are null until InviteContactItemView_ inflates the layout, so accept must not
 * run before that.
 */
public class InviteContactItemView extends FrameLayout implements ItemBinder {

    final OnContactCheckedListener listener;
    /**
     * Holds the last contact bound by accept, which the subclass's check-box listener reports.
     */
    Contact2 contact;

    TextView titleView;
    ImageView avatarView;
    TextView subtitleView;
    CheckBox checkBox;

    int size;
    AvatarLoader avatarLoader;

    public interface OnContactCheckedListener {
        void onContactChecked(Contact2 contact, boolean checked);
    }

    public InviteContactItemView(final Context context, final OnContactCheckedListener listener) {
        super(context);
        this.listener = listener;

        // Full width and content height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void accept(final Object item) {
        @SuppressWarnings("unchecked")
        ChatItem<Contact2> chatItem = (ChatItem<Contact2>) item;
        Contact2 contact = chatItem.getData();
        this.contact = contact;

        titleView.setText(contact.name);
        subtitleView.setText(contact.phone);

        // Setting the box without notifying keeps rebinding a recycled row from calling the
        // listener and changing the selection.
        checkBox.setCheckedNoNotify(chatItem.isChecked());
        final boolean hasPhoto = contact.photoUri != null;
        ViewUtils.setVisible(avatarView, hasPhoto);
        // A contact with no photo hides the avatar and cancels any Glide load, so a recycled row
        // does not show the previous contact's picture.
        if (!hasPhoto) {
            Glide.clear(avatarView);
        } else {
            avatarLoader.display(contact.photoUri, avatarView);
        }
    }
}
