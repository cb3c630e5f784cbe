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
import ru.pelraro.woof.adapter.ItemsFactory;
import ru.pelraro.woof.adapter.SnapsProvider;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.storage.FilterLoaderFactory;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$2;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$3;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$4;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$5;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$6;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$7;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$8;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks$9;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocksFactory;
import ru.pelraro.woof.screen.snap.SnapWidget;

/**
 * Binds views and injected collaborators onto ShowCaseScreen after the showcase_screen layout is
 * inflated into this view.
 */
public final class ShowCaseScreen_ extends ShowCaseScreen
        implements HasViews, OnViewChangedListener {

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
        // Guards against inflating the layout twice if onFinishInflate is called again; children
        // are added only on the first call.
        if (!this.inflated_) {
            this.inflated_ = true;
            inflate(getContext(), R.layout.showcase_screen, this);
            // Runs onViewChanged, which needs the children that inflate just added.
            this.viewRegistry_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the listener registration below lands on viewRegistry_,
        // then restores the previous one so outer injection is not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewRegistry_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Dependencies are set here, before inflation, so onViewChanged can use showcaseBlocks and
        // the rest.
        this.showcaseBlocks = ShowcaseBlocksFactory.create(getContext());
        this.snapChecker = SnapDaoController.getInstance(getContext());
        this.permissionController = PermissionManagerInstance.getInstance(getContext());
        this.filterLoader = FilterLoaderFactory.create(getContext());
        this.showcaseSource = AppStorage.get(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.placeholderText = ((TextView) hasViews.internalFindViewById(R.id.search_bar_text));
        this.showcaseList = ((RecyclerView) hasViews.internalFindViewById(R.id.showcase_list));
        this.emptyView = hasViews.internalFindViewById(R.id.loading_spinner);
        this.placeholderImage = ((ImageView) hasViews.internalFindViewById(R.id.add_button));
        this.contentView = hasViews.internalFindViewById(R.id.search_bar);
        View localView = hasViews.internalFindViewById(R.id.search_view);
        // search_view may be absent from the layout; the click handler is then skipped.
        if (localView != null) {
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    ShowCaseScreen screen = ShowCaseScreen_.this;
                    screen.navigator.openSearch();
                    // The search bar is hidden, not removed, so it keeps its space in the layout
                    // while search is open.
                    screen.contentView.setVisibility(View.INVISIBLE);
                }
            });
        }

        // placeholderText is used without a null check, so the layout must contain
        // search_bar_text.
        this.placeholderText.setText(R.string.search_showcase_title);

        ShowcaseBlocks showcaseBlocks = this.showcaseBlocks;
        ShowCaseScreen$1 listener = new ShowCaseScreen$1(this);
        AdapterBuilder builder = new AdapterBuilder();
        // Each header's padding array gets only the fourth entry set; the first three stay 0.
        builder.addHeader(R.string.best_snaps, R.style.LiveChatHomeDividerTextAppearance,
                new int[]{0, 0, 0, R.dimen.promo_snap_caption_top_padding}, ItemsFactory.from(SnapsProvider.getBestSnaps()));
        SnapWidget snapWidget = showcaseBlocks.snapWidget;
        snapWidget.addTo(builder, snapWidget.createBlock(snapWidget.snapsSource, listener), R.id.showcase_snap_widget);

        builder.addHeader(R.string.showcase_subscriptions, R.style.LiveChatHomeDividerTextAppearance,
                new int[]{0, 0, 0, R.dimen.promo_snap_caption_top_padding}, ItemsFactory.from(showcaseBlocks.subscriptions));
        // Sections are added to the builder in display order: best snaps, subscriptions,
        // recommended, then bottom space.
        AdapterBuilder.ListBuilder subscriptionsList = builder.newList().withCallbacks(0,
                new ShowcaseBlocks$3(showcaseBlocks),
                new ShowcaseBlocks$4(showcaseBlocks, listener),
                new ShowcaseBlocks$5(showcaseBlocks, listener));
        subscriptionsList.placeholder = new ShowcaseBlocks$2(showcaseBlocks);
        subscriptionsList.items = showcaseBlocks.subscriptions;
        subscriptionsList.withDecorator(new ItemDecorator()).commit();

        builder.addHeader(R.string.showcase_recommended, R.style.LiveChatHomeDividerTextAppearance,
                new int[]{0, 0, 0, R.dimen.promo_snap_caption_top_padding}, ItemsFactory.from(showcaseBlocks.recommended));
        AdapterBuilder.ListBuilder recommendedList = builder.newList().withCallbacks(0,
                new ShowcaseBlocks$7(showcaseBlocks, listener),
                new ShowcaseBlocks$8(showcaseBlocks, listener),
                new ShowcaseBlocks$9(showcaseBlocks, listener)).withDecorator(new ItemDecorator());
        recommendedList.items = showcaseBlocks.recommended;
        // Unlike subscriptions, which get a per-instance placeholder, recommended uses the
        // placeholder shared through ShowcaseBlocks.
        recommendedList.placeholder = ShowcaseBlocks.recommendedPlaceholder;
        // Only the recommended list gets a load-more listener.
        recommendedList.loadMoreListener = new ShowcaseBlocks$6(showcaseBlocks);
        recommendedList.commit();

        // bottom spacing below the last section
        builder.addSpace(R.dimen.main_activity_recycler_view_margin_bottom, null);
        showcaseBlocks.adapter = builder.build();

        // Six columns per row; ShowCaseScreen$2 decides how many columns each item takes.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 6, 1, false);
        manager.oH = new ShowCaseScreen$2(this);
        this.showcaseList.setLayoutManager(manager);
        this.showcaseList.setHasFixedSize(true);
        // The adapter is read back from showcaseBlocks, where it was stored just above.
        this.showcaseList.setAdapter(this.showcaseBlocks.adapter);
    }

}
