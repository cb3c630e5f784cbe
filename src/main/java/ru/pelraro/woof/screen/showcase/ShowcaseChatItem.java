/*
 * Shows one contact in the showcase: the avatar, a formatted name, and either a snap thumbnail or
 * an emoji placeholder when no snap request exists. setContact rebinds the avatar only when the
 * contact id changes, and it always refreshes the name and the snap. loadSnap picks the image
 * request, showSnap hands it to imageLoader, and loadCallback swaps the loaded bitmap into
 * avatarView and reveals photoView. While the view is attached, a listener on
 * contactSnapController forwards snap changes for the current contact to showSnap. The views and
 * collaborators are not assigned in this class, and init() must run before setContact because it
 * creates the two targets.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.pelraro.event.listener.Subscription2;
import ru.pelraro.woof.avatar.AvatarBinder;
import ru.pelraro.woof.avatar.AvatarTarget2;
import ru.pelraro.woof.chat.SnapStore;
import ru.pelraro.woof.contacts.ContactSnapController;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.image.ImageRequest;
import ru.pelraro.woof.image.ImageSize;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.screen.snap.emoji.EmojiTextView;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.RoundedBitmapView;

public class ShowcaseChatItem extends FrameLayout {
    ImageLoader imageLoader;
    RoundedBitmapView photoView;
    RoundedBitmapView avatarView;
    TextView nameText;
    View placeholderView;

    EmojiTextView emojiText;

    NameFormatter profileController;
    ContactSnapController contactSnapController;
    AvatarBinder avatarLoader;

    int maxHeight;

    int cornerRadius;
    int photoCornerRadius;

    /**
     * Wraps avatarView. photoTarget wraps photoView, and setupAvatar binds both of them to the
     * same contact.
     */
    private AvatarTarget avatarTarget;
    private AvatarTarget2 photoTarget;

    /**
     * Non-null only between onAttachedToWindow and onDetachedFromWindow.
     */
    private Subscription2 subscription;

    /**
     * The last contact whose id differed from the one before. Its id decides whether the avatar is
     * rebound and which snap-change events are taken.
     */
    private UiContact contact;

    public ShowcaseChatItem(final Context context) {
        super(context);
    }

    final void init() {
        avatarView.setCornerRadius(cornerRadius);
        photoView.setCornerRadius(photoCornerRadius);
        avatarTarget = new AvatarTarget(avatarView);
        photoTarget = new AvatarTarget2(photoView);
        // Placeholder text, which showSnap shows whenever there is no snap request.
        emojiText.setText("\ud83d\ude34");
    }

    protected final void setContact(final UiContact contact) {
        // The argument is dereferenced, so it must be non-null. A repeated call with the same id
        // keeps the stored object and skips the avatar reload, but the name below still comes from
        // the new argument.
        if (this.contact == null || !TextUtils.equals(this.contact.getId(), contact.getId())) {
            this.contact = contact;
            setupAvatar(contact);
        }

        // The name and snap refresh on every call, even when the id is unchanged.
        nameText.setText(profileController.formatName(contact.getId(), contact.getName()));

        loadSnap(contact);
    }

    private void setupAvatar(final UiContact contact) {
        // Resets to the no-snap look: photo hidden and avatar dimmed to alpha 102 of 255. onLoaded
        // later restores 255 and shows the photo.
        ViewUtils.setVisible(photoView, false);
        avatarView.setImageAlpha(102);
        avatarLoader.bind(contact, avatarTarget);
        avatarLoader.bind(contact, photoTarget);
    }

    private void loadSnap(final UiContact contact) {
        // Unknown contacts get a request built from the contact; known ones use the stored snap
        // and trigger a fetch when none is stored or loading yet.
        final ImageRequest<MessageData> snapRequest;
        if (contactSnapController.contactStore.find(contact.getId()) == null) {
            snapRequest = contactSnapController.createSnapRequest(contact);
        } else {
            final ImageRequest<MessageData> storedRequest = contactSnapController.snapStore.getSnapRequest(contact);
            if (storedRequest == null) {
                SnapStore snapStore = contactSnapController.snapStore;
                if (!snapStore.isLoading(snapStore.profileController.getProfile(contact))) {
                    contactSnapController.fetchSnap(contact);
                }
            }
            // When a known contact has no stored request, this is null, so the placeholder shows
            // while any fetch runs. A later result arrives through the snap listener registered on
            // attach.
            snapRequest = storedRequest;
        }
        showSnap(snapRequest);

        // A visible photoView means an earlier load succeeded. Without this reset, the old snap
        // bitmap would stay on screen for a contact that now has no snap.
        if (snapRequest == null && photoView.getVisibility() == View.VISIBLE) {
            setupAvatar(contact);
        }
    }

    private void showSnap(final ImageRequest<MessageData> snapRequest) {
        boolean hasSnap = snapRequest != null;
        // The emoji is visible exactly when there is no request. Both branches pass the same
        // callback.
        ViewUtils.setVisible(emojiText, !hasSnap);
        if (hasSnap) {
            imageLoader.load(snapRequest, loadCallback);
        } else {
            imageLoader.load(loadCallback);
        }
    }

    /**
     * Requests MAX_THUMBNAIL size and ignores start and finish, so only a successful load changes
     * the views.
     */
    private final ImageLoader.Callback<?> loadCallback = new ImageLoader.Callback<ImageLoader.Result>() {
        @Override
        public ImageSize getSize() {
            return ImageSize.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoaded(ImageLoader.Result result, ImageSize size) {
            // Every delivered result is cast to BitmapResult, so any other Result type fails the
            // cast.
            final ImageLoader.BitmapResult successResult = (ImageLoader.BitmapResult) result;
            avatarLoader.bind(avatarTarget);
            avatarView.setImageBitmap(successResult.bitmap);
            avatarView.setImageAlpha(255);
            ViewUtils.setVisible(photoView, true);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events for other contacts are dropped by the id check. If no contact is set yet, every
        // event is ignored.
        subscription = contactSnapController.snapListeners.add(new ContactSnapController.SnapListener() {
            @Override
            public void onSnapChanged(final UiContact contact, final ImageRequest<MessageData> request) {
                if (ShowcaseChatItem.this.contact != null
                        && TextUtils.equals(ShowcaseChatItem.this.contact.getId(), contact.getId())) {
                    showSnap(request);
                }
            }
        });
        // Snap changes made while detached were not heard, so the snap is reloaded on every
        // attach.
        if (contact != null) {
            loadSnap(contact);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a detached view from reacting to snap events.
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
        super.onDetachedFromWindow();
    }
}
