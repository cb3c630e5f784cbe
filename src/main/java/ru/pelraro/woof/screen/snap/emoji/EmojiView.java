/*
 * Square emoji cell that draws one emoji icon, centred at a set pixel size, and plays scale
 * animations on touch. The emoji comes from a styled attribute or from setEmojiString.
 * updateDrawable looks up its icon index and builds a DeferredDrawable whose callback is this
 * view. On press the view grows; on release it shrinks away, then pops back in with a spin and
 * fade. Release also calls performClick so any OnClickListener runs.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.ixlefen.EmojiSpanHelper;

import ru.pelraro.woof.ResourceIds;
import ru.pelraro.woof.util.SimpleAnimationListener;

public class EmojiView extends View {

    private String emojiString;
    private int emojiSize;
    /**
     * -1 when there is no emoji string. The one-argument constructor reads no attributes, so the
     * index stays 0 and drawable stays null until setEmojiString is called.
     */
    private int emojiIndex;

    private Drawable drawable;

    public EmojiView(Context context) {
        super(context);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.EmojiView,
                defStyle, 0);
        // Index 0 of the styleable is the emoji string and index 1 its size, which defaults to 0
        // px.
        emojiString = typedArray.getString(0);
        emojiSize = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
        updateDrawable();
    }

    private void updateDrawable() {
        // A null or empty string sets the index to -1, which EmojiAnimationView.prepareAnimation
        // treats as nothing to animate; drawable is not changed here.
        if (TextUtils.isEmpty(emojiString)) {
            emojiIndex = -1;
        } else {
            emojiIndex = EmojiSpanHelper.iconFor(emojiString);
            // A fresh drawable is made for each string, with bounds as the emoji square at the
            // origin; onDraw moves it to the centre.
            drawable = new DeferredDrawable(getContext(), emojiIndex);
            drawable.setBounds(0, 0, emojiSize, emojiSize);
            // With this view as callback, the drawable's invalidate requests reach the view, and
            // verifyDrawable accepts them.
            drawable.setCallback(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || drawable == who;
    }

    public void setEmojiString(String emojiString) {
        this.emojiString = emojiString;
        updateDrawable();
        invalidate();
    }

    public void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
        if (drawable != null) {
            // Only an existing drawable needs new bounds; without one the size is kept for the
            // next updateDrawable.
            drawable.setBounds(0, 0, emojiSize, emojiSize);
            invalidate();
        }
    }

    public String getEmojiString() {
        return emojiString;
    }

    public int getEmojiIndex() {
        return emojiIndex;
    }

    public int getEmojiSize() {
        return emojiSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the emoji square: a 120 px wide view with emojiSize 80 gives dx = 20. The
        // translate is undone afterwards instead of saving the canvas.
        int dx = (getWidth() - emojiSize) / 2;
        int dy = (getHeight() - emojiSize) / 2;
        canvas.translate(dx, dy);
        if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.translate(-dx, -dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return true;// Запрещаем пробрасывание
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // On release the view collapses from the enlarged 1.5x to nothing in 50 ms around
                // its centre, then the listener below brings it back.
                ScaleAnimation anim = new ScaleAnimation(
                        1.5f, 0,
                        1.5f, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(50);
                anim.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The pop-in scales from 0 to 1, rotates from -45 degrees and fades in
                        // together over 200 ms after a 100 ms delay. fillBefore holds the
                        // invisible start state during the delay, and fillAfter keeps the final
                        // state.
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                        animationSet.addAnimation(new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                        animationSet.addAnimation(new AlphaAnimation(0, 1));
                        animationSet.setFillBefore(true);
                        animationSet.setFillAfter(true);
                        animationSet.setStartOffset(100);
                        animationSet.setDuration(200);
                        startAnimation(animationSet);
                    }
                });
                startAnimation(anim);
                // Click listeners run right at release, while the animations are still playing.
                performClick();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed and change nothing.
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The start scale is the view's scaleX property; at its default of 1 the duration
                // works out to (long)(1 / 1.5 * 50) = 33 ms.
                float scale = getScaleX();
                Animation cancel = new ScaleAnimation(
                        scale, 1,
                        scale, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                cancel.setDuration((long) (scale / 1.5f * 50));
                // Starting this animation replaces the enlarged state the press left behind, and
                // fillAfter keeps scale 1 afterwards.
                cancel.setFillAfter(true);
                startAnimation(cancel);
                return true;

            case MotionEvent.ACTION_DOWN:
                ScaleAnimation scaleAnim = new ScaleAnimation(
                        1, 1.5f,
                        1, 1.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(50);
                // fillAfter keeps the view at 1.5x until release or cancel starts the next
                // animation.
                scaleAnim.setFillAfter(true);
                scaleAnim.setInterpolator(new Interpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // Square root makes the growth fastest at the start: a quarter of the time
                        // already gives half the scale change.
                        return (float) Math.sqrt(input);
                    }
                });

                startAnimation(scaleAnim);
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }
}
