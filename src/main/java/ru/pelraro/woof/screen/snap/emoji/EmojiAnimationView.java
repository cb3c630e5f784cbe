package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws every particle in the shared list each frame. Positions, size and alpha are written by the
 * update listener, and the end listener removes particles.
 */
public class EmojiAnimationView extends View {

    private final Paint paint;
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
        // The loop is index based and the list is not locked, so particles must be added and
        // removed on the thread that draws.
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            paint.setAlpha(particle.alpha);
            // restore() undoes each particle's rotation and translation, so transforms never build
            // up from one particle to the next.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Rotates by -40 degrees about the particle's centre; a particle of size 40 at (100,
            // 200) pivots on (120, 220).
            canvas.rotate(-40, particle.currentX + particle.size / 2, particle.currentY + particle.size / 2);
            canvas.translate(particle.currentX + particle.size / 2, particle.currentY + particle.size / 2);
            particle.drawable.setBounds(0, 0, particle.size, particle.size);
            particle.drawable.draw(canvas);
            canvas.restore();
        }
    }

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
