/*
 * A TextView whose URL spans are replaced with spans that first offer each link to an optional
 * LinkClickListener. Link taps are also coordinated with the view's own click and long-click
 * listeners through two flags. longPressed is set by the long-click wrapper and cleared on the
 * next ACTION_DOWN, and link taps are ignored while it is set. suppressClick is set when a link
 * handles a tap, so the view's own click listener skips the click that follows once.
 */
package ru.pelraro.woof.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class UriAwareTextView extends TextView {

    boolean longPressed;
    boolean suppressClick;

    public UriAwareTextView(Context context) {
        super(context);
    }

    public UriAwareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UriAwareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        View.OnClickListener wrapped = listener;
        if (listener != null) {
            wrapped = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click that follows a link tap is swallowed once, and the flag is reset
                    // so later taps reach the listener.
                    if(suppressClick) {
                        suppressClick = false;
                    } else {
                        listener.onClick(v);
                    }
                }
            };
        }
        super.setOnClickListener(wrapped);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        OnLongClickListener wrapped = listener;
        if (listener != null) {
            wrapped = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Marks the press so that lifting the finger over a link does not also open
                    // it.
                    longPressed = true;
                    return listener.onLongClick(v);
                }
            };
        }
        super.setOnLongClickListener(wrapped);
    }

    /**
     * An ActivityNotFoundException, which a default link click raises when no app can open the
     * URL, is dropped here. The event then counts as handled. longPressed is cleared only after
     * super has processed ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue = true;
        try {
            retValue = super.onTouchEvent(event);
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                longPressed = false;
            }
        } catch (ActivityNotFoundException e) {}
        return retValue;
    }

    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The text is read back after super.setText, because the CharSequence the view holds may
        // not be the one passed in. Spans are only swapped when that stored text is Spannable.
        text = getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = spanText.getSpanStart(span);
                int end = spanText.getSpanEnd(span);
                int flags = spanText.getSpanFlags(span);
                // Each URLSpan is removed and replaced by a subclass with the same URL, range and
                // flags, so only click handling changes.
                spanText.removeSpan(span);
                spanText.setSpan(new URLSpan(span.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        if(!longPressed){
                            suppressClick = true;
                            // A listener returning true consumes the link. With no listener, or
                            // when it returns false, the default URLSpan behaviour opens the URL.
                            if (linkListener == null || !linkListener.onLinkClick(getURL())) {
                                super.onClick(widget);
                            }
                        }
                    }
                }, start, end, flags);
            }
            // LinkMovementMethod is what turns touches on the spans into onClick calls.
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setOnLinkClickListener(LinkClickListener listener) {
        this.linkListener = listener;
    }

    LinkClickListener linkListener;

    public interface LinkClickListener {
        boolean onLinkClick(String url);
    }
}
