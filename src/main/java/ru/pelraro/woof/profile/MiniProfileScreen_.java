/*
 * Inflates and wires the compact contact profile. All three constructors run init_, which reads
 * pixel dimensions and fetches the name formatter, controls manager, avatar loader and contacts
 * controller while this instance's notifier is current. onFinishInflate then inflates the layout
 * once and triggers onViewChanged. That callback binds the views and attaches handlers for share,
 * add-friend, gallery, camera and sticker. The control buttons forward to the caller-supplied
 * controlsClickListener, and add-friend starts an asynchronous request whose result updates the
 * button and the controls container.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.screen.send.SendPresenter;
import ru.pelraro.woof.util.CallbackHolder;

public final class MiniProfileScreen_ extends MiniProfileScreen implements HasViews, OnViewChangedListener {
    /**
     * Makes sure the layout is inflated and the handlers are bound only on the first
     * onFinishInflate.
     */
    private boolean viewInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public MiniProfileScreen_(Context context) {
        super(context);
        init_();
    }

    public MiniProfileScreen_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MiniProfileScreen_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            // Inflates into this view, so the found children are descendants of the screen itself.
            inflate(getContext(), R.layout.profile_mini_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier stays current only while the dependencies are fetched, so this instance is
        // registered with it. The previous notifier is restored at the end.
        OnViewChangedNotifier notifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getContext().getResources();
        // Offsets are truncated to whole pixels, while the content padding at the sizing call is
        // rounded and at least one pixel when the dimension is non-zero.
        this.controlsPaddingBottom = resources.getDimensionPixelOffset(R.dimen.chat_controls_padding_bottom);
        this.stickerControlMargin = resources.getDimensionPixelOffset(R.dimen.sticker_control_margin_from_center);
        this.contentPadding = resources.getDimensionPixelSize(R.dimen.foreign_profile_content_padding);
        this.nameFormatter = NameFormatters.getInstance(getContext());
        this.controlsManager = ContactsComponent.getInstance(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        this.friendRequestController = ContactsControllerImpl.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(notifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.stickerButton = hasViews.internalFindViewById(R.id.mini_profile_screen_sticker);
        this.controlsContainer = hasViews.internalFindViewById(R.id.mini_profile_screen_controls);
        this.screenNameView = (TextView) hasViews.internalFindViewById(R.id.screen_name);
        this.nameView = (TextView) hasViews.internalFindViewById(R.id.name);
        this.addFriendButton = hasViews.internalFindViewById(R.id.profile_foreign_screen_add_friend);
        this.avatarView = (ImageView) hasViews.internalFindViewById(R.id.profile_foreign_screen_avatar);
        this.contentContainer = hasViews.internalFindViewById(R.id.profile_foreign_screen_content_container);
        View shareButton = hasViews.internalFindViewById(R.id.profile_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SendTargetScreen sendTargetScreen = SendTargetScreen_.create(MiniProfileScreen_.this.getContext());
                    // The link is read when the click happens, so it reflects whatever shareLink
                    // holds at that moment.
                    sendTargetScreen.bindTarget(new ChatSender.TextItem(MiniProfileScreen_.this.shareLink), SendPresenter.SendTargetType.TYPE_RECENT);
                    ((ActivityHost) MiniProfileScreen_.this.getActivity()).addLifecycleContainer(sendTargetScreen);
                }
            });
        }
        if (this.addFriendButton != null) {
            this.addFriendButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Disabling first prevents a second request while one is pending; the result
                    // listener re-enables the button only on failure.
                    MiniProfileScreen_.this.addFriendButton.setEnabled(false);
                    // Drops any earlier subscription so only the newest request's result reaches
                    // the screen.
                    MiniProfileScreen_.this.unregisterListener();
                    final MiniProfileScreen miniProfileScreen = MiniProfileScreen_.this;
                    // The request is built from the contact key. Its result listener is wrapped
                    // for asynchronous delivery, and the returned subscription is stored so that
                    // detach or the next click can cancel it.
                    miniProfileScreen.profileListener = miniProfileScreen.friendRequestController.addContactWithListener(ContactAddInfo.fromSn(miniProfileScreen.contact.getKey()),
                            CallbackHolder.createAsync(ContactsController.ContactAddResultListener.class, new MiniProfileScreenAddContactListener(miniProfileScreen)));
                }
            });
        }
        View galleryView = hasViews.internalFindViewById(R.id.mini_profile_screen_gallery);
        if (galleryView != null) {
            galleryView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Every control is forwarded only when a listener is set; otherwise the click
                    // is silently ignored.
                    if (MiniProfileScreen_.this.controlsClickListener != null) {
                        MiniProfileScreen_.this.controlsClickListener.onControlClick(ChatControls.ControlType.GALLERY, view);
                    }
                }
            });
        }
        View cameraView = hasViews.internalFindViewById(R.id.mini_profile_screen_camera);
        if (cameraView != null) {
            cameraView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (MiniProfileScreen_.this.controlsClickListener != null) {
                        MiniProfileScreen_.this.controlsClickListener.onControlClick(ChatControls.ControlType.CAMERA, view);
                    }
                }
            });
            cameraView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    if (MiniProfileScreen_.this.cameraLongClickListener != null) {
                        MiniProfileScreen_.this.cameraLongClickListener.onLongClick(view);
                    }
                    // Returns true even when no listener is set, so the long press is always
                    // consumed.
                    return true;
                }
            });
        }
        if (this.stickerButton != null) {
            this.stickerButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (MiniProfileScreen_.this.controlsClickListener != null) {
                        MiniProfileScreen_.this.controlsClickListener.onControlClick(ChatControls.ControlType.STICKER, view);
                    }
                }
            });
        }
    }
}
