/*
 * Concrete RecentItemView that wires itself. The constructor loads the two marker drawables and
 * fetches the shared collaborators from their getInstance methods while its own
 * OnViewChangedNotifier is installed, then restores the previous notifier. create then calls
 * onFinishInflate, which inflates R.layout.recent_item into this view once and notifies
 * onViewChanged. onViewChanged looks up the child views and builds avatarState around the avatar.
 * Rows must come from create, because the private constructor alone leaves the child-view fields
 * null.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.avatar.RecentAvatar;
import ru.pelraro.woof.chat.ChatAttachments;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.screen.tutorial.TutorialScreenInjector;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public final class RecentItemView_
        extends RecentItemView
        implements HasViews, OnViewChangedListener {
    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private RecentItemView_(final Context context, final boolean always) {
        super(context, always);
        // This view has to register while viewNotifier is current, so that the later
        // notifyViewChanged reaches onViewChanged; the last constructor line puts the previous
        // notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getContext().getResources();
        chatMarker = resources.getDrawable(R.drawable.marker_chat);
        telechatMarker = resources.getDrawable(R.drawable.marker_telechat);
        tutorial = TutorialScreenInjector.getInstance(getContext());
        chatRepository = ChatAttachments.getInstance(getContext());
        progressSource = UploadManager.getInstance(getContext());
        titleFormatter = NameFormatters.getInstance(getContext());
        avatarLoader = AvatarLoaders.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RecentItemView create(final Context context, final boolean always) {
        RecentItemView_ instance;
        instance = new RecentItemView_(context, always);
        // The view is built in code rather than inflated from XML, so the framework does not call
        // onFinishInflate and create has to call it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            // Inflating with this as the root attaches the layout's children directly to this
            // LinearLayout, which is why findViewById on this view finds them.
            inflate(getContext(), R.layout.recent_item, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        title = (TextView) hasViews.internalFindViewById(R.id.title);
        messageIndicator = (ImageView) hasViews.internalFindViewById(R.id.recent_item_message_indicator);
        progressIndicator = (SmallProgressIndicator) hasViews.internalFindViewById(R.id.message_progress);
        avatar = (RecentAvatar) hasViews.internalFindViewById(R.id.avatar);
        avatarContainer = (ViewGroup) hasViews.internalFindViewById(R.id.avatar_container);
        // avatarState wraps the avatar view, so it can only be built after that view is found.
        avatarState = new AvatarTarget(avatar);
        setOrientation(VERTICAL);
    }
}
