/*
 * Builds the full-screen chat media gallery. `create` runs the private constructor, which installs
 * this instance's own `OnViewChangedNotifier`, registers this object on it, fills `pageFactory`,
 * `messageSender`, `messagePager` and `messageList`, and then restores the previous notifier.
 * `create` then calls `onFinishInflate`, which inflates `chat_gallery_screen` once and fires the
 * notifier, so `onViewChanged` runs once the child views exist. `onViewChanged` finds the pager,
 * the screen behind it and the swipe container, and links them in a node graph for swipe handling.
 * It then hands the pager a `PagerConfig` built from the injected pager and factory, which must
 * therefore be set in the constructor first.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import java.util.EnumMap;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.Anchor;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.GroupNode;
import ru.pelraro.woof.lifecycle.SlideMode;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.pager.DefaultPageBinder;
import ru.pelraro.woof.pager.PagerConfig;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.screen.snap.viewer.SnapTapPageContainerView;

@SuppressLint("ViewConstructor")
public final class ChatGalleryScreen_ extends ChatGalleryScreen implements HasViews, OnViewChangedListener {
    /**
     * Set on the first `onFinishInflate`, so a later call skips re-inflating the layout and does
     * not run `onViewChanged` a second time.
     */
    private boolean viewInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * The only way to get this screen, because the constructor is private. Calling
     * `onFinishInflate` here means the returned view already has its children and listeners wired.
     */
    public static ChatGalleryScreen create(final Context context, final UiContact contact, final ChatMessage firstMessage, final Rect thumbRect) {
        final ChatGalleryScreen_ i = new ChatGalleryScreen_(context, contact, firstMessage, thumbRect);
        i.onFinishInflate();
        return i;
    }

    private ChatGalleryScreen_(final Context context, final UiContact contact, final ChatMessage firstMessage, final Rect thumbRect) {
        super(context, contact, firstMessage, thumbRect);
        // With this instance's notifier active, the registration on the next line attaches this
        // object to it. The saved notifier is put back at the end of the constructor.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Context context2 = this.getContext();
        InjectedChatPageFactory injectedChatPageFactory;
        // Either branch ends with a factory in `injectedChatPageFactory`: one calls `create`
        // directly, the other passes a callable to `f.e`. Unlike the pager below, the direct
        // branch here does not call `afterInject_`.
        if (org.androidannotations.api.a_2.Ay()) {
            injectedChatPageFactory = InjectedChatPageFactory.create(context2);
        }
        else {
            injectedChatPageFactory = org.androidannotations.api.f.e(new InjectedChatPageFactoryCallable(context2));
        }
        pageFactory = injectedChatPageFactory;
        messageSender = ChatManager.getInstance(this.getContext());
        final Context context3 = this.getContext();
        InjectedChatMessagePager injectedChatMessagePager;
        // Same two-way choice as for the page factory, except that the direct branch also runs
        // `afterInject_` on the new pager.
        if (org.androidannotations.api.a_2.Ay()) {
            (injectedChatMessagePager = InjectedChatMessagePager.create(context3)).afterInject_();
        }
        else {
            injectedChatMessagePager = org.androidannotations.api.f.e(new InjectedChatMessagePagerCallable(context3));
        }
        messagePager = injectedChatMessagePager;
        messageList = ChatMessageStore.getInstance(this.getContext());
        // Restores whatever notifier was active before construction, so later views register with
        // their own notifiers and not with this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            // Passing `this` as root attaches the layout's children to this view, so the
            // `internalFindViewById` lookups in `onViewChanged` can find `pager`, `empty` and
            // `swipe_container`.
            inflate(this.getContext(), R.layout.chat_gallery_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.pager = (SnapTapPageContainerView)hasViews.internalFindViewById(R.id.pager);
        this.previousScreen = (Screen)hasViews.internalFindViewById(R.id.empty);
        this.swipeContainer = (SwipeScreenContainer)hasViews.internalFindViewById(R.id.swipe_container);
        // `topNode` has no parent, and `parentNode` sits under it holding both view nodes. The two
        // anchors below point each way: the pager's `TOP` edge is anchored to the screen behind
        // it, and that screen's `BOTTOM` edge is anchored to the pager, both with
        // `SlideMode.THIRD`.
        GroupNode topNode = new GroupNode(null);
        GroupNode parentNode = new GroupNode(topNode);
        ViewNode previousScreenNode = new ViewNode(parentNode, this.previousScreen);
        ViewNode pagerNode = new ViewNode(parentNode, this.pager);
        pagerNode.linkParents();
        EnumMap<Edge, Anchor> parentAnchors = new EnumMap<>(Edge.class);
        parentAnchors.put(Edge.TOP, new Anchor(previousScreenNode, SlideMode.THIRD));
        pagerNode.setAnchors(parentAnchors);
        EnumMap<Edge, Anchor> closeViewAnchors = new EnumMap<>(Edge.class);
        closeViewAnchors.put(Edge.BOTTOM, new Anchor(pagerNode, SlideMode.THIRD));
        previousScreenNode.setAnchors(closeViewAnchors);

        // Kept in the `backgroundDrawable` field as well as installed as the background, so the
        // same drawable object stays reachable from this screen, which is passed to the swipe
        // listeners below.
        backgroundDrawable = new ColorDrawable(-16777216);
        setBackground(backgroundDrawable);
        // The swipe container drives the node graph rooted at `topNode`. The fader gets the pager
        // node and this screen, and the close animator gets this screen.
        swipeContainer.setVertexGraph(topNode);
        swipeContainer.setOnSwipeListener(new ChatGalleryBackgroundFader(this, pagerNode));
        swipeContainer.setOnSwipeSettlingListener(new ChatGalleryCloseAnimator(this));

        this.pager.setTapZones(0.3f, 0.7f);
        this.pager.instantScroll = true;
        // The contact and starting message go into `messagePager` before the config that wraps it
        // is built and given to the pager.
        this.messagePager.contact = this.contact;
        this.messagePager.currentMessage = this.initialMessage;
        final PagerConfig<ChatPageItem> config = new PagerConfig<>(this.messagePager, this.pageFactory, new DefaultPageBinder());
        config.subscribe(new ChatGalleryPageTracker(this));
        this.pager.setConfig(config);
        // Requests a fresh dispatch of window insets to this view now that its children are in
        // place.
        android.support.v4.view.ViewCompat.requestApplyInsets(this);
    }
}
