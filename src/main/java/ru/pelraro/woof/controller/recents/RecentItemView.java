/*
 * List row that shows one recent conversation. bindRecent fills in the title, avatar callback,
 * unread ring state, marker icon and upload progress indicator from the bound UiRecent. While the
 * row is attached to a window, it listens to the upload manager and reacts only to telechat
 * messages whose contact key matches the bound recent's sn. The collaborator and child-view fields
 * are package fields that RecentItemView_ sets, and they must be set before bindRecent or
 * attachment.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.avatar.RecentAvatar;
import ru.pelraro.woof.chat.ChatCache;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.screen.tutorial.TutorialScreenBase;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public class RecentItemView extends LinearLayout implements ItemBinder {
    public TextView title;
    ImageView messageIndicator;
    SmallProgressIndicator progressIndicator;
    RecentAvatar avatar;
    public ViewGroup avatarContainer;

    BaseUploadManager progressSource;

    ChatCache chatRepository;

    NameFormatter titleFormatter;

    AvatarLoader avatarLoader;

    AvatarTarget avatarState;

    TutorialScreenBase tutorial;

    Drawable telechatMarker;

    Drawable chatMarker;

    /**
     * When true, progress events for the tutorial chat are shown too; otherwise shouldShowProgress
     * excludes tutorial.tutorialChat by identity.
     */
    private final boolean alwaysShow;
    /**
     * Upload listener registration kept from attach to detach; null while detached.
     */
    private Subscription listenerRegistration;
    /**
     * The recent currently shown, used to match upload events to this row; null until the first
     * bind.
     */
    private UiRecent boundRecent;


    @SuppressWarnings({"UnusedDeclaration"})
    public RecentItemView(Context context, boolean always) {
        super(context);
        alwaysShow = always;
    }

    /**
     * Adapter entry point; an item that is not a UiRecent throws ClassCastException here.
     */
    @Override
    public final void accept(final Object item) {
        UiRecent b = (UiRecent) item;
        bindRecent(b);
    }

    public final void bindRecent(UiRecent recent) {
        // When a reused row is rebound to a different recent, the old progress is hidden and the
        // old avatar callback is removed, so the previous recent's avatar load no longer targets
        // this row.
        if (boundRecent != recent && boundRecent != null) {
            progressIndicator.setVisibility(INVISIBLE);
            avatarLoader.removeCallback(avatarState);
        }
        this.boundRecent = recent;
        title.setText(titleFormatter.getDisplayName(recent.recent.sn, recent.getName()));

        // Registers avatarState for the new recent; the removeCallback above undoes this on the
        // next rebind to another recent.
        avatarLoader.addCallback(recent, avatarState);
        // The indicator state is chosen in this order: a chat that is currently uploading shows
        // live progress; otherwise an unwatched outgoing telechat shows a full indicator (100);
        // otherwise the indicator is hidden.
        final ChatMessage chat = chatRepository.chatsByKey.get(recent.recent.sn);
        if (chat != null && progressSource.isUploading(chat)) {
            progressIndicator.setVisibility(VISIBLE);
            updateProgress(chat);
        } else if (recent.recent.lastOutTeleMsgUnwatched) {
            progressIndicator.setProgress(100);
            progressIndicator.setVisibility(VISIBLE);
        } else {
            progressIndicator.setVisibility(INVISIBLE);
        }

        // Muted is checked before pinned, so a recent that is both gets STATE_MEDIUM and the
        // telechat marker.
        if (recent.isMuted()) {
            avatar.setHasUnread(RecentAvatar.UnreadState.STATE_MEDIUM);
            messageIndicator.setImageDrawable(telechatMarker);
        } else if (recent.isPinned()) {
            avatar.setHasUnread(RecentAvatar.UnreadState.STATE_SMALL);
            messageIndicator.setImageDrawable(chatMarker);
        } else {
            avatar.setHasUnread(RecentAvatar.UnreadState.STATE_FULL);
            messageIndicator.setImageDrawable(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach and unregistering on detach means a detached row gets no upload
        // events. The listener is passed through CallbackHolder.createAsync before it is
        // registered.
        this.listenerRegistration = progressSource.addListener(
                CallbackHolder.createAsync(BaseUploadManager.ChangeListener.class, new BaseUploadManager.ChangeListener() {
                    @Override
                    public void onItemAdded(ChatMessage item) {
                        if (shouldShowProgress(item)) {
                            // A new upload for this row starts the indicator's animation.
                            progressIndicator.indicatorDrawable.start();
                        }
                    }

                    @Override
                    public void onItemRemoved(ChatMessage item) {
                        if (shouldShowProgress(item)) {
                            // An upload leaving the manager shows the indicator as full.
                            progressIndicator.setProgress(100);
                        }
                    }

                    @Override
                    public void onItemChanged(ChatMessage item) {
                        updateProgress(item);
                    }
                }));
    }

    private void updateProgress(ChatMessage item) {
        if (shouldShowProgress(item)) {
            // Live progress is capped at 80 so that 100 is left for a finished upload: a reported
            // 95 shows as 80, and a reported 40 shows as 40.
            final int curProgress = Math.min(80, progressSource.getProgress(item));
            progressIndicator.setProgress(curProgress);
        }
    }

    private boolean shouldShowProgress(ChatMessage item) {
        // The tutorial chat is compared by reference, and the sn comparison uses equals on the
        // message's contact key.
        return (alwaysShow || item != tutorial.tutorialChat)
                && item.getContact().getKey().equals(boundRecent.recent.sn)
                && item.isTelechat();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check lets a detach without an earlier attach pass quietly, and clearing the
        // field keeps a second detach from unregistering twice.
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
    }

    public UiRecent getBoundRecent() {
        return boundRecent;
    }

    public Rect getAvatarRect() {
        // Returns a new Rect each call, filled with the avatar's visible bounds in global
        // coordinates.
        Rect res = new Rect();
        avatar.getGlobalVisibleRect(res);
        return res;
    }

    public void setAvatarBackground(Drawable background) {
        avatar.setBackground(background);
    }
}
