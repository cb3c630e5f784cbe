/*
 * Full-screen gallery of a chat's messages, opened from a thumbnail whose rect is kept for the
 * close animation. Its package-visible fields are shared with helper classes. The page tracker
 * sets currentPage, contentView and isTargetPage, and the fader sets the background alpha. The
 * close animator reads these fields and removes the screen through screenHost. Touches pause
 * playback on press and resume it on release or cancel while resumed. Resuming sends a statistics
 * event.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.LifecycleState;
import ru.pelraro.woof.lifecycle.Marker;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;

@SuppressLint("ViewConstructor")
public class ChatGalleryScreen extends Screen implements Marker {

    SwipeScreenContainer swipeContainer;
    SnapTapPageContainerView pager;

    ChatPageFactory pageFactory;

    ChatMessagePager messagePager;

    MessageSender messageSender;

    final ActivityHost screenHost;

    ChatHistory messageList;
    Screen previousScreen;
    UiContact contact;
    ChatMessage initialMessage;
    /**
     * Compared with the content's global visible rect when closing, so it is taken to be in screen
     * coordinates.
     */
    Rect thumbnailRect;
    MessagePageView currentPage;
    boolean isTargetPage;
    View contentView;
    ColorDrawable backgroundDrawable;

    public ChatGalleryScreen(final Context context, final UiContact contact,
                             final ChatMessage initialMessage, final Rect thumbnailRect) {
        super(context);
        // The context must implement ActivityHost; otherwise the cast throws ClassCastException.
        screenHost = (ActivityHost) context;
        this.contact = contact;
        this.initialMessage = initialMessage;
        this.thumbnailRect = thumbnailRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Playback pauses on press; a release or cancel restarts it only while RESUMED, so a touch
        // ending after pause does not restart it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (currentPage != null) {
                currentPage.pausePlayback();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP ||
                ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (currentPage != null && getState() == LifecycleState.RESUMED) {
                currentPage.startPlayback();
            }
        }
        // Each event is still passed on, so the pager receives taps and swipes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onResume() {
        super.onResume();
        St.send(Statistics.Screen.class).chatGallery();
    }

    @Override
    protected final boolean isStatusBarEnabled() {
        return false;
    }
}
