package com.ixlefen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws the emoji picture in place of its characters, as tall as the line's text.
 */
final class EmojiSpan extends DynamicDrawableSpan {
  private final Context context;
  private final int icon;
  private Drawable drawable;
  private int size;

  EmojiSpan(Context context, int icon) {
    super(ALIGN_BASELINE);
    this.context = context;
    this.icon = icon;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    if (fm != null) {
      fm.ascent = metrics.ascent;
      fm.descent = metrics.descent;
      fm.top = metrics.top;
      fm.bottom = metrics.bottom;
    }
    size = metrics.descent - metrics.ascent;
    return size;
  }

  @Override
  public Drawable getDrawable() {
    if (drawable == null) {
      drawable = ContextCompat.getDrawable(context, icon);
    }
    drawable.setBounds(0, 0, size, size);
    return drawable;
  }
}
