/*
 * Runs an on-screen tutorial over a copy of the first recent item, placed by anchorRect. showStep
 * drives it: hold-to-send loops a finger animation and opens a fake-send overlay on long press;
 * the OK-icon step plays a confirmation and then re-reads the state from tutorialPresenter;
 * tap-to-open pulses the avatar and opens the contact; finish removes the screen. TutorialScreen_
 * fills in the views, the dimensions and tutorialPresenter before the first showStep call.
 * tutorialPresenter's shown flag follows attach and detach.
 */
package ru.pelraro.woof.screen.tutorial;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.controller.recents.RecentItemView;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.screen.pts.PtsOverlay;
import ru.pelraro.woof.screen.pts.PtsOverlay_;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.SelfRemovingLayoutListener;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class TutorialScreen extends CameraSupportScreen implements Marker {

    TextView tooltip;

    TutorialScreenBase tutorialPresenter;

    /**
     * Screen-space bounds the tooltip and the recent item are laid out against.
     */
    private final Rect anchorRect;

    FrameLayout container;

    /**
     * Distance the tooltip slides down by each time a step shows it.
     */
    float tooltipTranslation;

    View finger;

    /**
     * Last state passed to showStep; the tooltip code reads it to pick the side, the drawable and
     * the text.
     */
    private int currentStep;

    int recentsPaddingDiff;
    int fingerEndXOffset;
    int fingerXOffset;
    int fingerYOffset;
    int avatarDiameter;

    int fingerWidth;
    int fingerHeight;

    /**
     * Margin above the anchor for hold-to-send and below it for the other steps.
     */
    int tooltipVerticalOffset;

    /**
     * Subtracted from the anchor centre to get the tooltip's left margin.
     */
    int tooltipCenterOffset;

    final ActivityHost host;

    RecentItemView recentItem;
    /**
     * Built in setupFinger once layout has run; it loops until ended on long press and starts
     * again when the overlay is cancelled.
     */
    ValueAnimator fingerAnimator;
    /**
     * Set in TutorialScreen_.onViewChanged, then unregistered and cleared in onDetach.
     */
    Subscription subscription;
    int highlightMaxDiameter;
    int okIconXMovement;
    int okIconYMovement;
    View okIcon;

    /**
     * The context must be an ActivityHost or the cast throws.
     */
    public TutorialScreen(Context context, Rect anchorRect) {
        super(context);
        host = (ActivityHost) context;
        this.anchorRect = anchorRect;
    }

    /**
     * A state outside the four constants matches no case, but it still gets the tooltip below.
     */
    final void showStep(int state) {
        currentStep = state;
        switch (state) {
            case TutorialStep.STEP_HOLD_TO_SEND:
                // The finger is placed from the avatar's rect, so this waits for a global layout,
                // when recentItem has bounds.
                getViewTreeObserver().addOnGlobalLayoutListener(new SelfRemovingLayoutListener(this) {
                    @Override
                    public void onGlobalLayout() {
                        super.onGlobalLayout();
                        setupFinger(recentItem);
                    }
                });

                ViewUtils.setVisible(finger, true);

                // A long press opens a pressure overlay with fake send turned on, aimed at the
                // item's avatar and its bound contact.
                recentItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PtsOverlay overlay = PtsOverlay_.build(getContext(), St.defer(Statistics.Recent.class).sentPts());

                        host.addLifecycleContainer(overlay);

                        overlay.setCentralRect(recentItem.getAvatarRect());
                        overlay.setContact(recentItem.getBoundRecent());
                        overlay.setFakeSend(true);

                        overlay.setListener(new PtsOverlay.Listener() {
                            @Override
                            public void onCancel() {
                                // Cancelling the hold starts the finger loop again.
                                fingerAnimator.start();
                            }

                            @Override
                            public void onRelease() {
                                // On release the hint is hidden and the long-press listener is
                                // removed, so the practice runs only once.
                                ViewUtils.setVisible(finger, false);
                                ViewUtils.setVisible(tooltip, false);
                                recentItem.setOnLongClickListener(null);
                            }
                        });

                        host.setStackContainerTouchTargetView(overlay);
                        // The finger loop stops while the overlay holds the touches.
                        fingerAnimator.end();

                        return true;
                    }
                });

                break;
            case TutorialStep.STEP_OK_ICON:
                // The icon starts invisible, shrunk to nothing and turned −70°, and then grows
                // into place.
                okIcon.setAlpha(0f);
                okIcon.setScaleX(0f);
                okIcon.setScaleY(0f);
                okIcon.setRotation(-70f);
                ViewUtils.setVisible(okIcon, true);
                final Rect avatarRect = recentItem.getAvatarRect();

                // Integer halves give the avatar centre, e.g. left 100 and width 61 give 130.
                float startX = avatarRect.left + avatarRect.width() / 2;
                float startY = avatarRect.top + avatarRect.height() / 2;

                okIcon.setTranslationX(startX);
                okIcon.setTranslationY(startY);

                // Over 1000 ms the icon moves okIconXMovement right and okIconYMovement up from
                // the avatar centre, overshooting with tension 3.
                okIcon.animate().alpha(1f)
                        .scaleX(1f).scaleY(1f)
                        .rotation(0f)
                        .translationYBy(-okIconYMovement).translationXBy(okIconXMovement)
                        .setDuration(1000).setInterpolator(new OvershootInterpolator(3f)).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ReleaseUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ViewUtils.setVisible(okIcon, false);
                                tutorialPresenter.tutorialPreferences.uploadConfirmedShownPref().put(true);
                                // After 500 ms the icon is hidden, the upload-confirmed preference
                                // is stored, and showStep runs again with whatever state the
                                // presenter now reports.
                                showStep(tutorialPresenter.getTutorialState());

                            }
                        }, 500L);

                    }
                }).start();
                break;
            case TutorialStep.STEP_TAP_TO_OPEN:
                // The pulse is drawn behind the avatar and grows from avatarDiameter/2 to
                // highlightMaxDiameter/2.
                setRecentItemBackground(recentItem);
                recentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // canShow stays false while this screen is removed and the contact opens,
                        // and is set back to true once both calls return.
                        tutorialPresenter.markNextTutorialShown();
                        tutorialPresenter.canShow = false;
                        host.removeLifecycleContainer(TutorialScreen.this);
                        host.addContact(recentItem.getBoundRecent());
                        tutorialPresenter.canShow = true;
                    }
                });
                break;

            case TutorialStep.STEP_FINISH:
                host.removeLifecycleContainer(this);
                break;
        }

        // The tooltip is hidden only during the OK-icon animation.
        ViewUtils.setVisible(tooltip, state == TutorialStep.STEP_OK_ICON ? false : true);

        if (state != TutorialStep.STEP_OK_ICON) {
            tooltip.setTranslationY(0);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tooltip.getLayoutParams();

            // Example: anchor top 400, offset 60 and centre 200 with a centre offset of 150 give
            // margins (50, 340) above the anchor for hold-to-send, or (50, 460) below it.
            if (currentStep == TutorialStep.STEP_HOLD_TO_SEND) {
                lp.setMargins(anchorRect.centerX() - tooltipCenterOffset, anchorRect.top - tooltipVerticalOffset, 0, 0);
            } else {
                lp.setMargins(anchorRect.centerX() - tooltipCenterOffset, anchorRect.top + tooltipVerticalOffset, 0, 0);
            }

            tooltip.setLayoutParams(lp);

            // set tooltip background
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(
                    getContext(),
                    currentStep == TutorialStep.STEP_HOLD_TO_SEND ? R.drawable.tip_topright_flipped : R.drawable.tip_top_right));
            int secondaryColor = ContextCompat.getColor(getContext(), R.color.secondary);
            DrawableCompat.setTint(wrappedDrawable, secondaryColor);
            tooltip.setBackground(wrappedDrawable);

            // set tooltip text
            if (currentStep == TutorialStep.STEP_HOLD_TO_SEND) {
                tooltip.setText(R.string.hold_to_send_snap);
            } else if (tutorialPresenter.isNewTelechatTutorialNeeded()) {
                tooltip.setText(R.string.new_snap);
            } else {
                tooltip.setText(R.string.new_message);
            }

            tooltip.setAlpha(0.3f);
            // The translation was reset to 0 above, so each step slides the tooltip in from the
            // same place while it fades from 0.3 to full.
            tooltip.animate().translationY(tooltipTranslation).alpha(1f).setDuration(500).withLayer();
        }
    }

    @Override
    protected BlurConfig getDefaultBlurConfig() {
        return new FullBlurConfig(CameraController.PostRenderEffect.SIDE_SCREEN);
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        // Lets tutorialPresenter know whether this screen is on display.
        tutorialPresenter.shown = true;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        tutorialPresenter.shown = false;
        // The null check keeps a second detach from unregistering twice.
        if(subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }

    @Override
    public final boolean handleBackPress() {
        // Остановим показ туториала, если таковой планируется

        tutorialPresenter.markNextTutorialShown();
        // canShow is false only while the base back handling runs; the posted runnable turns it
        // back on in a later pass of the UI thread.
        tutorialPresenter.canShow = false;
        boolean result = super.handleBackPress();
        post(new Runnable() {
            public void run() {
                tutorialPresenter.canShow = true;
            }
        });
        return result;
    }

    final void setupFinger(RecentItemView recentItem) {
        Rect avatarRect = recentItem.getAvatarRect();

        // Puts the finger's centre at the avatar centre shifted by the x and y offsets, since
        // translation moves the view's top-left corner.
        float startX = avatarRect.left + avatarRect.width() / 2 + fingerXOffset - fingerWidth / 2;
        float startY = avatarRect.top + avatarRect.height() / 2 + fingerYOffset - fingerHeight / 2;

        finger.setTranslationX(startX);
        finger.setTranslationY(startY);

        // fingerEndXOffset must be non-zero, because progress divides by it.
        final float endX = startX - fingerEndXOffset;

        final float startScale = finger.getScaleX();
        final float startRotation = finger.getRotation();

        final View avatar = recentItem.findViewById(R.id.avatar);
        final View messageIndicator = recentItem.findViewById(R.id.recent_item_message_indicator);

        // The animated value is the finger's x, going from startX to endX and, through
        // TutorialInterpolator, back again.
        fingerAnimator = ValueAnimator.ofFloat(startX, endX);
        fingerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                Float v = (Float) valueAnimator.getAnimatedValue();
                finger.setTranslationX(v);

                float progress = (v - endX) / fingerEndXOffset; // 1 -> 0
                float fingerScale = 1 + (startScale - 1) * progress; // startScale -> 1
                // Example: halfway, with progress 0.5, the avatar and the message indicator are
                // scaled to 1.2 and the finger is turned 12.5° from where it started.
                float avatarScale = 1 + 0.4f * (1 - progress); // 1 -> 1.4
                float rotation = startRotation + (-25) * (1 - progress); // startRotation -> startRotation - 25

                finger.setScaleX(fingerScale);
                finger.setScaleY(fingerScale);

                avatar.setScaleX(avatarScale);
                avatar.setScaleY(avatarScale);

                messageIndicator.setScaleX(avatarScale);
                messageIndicator.setScaleY(avatarScale);

                finger.setRotation(rotation);
            }
        });

        // 2000 ms cycles repeated forever: 1500 ms move forward and 500 ms move back.
        fingerAnimator.setInterpolator(new TutorialInterpolator());
        fingerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fingerAnimator.setRepeatMode(ValueAnimator.RESTART);
        fingerAnimator.setDuration(2000);

        fingerAnimator.start();
    }

    /**
     * Binds the presenter's first recent and lays the item over the anchor.
     */
    void setupRecentItem(RecentItemView recentItem) {
        recentItem.bindRecent(tutorialPresenter.getFirstRecent());
        // Clipping is turned off so the avatar, scaled up to 1.4, and the pulse can draw past the
        // item's bounds.
        recentItem.setClipChildren(false);
        recentItem.avatarContainer.setClipChildren(false);
        recentItem.setClipToPadding(false);

        // Negative value: the left and right padding sit tutorial_avatar_offset px inside
        // anchorRect.left, e.g. 40 − 8 = 32.
        int paddingLeft = -getResources().getDimensionPixelSize(R.dimen.tutorial_avatar_offset);

        recentItem.setPadding(anchorRect.left + paddingLeft, anchorRect.top, anchorRect.left + paddingLeft, anchorRect.left);

        // The title is hidden on Nougat and later.
        if (DeviceUtils.isAtLeastNougat()) {
            recentItem.title.setVisibility(View.GONE);
        }
    }

    private void setRecentItemBackground(RecentItemView recentItem) {
        PulseDrawable pd = new PulseDrawable((float) avatarDiameter / 2, (float) highlightMaxDiameter / 2, ContextCompat.getColor(getContext(), R.color.tertiary));
        recentItem.setAvatarBackground(pd);

        pd.start();
    }

    /**
     * The tutorial states TutorialScreenBase works out, as the steps showStep shows: the upload
     * practice, its confirmation, the hint on the first recent, or nothing left to show.
     */
    static final class Step {
        static final int NONE = TutorialStep.STEP_FINISH;
        static final int UPLOAD = TutorialStep.STEP_HOLD_TO_SEND;
        static final int UPLOAD_CONFIRMED = TutorialStep.STEP_OK_ICON;
        static final int RECENT = TutorialStep.STEP_TAP_TO_OPEN;
    }

    static final class TutorialStep {
        /**
         * Raw state values that showStep switches on; Step gives them tutorial names.
         */
        public static final int STEP_HOLD_TO_SEND = 1;
        public static final int STEP_OK_ICON = 2;
        public static final int STEP_TAP_TO_OPEN = 3;
        public static final int STEP_FINISH = 4;

        private static final int[] allSteps = new int[]{
                STEP_HOLD_TO_SEND,
                STEP_OK_ICON,
                STEP_TAP_TO_OPEN,
                STEP_FINISH
        };

        /**
         * Returns a clone, so a caller cannot change the shared array.
         */
        public static int[] allSteps() {
            return allSteps.clone();
        }

        protected TutorialStep() {
            super();
        }
    }
}
