/*
 * Base screen for viewing a chat's messages one page at a time. It sets up a tap pager over a
 * message source that subclasses supply, and builds each page with a shared playback listener and
 * an optional extra view. It also tracks which page and message are current. Subclasses must
 * assign pager, messageSource and chatPresenter, plus whatever getSource returns, before init
 * runs, because init and the bound-page listener read them. Resume and pause mark the chat as
 * current or clear it, toggle keep-screen-on, and start or pause the active page.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import life.o.ContainerHost;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.LifecycleState;
import ru.pelraro.woof.media.PlaybackFinishListener;
import ru.pelraro.woof.pager.DefaultPageBinder;
import ru.pelraro.woof.pager.PageBinder;
import ru.pelraro.woof.pager.PageFactory;
import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.pager.TapPageContainerView;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;
import ru.pelraro.woof.mute.TypingSender;

@SuppressLint("ViewConstructor")
public abstract class AbstractTelechatScreen extends Screen {
    /**
     * The active page, null until the first page is bound; onResume, onPause and resumeCurrentPage
     * all skip playback while it is null.
     */
    public MessagePageView currentPage;
    MessageFilter messageSource;
    TypingSender chatPresenter;
    /**
     * Holds a message only when the bound item is a ChatMessage and is reset to null for any other
     * item, so getCurrentMessage can return null.
     */
    private ChatMessage currentMessage;
    SnapTapPageContainerView pager;
    /**
     * The context cast to ContainerHost in the constructor; a context that does not implement it
     * fails with ClassCastException there.
     */
    private final ContainerHost navigator;
    private final UiContact contact;
    /**
     * Shifting back past the first page closes this screen by removing it from the host; reaching
     * the last page does nothing.
     */
    private final TapPageContainerView.OnFirstLastPageShiftListener shiftListener = new TapPageContainerView.OnFirstLastPageShiftListener() {
        @Override
        public void onFirstPageReached() {
            navigator.removeLifecycleContainer(AbstractTelechatScreen.this);
        }

        @Override
        public void onLastPageReached() {

        }
    };
    private final PlaybackFinishListener playbackListener = new PlaybackFinishListener() {
        @Override
        public void onPlaybackFinished() {
            // Once playback ends the pager moves on to the next message.
            pager.goToNext();
        }
    };
    /**
     * getMessageExtraView is called once for every page the pager creates, so each page gets its
     * own extra view.
     */
    private final PageFactory<ChatPageItem> pageFactory = new PageFactory<ChatPageItem>() {
        @Override
        public PageView<ChatPageItem> createPage(Context context) {
            MessagePageView view = MessagePageView_.create(context);
            view.setOnPlaybackFinishListener(playbackListener);
            view.setMessageExtraView(getMessageExtraView());
            return view;
        }
    };
    private final PageBinder<ChatPageItem> pageListener = new DefaultPageBinder<ChatPageItem>() {
        @Override
        public void bind(PageView<ChatPageItem> view, ChatPageItem item) {
            super.bind(view, item);
            // Placeholders get no progress; for a message the stroke is set from its index and the
            // source total, e.g. the third of five messages gives position 2 and count 5.
            if (!item.isPlaceholder()) {
                MessagePageView messageView = (MessagePageView) view;
                ChatMessage message = (ChatMessage) item;
                int count = getSource().getMessageCount();
                int position = getSource().indexOf(message);
                messageView.strokeProgressView.initProgressDrawable(position, count);
            }
        }
    };

    public AbstractTelechatScreen(final Context context, final UiContact contact) {
        super(context);
        navigator = (ContainerHost) context;
        this.contact = contact;
    }

    protected View getMessageExtraView() {
        return null;
    }

    /**
     * The same source feeds the pager and the position and count used when binding a page.
     */
    abstract MessageCursor getSource();

    void init() {
        // Tap zones are set at 0.3 and 0.7 of the pager.
        pager.setTapZones(0.3f, 0.7f);
        pager.instantScroll = true;
        PagerConfig<ChatPageItem> config = new PagerConfig<>(getSource(), pageFactory, pageListener);
        // The bound-page and edge-shift listeners are attached before setConfig so they are in
        // place when the config is applied.
        config.subscribe(new PageBoundListener<ChatPageItem>() {
            @Override
            public void onPageBound(PageView<ChatPageItem> view, ChatPageItem entity) {
                ChatPageItem item = entity;
                // A non-message item still becomes the current page, but it does not notify the
                // subclass or messageSource.
                if (item instanceof ChatMessage) {
                    currentMessage = (ChatMessage) item;
                    onCurrentMessageChanged(currentMessage);
                    messageSource.onMessageSelected(currentMessage);
                } else {
                    currentMessage = null;
                }

                if (currentPage != null) {
                    currentPage.setActive(false);
                }
                // The cast holds because pageFactory only creates MessagePageView pages.
                currentPage = (MessagePageView) view;
                currentPage.setActive(true);
            }
        });
        pager.setOnFirstLastPageShiftListener(shiftListener);
        pager.setConfig(config);
    }

    abstract void onCurrentMessageChanged(ChatMessage message);

    @Override
    public final void onResume() {
        super.onResume();
        // The contact's key is marked as the current chat while resumed and cleared again in
        // onPause.
        chatPresenter.setCurrentChatId(contact.getKey());
        getActivity().keepScreenOn();

        if (currentPage != null) {
            currentPage.startPlayback();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        chatPresenter.setCurrentChatId(null);
        getActivity().allowScreenOff();

        if (currentPage != null) {
            currentPage.pausePlayback();
        }
    }

    public final void resumeCurrentPage() {
        // Playback restarts only in the RESUMED state, so a call while paused or stopped does
        // nothing.
        if (currentPage != null && getState() == LifecycleState.RESUMED) {
            currentPage.startPlayback();
        }
    }

    protected final UiContact getContact() {
        return contact;
    }

    @Override
    protected final boolean isStatusBarEnabled() {
        return false;
    }

    protected final ChatMessage getCurrentMessage() {
        return currentMessage;
    }
}
