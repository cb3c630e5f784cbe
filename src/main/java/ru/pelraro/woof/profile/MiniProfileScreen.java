/*
 * Holds the state of a compact contact profile: view references, controllers, dimension values and
 * listeners, which the underscore subclass fills in and wires up. Callers provide the
 * control-click and camera long-click listeners through setters. The subclass reads them only when
 * a click happens, so they can be set or replaced after inflation. profileListener keeps the one
 * pending add-contact subscription, which is released on detach or before a new request starts.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.screen.Screen;

public class MiniProfileScreen extends Screen implements Marker {
    /**
     * Disabled when an add request starts; the result listener hides it on success or re-enables
     * it on failure.
     */
    View addFriendButton;
    AvatarLoader avatarLoader;
    ImageView avatarView;
    ChatSessionController controlsManager;
    UiContact contact;
    View.OnLongClickListener cameraLongClickListener;
    View contentContainer;
    View controlsContainer;
    int controlsPaddingBottom;
    TextView nameView;
    NameFormatter nameFormatter;
    ContactsController friendRequestController;
    TextView screenNameView;
    /**
     * The subscription of the current add-contact request; null when no request is pending.
     */
    Subscription profileListener;
    View stickerButton;
    int stickerControlMargin;
    AvatarTarget stickerLoader;
    String shareLink;
    /**
     * Shows the contact's avatar; set by the swipe profile that holds this screen.
     */
    AvatarTarget avatarTarget;
    int contentPadding;

    SwipeProfileScreen.ControlsClickListener controlsClickListener;

    public MiniProfileScreen(Context context) {
        super(context);
    }

    public MiniProfileScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniProfileScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unregisters at most once and clears the field, so a repeated call does nothing.
     */
    final void unregisterListener() {
        if (this.profileListener != null) {
            this.profileListener.unregister();
            this.profileListener = null;
        }
    }

    public void setOnControlsClickListener(SwipeProfileScreen.ControlsClickListener listener) {
        this.controlsClickListener = listener;
    }

    public void setCameraLongClickListener(View.OnLongClickListener listener) {
        this.cameraLongClickListener = listener;
    }

    /**
     * Dropping the pending subscription on detach keeps a late add result from touching views that
     * are no longer attached.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        unregisterListener();
    }
}
