/*
 * Builds a PtsMessageView that plays a round video inside the shared message frame. The private
 * constructor reads dimensions and colours and fills the shared collaborators. build() then calls
 * onFinishInflate, which inflates the base message layout and fires onViewChanged. onViewChanged
 * binds the base views, runs setupLayout, inflates the video content into the container and wires
 * the video view, its player with a size strategy, a ring drawable and a progress overlay. The
 * view also adds itself to the ptsMessages list of the ChatStateStore instance, so the state
 * holder can reach every live round-video view.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatStateHolder;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.chat.ChatStateStore;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.widget.exo.ExoVideoView;

@SuppressLint("ViewConstructor")
public final class PtsMessageView_ extends PtsMessageView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Guards the inflate-and-notify step so it runs once, even though build() calls
     * onFinishInflate itself and the method may be reached again.
     */
    private boolean alreadyInflated = false;
    /**
     * Read in the constructor because onViewChanged, which runs later, hands it to the ring
     * drawable.
     */
    private int strokeWidth;
    /**
     * Half of this value is the corner radius for the mask and the progress drawable. For a 160px
     * video that gives 80px, which turns a 160px square into a circle.
     */
    private int videoSize;
    /**
     * Belongs to this instance alone; the static registerOnViewChangedListener call only attaches
     * to it while it is swapped in.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private PtsMessageView_(Context context, MessageViewParams params) {
        super(context, params);
        // Swaps this view's notifier in so the registration below lands on it. The previous
        // notifier is kept in holder and put back at the end, so an outer notifier is left as it
        // was.
        org.androidannotations.api.view.OnViewChangedNotifier holder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getContext().getResources();
        strokeWidth = resources_.getDimensionPixelOffset(R.dimen.pts_message_stroke_width);
        videoSize = resources_.getDimensionPixelSize(R.dimen.pts_message_video_size);
        this.otherColor = resources_.getColor(R.color.quaternary);
        this.ownColor = resources_.getColor(R.color.secondary);
        this.contactResolver = NameFormatters.getInstance_(getContext());
        this.currentProfile = SingletonProfileContact.getInstance(getContext());
        this.measurer = InjectedMessageHeightTracker.getInstance(getContext());
        this.avatarLoader = AvatarLoaders.getInstance(getContext());
        this.messageKindResolver = ChatStateManager.getInstance(getContext());
        this.imageLoader = ImageLoaders.getInstance(getContext());
        this.playbackController = UploadManager.getInstance(getContext());
        this.thumbnailLoader = ru.pelraro.woof.loader.ThumbnailLoader2.getInstance(getContext());
        this.messageGroup = ChatStateStore.getInstance(getContext());
        this.balanceController = ru.pelraro.woof.controller.cache.VideoCacheInstance.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(holder);
    }

    /**
     * The only way to create the view, because the constructor is private. The returned view
     * already has its layout inflated and its views bound.
     */
    public static PtsMessageView build(Context context, MessageViewParams params) {
        PtsMessageView_ instance = new PtsMessageView_(context, params);
        // The view is created in code rather than from XML, so the framework never calls
        // onFinishInflate for it; calling it here inflates the layout and binds the views before
        // the caller gets the instance.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.memchat_base_message, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        // Called after binding, so the superclass sees fields that are already filled.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Binds the base-layout views. Only the avatar and name lookups are null-checked before
        // use; the container is used unconditionally further down.
        this.newMessagesPanel = hasViews.internalFindViewById(R.id.new_messages_panel);
        this.container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        this.senderNameView = ((TextView) hasViews.internalFindViewById(R.id.sender_name));
        this.borderView = hasViews.internalFindViewById(R.id.message_border);
        this.avatarView = ((ImageView) hasViews.internalFindViewById(R.id.sender_avatar));
        if (this.avatarView != null) {
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PtsMessageView_.this.onSenderClick();
                }
            });
        }
        if (this.senderNameView != null) {
            this.senderNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    PtsMessageView_.this.onSenderClick();
                }
            });
        }
        // Runs before the container's layout params are overwritten below, so the WRAP_CONTENT
        // sizing set next is the one that sticks.
        setupLayout();
        ViewGroup.LayoutParams layoutParams = this.container.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the container sizes itself to the video
        // content in both directions.
        layoutParams.height = -2;
        layoutParams.width = -2;
        container.setLayoutParams(layoutParams);
        // With attachToRoot true, inflate returns the container itself, so the lookups on content
        // search everything inside the container.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.pts_message_view, container, true);
        this.videoView = (ExoVideoView) content.findViewById(R.id.video_view);
        this.thumbnailView = (ImageView) content.findViewById(R.id.preview);
        // Looked up on the whole view rather than on content, so the mask is found wherever it
        // sits in the combined layout.
        View maskView = findViewById(R.id.pts_mask);
        this.videoPlayer = ru.pelraro.woof.widget.exo.ExoPlayerFactory.create(this, balanceController);
        this.videoView.setScaleMode(ExoVideoView.ScaleMode.CROP);

        Resources res = getResources();
        // vSize and hSize come from the same dimension, so the strategy's maximum and default
        // sizes are the same square.
        int vSize = res.getDimensionPixelSize(R.dimen.pts_message_view_size);
        int hSize = res.getDimensionPixelSize(R.dimen.pts_message_view_size);

        this.videoPlayer.setMeasureStrategy(new SnipMeasureStrategy.Builder()
                .minSize(0, 0)
                .maxSize(vSize, vSize)
                .defaultSize(hSize, hSize)
                .build());

        // The ring drawable gets the stroke width read in the constructor. It is later set as the
        // timeline view's background, so its progress is drawn there.
        this.progressModel = new ru.pelraro.woof.screen.pts.PtsArcDrawable(getContext());
        this.progressModel.strokeWidth = strokeWidth;

        // An opaque white background with a videoSize / 2 radius gives the mask a circular shape
        // over a square video area.
        ru.pelraro.woof.widget.RoundedColorDrawable bkg = new ru.pelraro.woof.widget.RoundedColorDrawable(0xFFFFFFFF, videoSize / 2);
        maskView.setBackground(bkg);

        this.timelineView = content.findViewById(R.id.pts_progress);
        this.timelineView.setBackground(progressModel);

        // Each view is registered with the state holder only once
        ChatStateHolder stateHolder = this.messageGroup;
        if (!stateHolder.ptsMessages.contains(this)) {
            stateHolder.ptsMessages.add(this);
        }

        // The listener receives this view, so clicks on the video go back to this message view.
        this.videoView.setOnClickListener(new PtsPlaybackClickListener(this));

        // Set as the foreground of the video overlay, so the progress drawing is painted over the
        // video and shares the mask's videoSize / 2 radius.
        this.progressIndicator = new ru.pelraro.woof.widget.OutgoingProgressDrawable(getContext(), videoSize / 2);
        FrameLayout videoOverlay = (FrameLayout) this.container.findViewById(R.id.video_overlay);
        videoOverlay.setForeground(this.progressIndicator);
    }

    @Override
    public final void requestThumbnail() {
        // The superclass thumbnail request is not called directly. It is wrapped in a Callable and
        // passed to a_2.a through b_2 with fixed arguments, and the Callable returns null because
        // nothing uses its result.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            public Void call()
                    throws Exception {
                PtsMessageView_.super.requestThumbnail();
                return null;
            }
        }, "", 0, "", "", true));
    }
}
