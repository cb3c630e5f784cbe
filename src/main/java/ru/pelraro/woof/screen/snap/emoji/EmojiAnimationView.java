/*
 * Draws short-lived copies of picked emojis flying up over other views. prepareAnimation builds a
 * Particle with start, control and end points in this view's coordinates, adds it to the shared
 * particles list and starts a one-second ValueAnimator. On each frame ParticleUpdateListener
 * moves, grows and fades the particle and asks for a redraw. ParticleRemoveListener takes the
 * particle out of the list when the animator ends. onDraw paints whatever particles the list holds
 * at that moment.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EmojiAnimationView extends View {

    private final Paint paint;
    /**
     * Shared with ParticleRemoveListener, which removes finished particles; onDraw walks it by
     * index.
     */
    public final List<Particle> particles;

    public EmojiAnimationView(Context context) {
        super(context);
        paint = new Paint();
        particles = new ArrayList<>();
    }

    public EmojiAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        particles = new ArrayList<>();
    }

    public EmojiAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        particles = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            particle.drawable.setAlpha(particle.alpha);
            // Saving and restoring around each particle keeps one particle's rotation and
            // translation from carrying over to the next.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // The rotation pivots on the particle's centre, and the translate that follows puts
            // the drawable's top-left corner at that centre in the rotated frame.
            canvas.rotate(-40, particle.currentX + particle.size / 2, particle.currentY + particle.size / 2);
            canvas.translate(particle.currentX + particle.size / 2, particle.currentY + particle.size / 2);
            particle.drawable.setBounds(0, 0, particle.size, particle.size);
            particle.drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Launches a copy of the picked emoji from where its view sits: it grows to twice its size
     * while it flies up over the view along a curve, fading out, and is dropped at the end.
     */
    public final void prepareAnimation(EmojiView emojiView) {
        // An index below zero means the source view has no emoji, so nothing is launched.
        if (emojiView.getEmojiIndex() < 0) {
            return;
        }
        final int[] own = new int[2];
        final int[] from = new int[2];
        getLocationOnScreen(own);
        emojiView.getLocationOnScreen(from);
        final int size = emojiView.getEmojiSize() > 0 ? emojiView.getEmojiSize() : emojiView.getWidth();
        final Particle particle = new Particle();
        particle.drawable = new DeferredDrawable(getContext(), emojiView.getEmojiIndex());
        particle.startSize = size;
        // Screen positions become this view's coordinates, and the square is centred in the source
        // view. For example, a source at screen (300, 900), this view at (0, 100) and a 120x120
        // source with emoji size 80 give start (320, 820).
        particle.startX = from[0] - own[0] + (emojiView.getWidth() - size) / 2;
        particle.startY = from[1] - own[1] + (emojiView.getHeight() - size) / 2;
        // Continuing the example gives end size 160, end (280, 273) and control (160, 546), so the
        // path bulges left before rising to a third of the start height.
        particle.endSize = size * 2;
        particle.endX = particle.startX - size / 2;
        particle.endY = particle.startY / 3;
        particle.controlX = particle.startX - size * 2;
        particle.controlY = (particle.startY + particle.endY) / 2;
        particle.size = size;
        particle.currentX = particle.startX;
        particle.currentY = particle.startY;
        // Starts fully opaque; ParticleUpdateListener fades it toward 0 as the animation runs.
        particle.alpha = 0xff;
        particles.add(particle);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new CubicOutInInterpolator(this));
        animator.addUpdateListener(new ParticleUpdateListener(this, particle));
        animator.addListener(new ParticleRemoveListener(this, particle));
        animator.start();
    }

    private static final long ANIMATION_DURATION = 1000;

    @SuppressWarnings("UnusedDeclaration")
    public static final class Particle {
        public Drawable drawable;

        public int startX;
        public int startY;
        public int startSize;

        public int controlX;
        public int controlY;

        public int endX;
        public int endY;
        public int endSize;

        int size;
        int currentX;
        int currentY;
        int alpha;
    }

}
