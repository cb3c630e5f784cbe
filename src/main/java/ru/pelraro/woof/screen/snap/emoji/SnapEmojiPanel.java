/*
 * Horizontal bar of three quick emoji buttons that drops the second and third when the bar does
 * not fit. Emoji taps and a show-more action are forwarded to an EmojiPanelListener through
 * dispatchEmojiClick and showMoreClicked. The three EmojiView fields are read by init and
 * onMeasure and must be assigned before either runs.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import life.o.R;

@SuppressWarnings("UnusedDeclaration")
public class SnapEmojiPanel extends LinearLayout {

    protected EmojiView thirdEmoji;
    protected EmojiView secondEmoji;
    protected EmojiView firstEmoji;
    private EmojiPanelListener listener;

    public SnapEmojiPanel(Context context) {
        super(context);
    }

    public SnapEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapEmojiPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All three are made visible first, so each pass measures the full bar before deciding.
        secondEmoji.setVisibility(VISIBLE);
        thirdEmoji.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Equality holds when only the width reports too small; the bar is then measured again
        // with one emoji.
        if (getMeasuredState() == MEASURED_STATE_TOO_SMALL) {
            secondEmoji.setVisibility(GONE);
            thirdEmoji.setVisibility(GONE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void init() {
        setBackgroundResource(R.drawable.snap_emoji_bg);
        // 8 dp on each side, which is 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        firstEmoji.setEmojiString("\uD83D\uDD25");
        secondEmoji.setEmojiString("\uD83D\uDE02");
        thirdEmoji.setEmojiString("\uD83D\uDE18");
    }

    final void showMoreClicked() {
        if (listener != null) {
            listener.onShowMoreClicked();
        }
    }

    final void dispatchEmojiClick(View v) {
        if (listener != null) {
            // The cast expects the clicked view to be an EmojiView.
            listener.onEmojiSelected((EmojiView) v);
        }
    }

    public void setListener(EmojiPanelListener listener) {
        this.listener = listener;
    }

    public static interface EmojiPanelListener {
        public void onEmojiSelected(EmojiView emojiView);
        public void onShowMoreClicked();
    }
}
