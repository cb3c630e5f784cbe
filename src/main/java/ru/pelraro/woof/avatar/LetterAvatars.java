package ru.pelraro.woof.avatar;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Default avatars: a circle in the contact's colour with the first letter of the name, or the
 * contact's emoji when the name starts with no letter or digit.
 */
public final class LetterAvatars {

    private LetterAvatars() {
    }

    public static final class LetterParams {
        public String name;
        public boolean fromContact;
        public boolean isChat;
        public int bgColor;
        /** Drawable resource, 0 for none. */
        public int emoji;
    }

    public static Drawable createDrawable(LetterParams params, Resources res) {
        String letter = null;
        if (!TextUtils.isEmpty(params.name)) {
            final int codePoint = params.name.codePointAt(0);
            if (Character.isLetterOrDigit(codePoint)) {
                letter = new String(Character.toChars(codePoint)).toUpperCase(Locale.getDefault());
            }
        }
        Drawable emoji = null;
        if (letter == null) {
            if (params.emoji != 0) {
                emoji = res.getDrawable(params.emoji, null);
            } else {
                letter = "?";
            }
        }
        return new LetterDrawable(params.bgColor, letter, emoji);
    }

    static final class LetterDrawable extends Drawable {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final String letter;
        final Drawable emoji;

        LetterDrawable(int color, String letter, Drawable emoji) {
            this.letter = letter;
            this.emoji = emoji;
            circlePaint.setColor(color);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect b = getBounds();
            final float radius = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, circlePaint);
            if (letter != null) {
                textPaint.setTextSize(radius);
                final float baseline = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(letter, b.exactCenterX(), baseline, textPaint);
            } else {
                final int inset = (int) (radius / 2f);
                emoji.setBounds(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
                emoji.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
