/*
 * Subclass of ShowcaseChannelView that supplies its dependencies, inflates showcase_channel_view
 * and attaches click handlers. create runs the constructor, which fetches shared instances from
 * factories, and then calls onFinishInflate. That inflates the layout once and fires onViewChanged
 * through this instance's own notifier. onViewChanged looks up each child, fills controlViews,
 * attaches listeners and builds avatarTarget. A caller must still pass a channel to setChannel
 * before any handler runs, because every handler reads channel.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarBinderFactory;
import ru.pelraro.woof.avatar.AvatarTarget2;
import ru.pelraro.woof.chat.ChatActions;
import ru.pelraro.woof.chat.b.ChatDataSourceFactory;
import ru.pelraro.woof.controller.b.FormatterFactory;
import ru.pelraro.woof.controller.f.ChannelEditorFactory;
import ru.pelraro.woof.controller.f.LinkControllerFactory;
import ru.pelraro.woof.controller.spam.AbuseReporterFactory;
import ru.pelraro.woof.d.ContactRepository;
import ru.pelraro.woof.profile.groupchat.MemberListScreen;
import ru.pelraro.woof.profile.groupchat.MemberListScreen_;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen_;
import ru.pelraro.woof.screen.ContactSnapCameraScreen_;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.widget.RoundedBitmapView;
import ru.pelraro.woof.widget.dialog.Dialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;

/**
 * HasViews lets onViewChanged find children by id; OnViewChangedListener receives the callback
 * after inflation.
 */
public final class ShowcaseChannelView_ extends ShowcaseChannelView implements HasViews,
        OnViewChangedListener {

    /**
     * Keeps a repeated onFinishInflate from inflating the layout a second time.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private ShowcaseChannelView_(Context context) {
        super(context);
        // Makes this view's notifier current so registerOnViewChangedListener attaches this view
        // to it; the previous notifier is restored at the end so views built elsewhere keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        controlViews = new ArrayList();
        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.snap_recent_corner_radius);
        channelInfoLoader = LinkControllerFactory.getInstance(getContext());
        abuseReporter = AbuseReporterFactory.getInstance(getContext());
        muteStore = ContactRepository.getInstance(getContext());
        channelEditor = ChannelEditorFactory.getInstance(getContext());
        avatarLoader = AvatarBinderFactory.getInstance(getContext());
        chatStore = ChatDataSourceFactory.getInstance(getContext());
        contactConverter = FormatterFactory.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ShowcaseChannelView build(Context context) {
        return create(context);
    }

    public static ShowcaseChannelView create(Context context) {
        ShowcaseChannelView_ view_ = new ShowcaseChannelView_(context);
        // Called directly because the view is built in code, not inflated from XML; without it the
        // layout is never inflated and the view fields stay null.
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // With this as the root, the layout's children are added to this view.
            inflate(getContext(), R.layout.showcase_channel_view, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * controlViews is cleared first so a repeated notification adds no duplicates. A lookup may
     * return null, so listeners and list entries are added only for views that exist.
     */
    @Override
    public final void onViewChanged(HasViews hasViews) {
        controlViews.clear();
        aboutEdit = (EditText) hasViews.internalFindViewById(R.id.showcase_channel_view_about);
        membersCountView = (TextView) hasViews.internalFindViewById(R.id.showcase_channel_view_user_count);
        snapView = hasViews.internalFindViewById(R.id.showcase_channel_dialog_snap);
        nameEdit = (EditText) hasViews.internalFindViewById(R.id.showcase_channel_view_name);
        avatarView = (RoundedBitmapView) hasViews.internalFindViewById(R.id.showcase_channel_view_icon);
        followButton = (Button) hasViews.internalFindViewById(R.id.showcase_channel_view_follow);
        settingsView = hasViews.internalFindViewById(R.id.showcase_channel_view_settings);
        followedButton = (Button) hasViews.internalFindViewById(R.id.showcase_channel_view_followed);
        readsCountView = (TextView) hasViews.internalFindViewById(R.id.showcase_channel_view_reads_count);
        View sharingView = hasViews.internalFindViewById(R.id.showcase_channel_view_sharing);

        if (followedButton != null) {
            controlViews.add(followedButton);
            // Tapping followed asks to confirm unfollowing: a which value of -1 calls
            // unfollowClickListener with followedButton, and any other value dismisses the dialog.
            followedButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {

                    SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(getContext());
                    builder.text = getResources().getString(R.string.showcase_menu_unfollow_dialog_title, channel.info.name);
                    builder.positiveText(R.string.showcase_menu_unfollow_dialog_confirm).
                            withCancel().listener = new Dialog.DialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog, int which) {
                            if (which == -1)
                                unfollowClickListener.onClick(followedButton);
                            else dialog.dismiss();
                        }
                    };

                    router.showDialog(SimpleChoiceDialog_.create(builder));
                }
            });
        }

        if (followButton != null) {
            controlViews.add(followButton);
            followButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // The field is read at click time, so a listener set after inflation still
                    // applies.
                    followClickListener.onClick(view);
                }
            });
        }

        if (snapView != null) {
            controlViews.add(snapView);
            snapView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the snap camera for the channel converted to a UiContact.
                    router.showScreen(ContactSnapCameraScreen_.create(getContext(), getContact(channel)));
                }
            });
        }

        if (avatarView != null) {
            avatarView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Only creators can change the avatar; focus is cleared so an edit field does
                    // not keep the keyboard up behind the chooser.
                    if (channel.info.creator) {
                        AvatarChoiceScreen screen = AvatarChoiceScreen_.create(getContext(), AvatarChoiceScreen.Mode.UPDATE);
                        screen.setUpdatingData(channelEditor);
                        router.showScreen(screen);

                        resetFocus();
                    }
                }
            });
        }

        if (sharingView != null) {
            sharingView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    SendTargetScreen screen = SendTargetScreen_.create(getContext());
                    // The share text is built from the channel's stamp, and overlays are cleared
                    // before the send screen is shown.
                    String stamp = channel.info.stamp;
                    String text = getResources().getString(R.string.profile_share_text, stamp);
                    screen.setShareAction(new ChatActions.ContactShareAction(text), 536870912);
                    router.clearOverlays();
                    router.showScreen(screen);
                }
            });
        }

        if (settingsView != null) {
            settingsView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    onSettingsClick();
                }
            });
        }

        if (membersCountView != null) {
            membersCountView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // Opens the member list for the current channel.
                    MemberListScreen screen = MemberListScreen_.create(getContext(), channel);
                    router.showScreen(screen);
                }
            });
        }

        // Built after avatarView is looked up, so the target wraps the inflated view.
        avatarTarget = new AvatarTarget2(avatarView);
    }
}
