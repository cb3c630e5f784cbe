/*
 * FrameLayout that shows either the user's avatar image or a "new" icon, optionally framed by a
 * border background, and plays chains of avatar animations one after another. Two int states drive
 * it: contentState picks which child is visible, and indicatorState picks the background. Each
 * setter acts only on a real change and then recomputes padding, which depends on both states.
 * playAnimations replaces any running sequence after cancelling its current step, and each
 * AnimationSequence advances when its current animation reports its end.
 */
package ru.pelraro.woof.avatar.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import life.o.R;

public class ProfileAvatarView extends FrameLayout {
    private final ImageView myAvatarView;
    private final ImageView newIconView;
    private int contentState;
    private int indicatorState;
    private AnimationSequence animation;

    public ProfileAvatarView(Context context) {
        this(context, null);
    }

    public ProfileAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        myAvatarView = new ImageView(context);
        myAvatarView.setContentDescription(getResources().getString(R.string.cd_open_my_profile));
        addView(myAvatarView);

        newIconView = new ImageView(context);
        newIconView.setImageResource(R.drawable.ic_new_big);
        newIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(newIconView);

        // Both state fields start at 0, which matches neither constant, so these calls always pass
        // the change check and apply the initial background, visibility and padding.
        setIndicatorState(IndicatorState.PLAIN);
        setContent(ContentState.MY_AVATAR);
    }

    ImageView getAvatarView() {
        return myAvatarView;
    }

    /**
     * A value other than PLAIN or BORDERED is stored but leaves the background unchanged; padding
     * is still recomputed.
     */
    public void setIndicatorState(int state) {
        if (indicatorState != state) {
            indicatorState = state;
            switch (state) {
                case IndicatorState.PLAIN:
                    setBackground(null);
                    break;
                case IndicatorState.BORDERED:
                    setBackgroundResource(R.drawable.new_friends_avatar_bg);
                    break;
            }
            updatePadding();
        }
    }

    /**
     * The field is replaced before the new sequence starts, so if the old sequence later runs to
     * its end, the identity check in playNext stops it from clearing the new one.
     */
    public final void playAnimations(AvatarAnimation... animations) {
        if (this.animation != null) {
            // Cancel the step the running sequence is currently at
            AnimationSequence previous = this.animation;
            // The index equals the array length once a sequence has gone past its last step, and
            // then there is no current step to cancel.
            if (previous.index < previous.animations.length) {
                previous.animations[previous.index].cancel();
            }
        }
        this.animation = new AnimationSequence(animations);
        // With an empty array, playNext finds index 0 not below length 0 and immediately clears
        // the field again.
        this.animation.playNext();
    }

    /**
     * Same change-only rule as setIndicatorState; an unknown value leaves both children's
     * visibility as it was.
     */
    void setContent(int contentState) {
        if (this.contentState != contentState) {
            this.contentState = contentState;
            switch (contentState) {
                case ContentState.MY_AVATAR:
                    myAvatarView.setVisibility(VISIBLE);
                    newIconView.setVisibility(INVISIBLE);
                    break;
                case ContentState.NEW_ICON:
                    myAvatarView.setVisibility(INVISIBLE);
                    newIconView.setVisibility(VISIBLE);
                    break;
            }
            updatePadding();
        }
    }

    /**
     * MY_AVATAR with BORDERED gives my_avatar_border on all four sides. MY_AVATAR with any other
     * indicator value gives my_avatar_small_border. Any other content gives 0, so the new icon
     * fills the view.
     */
    private void updatePadding() {
        int padding;
        if (contentState == ContentState.MY_AVATAR) {
            if (indicatorState == IndicatorState.BORDERED) {
                padding = getResources().getDimensionPixelSize(R.dimen.my_avatar_border);
            } else {
                padding = getResources().getDimensionPixelSize(R.dimen.my_avatar_small_border);
            }
        } else {
            padding = 0;
        }
        setPadding(padding, padding, padding, padding);
    }

    public static final class IndicatorState {
        public static final int PLAIN = 1;
        public static final int BORDERED = 2;

        protected IndicatorState() {
        }
    }

    static final class ContentState {
        public static final int MY_AVATAR = 1;
        public static final int NEW_ICON = 2;

        protected ContentState() {
        }
    }

    /**
     * Plays its array in order. It starts the step at index with itself as listener and moves to
     * the next step on each end. After the last step it clears the view's field, but only if it is
     * still the current sequence.
     */
    private final class AnimationSequence implements AnimationListener {
        final AvatarAnimation[] animations;
        int index;

        AnimationSequence(AvatarAnimation... animations) {
            this.animations = animations;
        }

        final void playNext() {
            if (index < animations.length) {
                animations[index].start(ProfileAvatarView.this, this);
            } else if (ProfileAvatarView.this.animation == this) {
                ProfileAvatarView.this.animation = null;
            }
        }

        @Override
        public final void onAnimationEnd() {
            // With three animations, the ends at index 0, 1 and 2 move index to 1, 2 and 3; at 3,
            // playNext starts nothing and clears the field.
            index++;
            playNext();
        }
    }
}
