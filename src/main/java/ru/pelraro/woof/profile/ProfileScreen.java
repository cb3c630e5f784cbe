/*
 * Shows the user's own profile over the camera: avatar, name, an optional key line, a new-friends
 * indicator and a horizontal strip of the user's snaps. Lifecycle calls drive the subscriptions.
 * onAttach subscribes to add-contact, profile-change and avatar-upload events in one composite
 * group, and onDetach unregisters them. onStart subscribes to new-friend changes and onStop drops
 * that subscription. onResume refreshes the profile and rebuilds the snap adapter each time.
 * Profile changes and finished avatar uploads both end in updateProfileInfo, and back presses
 * first try to close the share sheet.
 */
package ru.pelraro.woof.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.contacts.UnknownContactsManager;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileContact;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.ShareSheetController;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.SnapWidget;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerScreen;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerScreen_;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;

public class ProfileScreen extends CameraSupportScreen {
    ImageView avatarView;
    AvatarLoader avatarLoader;
    /**
     * Parent group; eventsListener is its child and holds the subscriptions made in onAttach.
     */
    private CompositeSubscription listenerGroup = new CompositeSubscription();
    ContactsController contactsController;
    /**
     * A child of listenerGroup, so onDetach can unregister everything added in onAttach with one
     * call.
     */
    private CompositeSubscription eventsListener = listenerGroup.createChild();
    int statusMargin;
    AvatarUploader avatarController;
    int avatarSize;
    ProfileDependencies profileSnapHolder;
    ViewGroup rootView;
    View snapPreviewView;
    ProfileStore profileController;
    ProfileContact profile;
    RecentsController recentsController;
    TextView nameView;
    UnknownContactsManager newFriendsController;
    TextView statusView;
    TextView newFriendsView;
    RecyclerView snapRecyclerView;
    ShareSheetController snapScreen;
    /**
     * When true, the screen is a fixed page rather than a pushed container; the click and
     * long-click handlers branch on it.
     */
    boolean mainProfile;

    class AvatarUploadListener implements AvatarUploader.AvatarCallbacks.AvatarListener {
        AvatarUploadListener() {
        }

        @Override
        public final void onSuccess() {
            // A finished upload re-reads the profile so the new avatar is requested.
            ProfileScreen.this.updateProfileInfo();
        }

        @Override
        public final void onError() {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(ProfileScreen.this.getContext(), R.string.avatar_upload_error, 0).show();
        }
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        // Both callbacks of this add-contact listener are empty, so the subscription reacts to
        // nothing.
        this.eventsListener.add(this.contactsController.addAddContactListener(new ContactsController.ContactAddListener() {
            @Override
            public final void onContactAdded(ContactAddInfo contact) {
            }

            @Override
            public final void onContactAddFailed(ContactAddInfo contact) {
            }
        }));
        this.eventsListener.add(this.profileController.addListener(new ProfileStore.ProfileListener() {
            @Override
            public final void onProfileChanged(Profile profile) {
                // Null profile events are ignored, because updateProfileInfo reads the stored
                // profile and needs it to exist.
                if (profile != null) {
                    ProfileScreen.this.updateProfileInfo();
                }
            }
        }));
        CompositeSubscription compositeSubscription = this.eventsListener;
        AvatarUploader avatarUploader = this.avatarController;
        AvatarUploadListener avatarUploadListener = new AvatarUploadListener();
        // The upload listener is registered in the same child group, so onDetach releases it
        // together with the others.
        compositeSubscription.add(avatarUploader.listeners.subscribe(avatarUploadListener));
    }

    private Subscription newFriendsListener;
    int snapWidth;
    int snapHeight;
    /**
     * Ring and avatar sizes of the profile header, read from dimens by the generated subclass.
     */
    int smallRingStroke;
    int smallAvatarRingSize;
    int bigRingStroke;
    int smallAvatarSize;
    /**
     * Taken from the constructor's context, which must therefore implement ContainerHost.
     */
    final ContainerHost host;

    class NewFriendsIconUpdater implements UnknownContactsManager.UnknownContactsListener {
        NewFriendsIconUpdater() {
        }

        @Override
        public final void onChanged(boolean hasNewUnknowns) {
            ProfileScreen.this.updateNewFriendsIcon(hasNewUnknowns);
        }
    }

    /**
     * Once a real avatar bitmap arrives, the placeholder background set in updateProfileInfo is
     * cleared.
     */
    class ProfileAvatarTarget extends AvatarTarget {
        ProfileAvatarTarget(ImageView imageView) {
            super(imageView);
        }

        @Override
        protected final void setAvatar(ImageView imageView, UiContact uiContact, Bitmap bitmap) {
            super.setAvatar(imageView, uiContact, bitmap);
            ProfileScreen.this.avatarView.setBackground(null);
        }
    }

    class SnapClickListener implements SnapWidget.SnapSectionListener {
        SnapClickListener() {
        }

        @Override
        public final void onSnapClick(SnapItem item) {
            if (item != null) {
                SnapViewerScreen snapViewerScreen = SnapViewerScreen_.create(ProfileScreen.this.getContext());
                // Always opens the viewer as the user's own story, labelled myself, for the
                // clicked item's owner.
                snapViewerScreen.setStoryParams(item.snapStory.sn, SnapUser.Label.myself, false);
                ProfileScreen.this.host.addScreen(snapViewerScreen, false);
            }
        }

        @Override
        public final void onStubClick() {
        }
    }

    public ProfileScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.host = (ContainerHost) context;
    }

    public ProfileScreen(Context context) {
        this(context, null);
    }

    @Override
    public CameraSupportScreen.BlurConfig getDefaultBlurConfig() {
        return new CameraSupportScreen.FullBlurConfig(CameraController.PostRenderEffect.PROFILE_SCREEN);
    }

    @Override
    public final boolean onBackPressed() {
        // An open share sheet takes the back press first; only when nothing was dismissed does the
        // superclass handle it.
        if (this.snapScreen.dismissSheet()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.eventsListener.unregister();
    }

    public void setMainProfile(boolean mainProfile) {
        if (mainProfile) {
            // Color 0 is fully transparent, so the main profile shows what lies behind it. The
            // background is never set back when the flag turns false.
            this.rootView.setBackgroundColor(0);
        }
        this.mainProfile = mainProfile;
    }

    private void updateNewFriendsIcon(boolean hasNewFriends) {
        int drawableRes;
        if (hasNewFriends) {
            drawableRes = R.drawable.ic_profile_has_new_friends;
        } else {
            drawableRes = R.drawable.ic_profile_no_new_friends;
        }
        // The icon is drawn above the text; the zeros leave the other sides without an icon.
        this.newFriendsView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    /**
     * The empty-avatar background is set first and stays until ProfileAvatarTarget receives a
     * bitmap. An empty name leaves the current name text and color as they are. The status line
     * shows the profile key only when the network stub setting is on; otherwise it is hidden.
     */
    private void updateProfileInfo() {
        String sn = this.profile.getKey();
        this.avatarView.setBackgroundResource(R.drawable.profile_empty_avatar_background);
        this.avatarLoader.addCallback(this.profile, new ProfileAvatarTarget(this.avatarView));
        // Adding the callback before refreshing ensures the refreshed avatar is delivered to this
        // target.
        this.avatarLoader.refresh(this.profile);
        String nick = this.profile.getName();
        if (!TextUtils.isEmpty(nick)) {
            this.nameView.setText(nick);
            this.nameView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
        if (AppSettings.getInstance().networkStubEnabled) {
            this.statusView.setText(sn);
            this.statusView.setVisibility(View.VISIBLE);
            return;
        }
        this.statusView.setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        St.send(Statistics.Screen.class).myProfile();
        // Called on every resume, so the avatar and name are re-read whenever the screen returns.
        updateProfileInfo();
        ProfileDependencies snapHolder = this.profileSnapHolder;
        SnapWidget.SnapSectionListener snapListener = new SnapClickListener();
        AdapterBuilder adapterBuilder = new AdapterBuilder();
        SnapWidget snapWidget = snapHolder.snapProvider;
        // A new adapter holding only the self section is built on each resume and stored on the
        // holder before it is attached.
        snapWidget.addRecentSection(adapterBuilder, snapWidget.createAdapter(snapWidget.selfSection, snapListener), R.id.profile_snap_widget);
        snapHolder.adapter = adapterBuilder.build();
        // Orientation 0 is horizontal and not reversed, giving a sideways strip of snaps.
        this.snapRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        this.snapRecyclerView.setAdapter(this.profileSnapHolder.adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.newFriendsListener = this.newFriendsController.addListener(new NewFriendsIconUpdater());
        // The listener only reports later changes, so the icon is set from the current state right
        // away.
        updateNewFriendsIcon(this.newFriendsController.hasNewEvents());
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with onStart, so the new-friends listener exists only while the screen is started.
        this.newFriendsListener.unregister();
    }
}
