/*
 * Builds the showcase screen: each constructor injects its controllers and data sources, and
 * onFinishInflate inflates the showcase_screen layout once and then fires onViewChanged.
 * onViewChanged binds the views, wires the search tap, and assembles one adapter that holds a snap
 * section, a subscriptions list and a recommended list, each under a caption, followed by a bottom
 * spacer. That adapter is stored on showcaseBlocks and set on a six-column vertical grid, so item
 * placement depends on both the order of the builder calls and ShowCaseSpanSizeLookup.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.NonEmptySourceCondition;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.chatjoin.PublicChatJoinerImpl;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks;
import ru.pelraro.woof.screen.showcase.BottomPaddingDecoration;
import ru.pelraro.woof.screen.showcase.ChatClickBinder;
import ru.pelraro.woof.screen.showcase.ChatLongClickBinder;
import ru.pelraro.woof.screen.showcase.FollowChatViewFactory;
import ru.pelraro.woof.screen.showcase.LiveChatViewFactory;
import ru.pelraro.woof.screen.showcase.RecentClickBinder;
import ru.pelraro.woof.screen.showcase.RecentItemIdProvider;
import ru.pelraro.woof.screen.showcase.RecentLongClickBinder;
import ru.pelraro.woof.screen.showcase.InjectedShowcaseController;
import ru.pelraro.woof.screen.snap.SnapWidget;

public final class ShowCaseScreen_ extends ShowCaseScreen
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout a second time if onFinishInflate is called more than
     * once.
     */
    private boolean inflated_ = false;
    private final OnViewChangedNotifier viewRegistry_ = new OnViewChangedNotifier();

    public ShowCaseScreen_(Context paramContext) {
        super(paramContext);
        init_();
    }

    public ShowCaseScreen_(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init_();
    }

    public ShowCaseScreen_(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!this.inflated_) {
            this.inflated_ = true;
            // The layout is inflated into this view before the notify, so the lookups in
            // onViewChanged can find its children.
            inflate(getContext(), R.layout.showcase_screen, this);
            this.viewRegistry_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in viewRegistry_ makes registerOnViewChangedListener tie this view to its own
        // registry, which onFinishInflate notifies; the getInstance calls below also run while it
        // is current, and the previous notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewRegistry_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.showcaseBlocks = InjectedShowcaseController.create(getContext());
        this.snapChecker = SnapDaoController.getInstance(getContext());
        this.permissionController = PermissionManagerInstance.getInstance(getContext());
        this.filterLoader = PublicChatJoinerImpl.getInstance_(getContext());
        this.showcaseSource = AppStorage.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast: a wrong view type shows up as ClassCastException where the
        // caller uses the result, not here.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.placeholderText = ((TextView) hasViews.internalFindViewById(R.id.search_bar_text));
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.showcase_list));
        this.emptyView = hasViews.internalFindViewById(R.id.loading_spinner);
        this.placeholderImage = ((ImageView) hasViews.internalFindViewById(R.id.add_button));
        this.contentView = hasViews.internalFindViewById(R.id.search_bar);
        View localView = hasViews.internalFindViewById(R.id.search_view);
        // A missing search_view just leaves the tap unwired.
        if (localView != null) {
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    ShowCaseScreen screen = ShowCaseScreen_.this;
                    // A tap hides the host's stack and hides the search_bar view kept in
                    // contentView; INVISIBLE keeps its space in the layout.
                    screen.host.hideStack();
                    screen.contentView.setVisibility(View.INVISIBLE);
                }
            });
        }

        this.placeholderText.setText(R.string.search_showcase_title);

        ShowcaseBlocks showcaseBlocks = this.showcaseBlocks;
        // One listener instance is shared by the snap adapter, LiveChatViewFactory and the click
        // and long-click binders of both lists.
        ShowCaseScreenListener listener = new ShowCaseScreenListener(this);
        AdapterBuilder builder = new AdapterBuilder();
        // Each caption's padding array gets only the fourth entry set; a caption shows only while
        // its section has items.
        SnapWidget snapWidget = showcaseBlocks.snapController;
        builder.addTextCaption(R.string.best_snaps, R.style.LiveChatHomeDividerTextAppearance,
                new int[]{0, 0, 0, R.dimen.promo_snap_caption_top_padding}, new NonEmptySourceCondition(snapWidget.promoSection));
        // The snap section and its caption are gated on the same promoSection source, so they
        // appear and disappear together.
        snapWidget.addRecentSection(builder, snapWidget.createAdapter(snapWidget.promoSection, listener), R.id.showcase_snap_widget,
                new NonEmptySourceCondition(snapWidget.promoSection));

        builder.addTextCaption(R.string.showcase_subscriptions, R.style.LiveChatHomeDividerTextAppearance,
                new int[]{0, 0, 0, R.dimen.promo_snap_caption_top_padding}, new NonEmptySourceCondition(showcaseBlocks.recentsAdapter));
        // Subscriptions list: follow-chat views fed from recentsAdapter, with ids from
        // RecentItemIdProvider; identifier and source are set before attach() is called.
        AdapterBuilder.ItemBuilder subscriptionsList = builder.builder().addDecoratedFactory(0,
                new FollowChatViewFactory(showcaseBlocks),
                new RecentClickBinder(showcaseBlocks, listener),
                new RecentLongClickBinder(showcaseBlocks, listener));
        subscriptionsList.identifier = new RecentItemIdProvider(showcaseBlocks);
        subscriptionsList.source = showcaseBlocks.recentsAdapter;
        subscriptionsList.setBinder(new ItemDecorator()).attach();

        builder.addTextCaption(R.string.showcase_recommended, R.style.LiveChatHomeDividerTextAppearance,
                new int[]{0, 0, 0, R.dimen.promo_snap_caption_top_padding}, new NonEmptySourceCondition(showcaseBlocks.chatsAdapter));
        // Recommended list: same shape as subscriptions but over chatsAdapter, with live-chat
        // views and the static itemKeyProvider for ids.
        AdapterBuilder.ItemBuilder recommendedList = builder.builder().addDecoratedFactory(0,
                new LiveChatViewFactory(showcaseBlocks, listener),
                new ChatClickBinder(showcaseBlocks, listener),
                new ChatLongClickBinder(showcaseBlocks, listener));
        recommendedList.identifier = ShowcaseBlocks.itemKeyProvider;
        recommendedList.source = showcaseBlocks.chatsAdapter;
        recommendedList.setBinder(new ItemDecorator()).attach();

        // bottom spacing below the last section
        builder.addSpacer(R.dimen.main_activity_recycler_view_margin_bottom, null);
        // build() runs only after every section and the spacer are added, and its result is kept
        // on showcaseBlocks as well as set on the list below.
        showcaseBlocks.adapter = builder.build();

        // Six columns per row; ShowCaseSpanSizeLookup decides how many columns each item takes.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 6, 1, false);
        manager.setSpanSizeLookup(new ShowCaseSpanSizeLookup(this));
        this.recyclerView.setLayoutManager(manager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relaying out itself.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new BottomPaddingDecoration(showcaseBlocks));
        // The adapter is set last, after the layout manager, span lookup and decoration are in
        // place.
        this.recyclerView.setAdapter(this.showcaseBlocks.adapter);
    }

}
