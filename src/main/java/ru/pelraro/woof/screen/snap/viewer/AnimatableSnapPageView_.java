/*
 * Builds a snap page view in code and wires its children and click handlers. The private
 * constructor loads margins, offsets, backgrounds and controller singletons from resources while
 * its own notifier is current. The factory then calls onFinishInflate, which inflates
 * snap_page_view once and triggers onViewChanged. onViewChanged looks up the child views and
 * attaches click listeners only to those present. It ends with init. setParty is deferred through
 * a main-looper handler, so the superclass update always runs later on the main thread, not inside
 * the caller's stack.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.widget.SpinnerProgressView;
import ru.pelraro.woof.widget.StrokeProgressView;
import ru.pelraro.woof.widget.exo.ExoVideoView;

public final class AnimatableSnapPageView_ extends AnimatableSnapPageView
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Set on the first onFinishInflate so the factory call and any framework call do not inflate
     * twice.
     */
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier viewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the posted setParty work runs on the UI thread whichever thread
     * calls setParty.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The constructor is private, so this is the entry point; it inflates and binds before
     * returning.
     */
    public static AnimatableSnapPageView createAnimatablePageView(Context context) {
        AnimatableSnapPageView_ view_ = new AnimatableSnapPageView_(context);
        // A view built in code does not get the framework's onFinishInflate call, so it is made
        // here to inflate the layout.
        view_.onFinishInflate();
        return view_;
    }

    private AnimatableSnapPageView_(Context context) {
        super(context);
        // Keeps the previous notifier and makes this view's current, so the registration on the
        // next line attaches to this instance; the restore at the end of the constructor puts it
        // back.
        final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Resources resources_ = getContext().getResources();
        // getDimensionPixelOffset truncates while getDimensionPixelSize rounds; for example,
        // 10.6px gives 10 here but 11 for the sizes below.
        this.partyHornMovingDiff = resources_.getDimensionPixelOffset(R.dimen.party_horn_moving_diff);
        this.partySnapMarginTop = resources_.getDimensionPixelSize(R.dimen.party_snap_margin_top);
        this.snapCounterTranslation = resources_.getDimensionPixelSize(R.dimen.snap_counter_translation);
        this.partySnapMarginRight = resources_.getDimensionPixelSize(R.dimen.party_snap_margin_right);
        this.snapCounterBackground = resources_.getDrawable(R.drawable.snap_counter_bg);
        this.snapCounterOfficialBackground = resources_.getDrawable(R.drawable.snap_counter_official_bg);
        this.partySnapOfficialBackground = resources_.getDrawable(R.drawable.party_snap_official_background);
        this.partySnapBackground = resources_.getDrawable(R.drawable.party_snap_background);
        // These singletons are read from the view's context, so every instance built on the same
        // context shares them, as far as getInstance returns one per context.
        this.snapViewsController = ru.pelraro.woof.controller.snaps.SnapViewsController.getInstance(getContext());
        this.snapsController = ru.pelraro.woof.controller.snaps.SnapsController.getInstance(getContext());
        this.friendsController = ru.pelraro.woof.controller.users.FriendsController.getInstance(getContext());
        this.playerController = SnapPlayerController.getInstance(getContext());
        this.commentsController = SnapCommentsController.getInstance(getContext());
        this.partyController = SnapPartyController.getInstance(getContext());
        this.viewerController = SnapViewerController.getInstance(getContext());
        this.profileController = ru.pelraro.woof.controller.profile.ProfileController.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflates snap_page_view into this view; until this runs, all child view fields stay
            // unset.
            inflate(getContext(), R.layout.snap_page_view, this);
            // Calls onViewChanged on this view, which binds the fields and runs init.
            viewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched type only fails where the caller assigns or uses the
        // result.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // A missing id yields null, and the explicit casts throw ClassCastException if the layout
        // holds another widget type.
        this.snapViews = (TextView) hasViews.internalFindViewById(R.id.snap_views);
        this.snapPageViewRoot = (ViewGroup) hasViews.internalFindViewById(R.id.snap_page_view_root);
        this.snapImage = (ImageView) hasViews.internalFindViewById(R.id.snap_image);
        this.commentsCount = (TextView) hasViews.internalFindViewById(R.id.comments_count);
        this.partyHorn = (ImageView) hasViews.internalFindViewById(R.id.party_horn);
        this.contentContainer = (FrameLayout) hasViews.internalFindViewById(R.id.content_container);
        this.playerView = (ExoVideoView) hasViews.internalFindViewById(R.id.player_view);
        this.commentedSnapView = (CommentedSnapView) hasViews.internalFindViewById(R.id.commented_snap_view);
        this.partyNamePanel = (LinearLayout) hasViews.internalFindViewById(R.id.party_name_panel);
        this.namePanel = (NamePanel) hasViews.internalFindViewById(R.id.name_panel);
        this.snapViewProgress = (StrokeProgressView) hasViews.internalFindViewById(R.id.snap_view_progress);
        this.commentsCountContainer = (ViewGroup) hasViews.internalFindViewById(R.id.comments_count_container);
        this.progress = (SpinnerProgressView) hasViews.internalFindViewById(R.id.progress);
        this.partyName = (TextView) hasViews.internalFindViewById(R.id.party_name);
        // Unlike the fields above, this one is stored without a cast.
        this.partySnapBackgroundView = hasViews.internalFindViewById(R.id.party_snap_background);
        // Each listener is attached only when its view exists, so a layout without one of these
        // ids still binds without a NullPointerException.
        if (commentsCountContainer != null) {
            commentsCountContainer.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AnimatableSnapPageView_.this.onCommentsCountClick();
                }
            });
        }
        if (snapViews != null) {
            snapViews.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AnimatableSnapPageView_.this.onSnapViewsClick();
                }
            });
        }
        if (partyNamePanel != null) {
            partyNamePanel.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AnimatableSnapPageView_.this.onPartyNameClick();
                }
            });
        }
        // Looked up only to attach a listener and not kept in a field.
        View commentedSnapContent = hasViews.internalFindViewById(R.id.commented_snap_content);
        if (commentedSnapContent != null) {
            commentedSnapContent.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AnimatableSnapPageView_.this.onCommentedSnapClick();
                }
            });
        }
        // Called last, after every field is bound and every listener is attached.
        init();
    }

    @Override
    public final void setParty(final ru.pelraro.woof.screen.snap.Party party) {
        // Posting queues the update, so even a main-thread caller sees the old party until the
        // current message finishes. Two calls run in the order posted, and the last one wins.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The party argument is final so the Runnable can capture it; the superclass
                // method runs with whatever value was passed, including null.
                AnimatableSnapPageView_.super.setParty(party);
            }
        });
    }
}
