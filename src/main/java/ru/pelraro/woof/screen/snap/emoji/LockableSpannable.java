/*
 * Text buffer in which every replace first runs the inserted text through EmojiSpanHelper in a
 * scratch builder, then inserts the spanned result. A lock counter hides SpanWatcher spans from
 * getSpans while it is above zero, if the constructor flag allows it. Each replace raises the
 * counter for its duration, and outside callers can also raise it through lock and unlock.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.text.SpanWatcher;
import android.text.SpannableStringBuilder;

import com.ixlefen.EmojiSpanHelper;

public final class LockableSpannable extends SpannableStringBuilder {
    private static final SpanWatcher[] EMPTY_WATCHERS = new SpanWatcher[0];
    /**
     * Typed lookups on scratch find nothing, so watcher lookups during its own edits see none;
     * Object lookups still return the spans applied to it.
     */
    private final SpannableStringBuilder scratch = new SpannableStringBuilder() {
        // typed span lookups use an empty range, only Object lookups see real spans
        public final <T> T[] getSpans(final int start, final int end, final Class<T> type) {
            return type != Object.class ? super.getSpans(-1, -1, type) : super.getSpans(start, end, type);
        }
    };
    private final ContextHolder holder;
    private final boolean lockSpanWatchers;
    private int lockCount = 0;

    public LockableSpannable(final ContextHolder context) {
        this(context, true);
    }

    public LockableSpannable(final ContextHolder holder, final boolean b) {
        this.holder = holder;
        lockSpanWatchers = b;
    }

    public final void lock() {
        ++lockCount;
    }

    public final void unlock() {
        --lockCount;
    }

    public final SpannableStringBuilder replace(final int start, final int end, final CharSequence tb, final int tbstart, final int tbend) {
        try {
            lock();
            scratch.replace(0, scratch.length(), tb, tbstart, tbend);
            EmojiSpanHelper.applySpans(holder.context, scratch);
            return super.replace(start, end, scratch, 0, scratch.length());
        } finally {
            scratch.clearSpans();
            scratch.clear();
            unlock();
        }
    }

    // while locked, span watchers are hidden so they are not notified
    public final <T> T[] getSpans(final int start, final int end, final Class<T> type) {
        return lockSpanWatchers && lockCount > 0 && type == SpanWatcher.class ? (T[]) EMPTY_WATCHERS : super.getSpans(start, end, type);
    }
}
