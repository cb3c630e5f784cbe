/*
 * Builds a StickerPage from R.layout.sticker_page and assembles its grid. init_ reads the sticker
 * size and bottom padding and obtains the sticker adapter. onViewChanged then builds an item
 * adapter with a full-width spacer before and after the stickers, plus a grid in which the spacers
 * span the whole row. It also adds per-item bottom spacing and a layout hook that sets the column
 * count from the measured width.
 */
package ru.pelraro.woof.chat.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import life.o.R;

import org.androidannotations.api.f;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.util.SelfRemovingLayoutListener;

@SuppressLint("ViewConstructor")
public final class StickerPage_ extends StickerPage
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    private StickerPage_(Context context, StickerPanel.StickerSelectionListener listener) {
        super(context, listener);
        init_();
    }

    public static StickerPage create(Context context, StickerPanel.StickerSelectionListener listener) {
        StickerPage_ instance = new StickerPage_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sticker_page, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getContext().getResources();
        // Both sizes are in pixels; stickerSize drives the cell size, the Glide size and the
        // column count.
        bottomMargin = resources.getDimensionPixelSize(R.dimen.sticker_bottom_padding);
        stickerSize = resources.getDimensionPixelSize(R.dimen.sticker_size);
        Context context = getContext();
        InjectedStickerAdapter stickerAdapter;
        // Either branch ends with an InjectedStickerAdapter assigned to adapter before the view is
        // inflated, which setBoundData relies on.
        if (org.androidannotations.api.a_2.Ay()) {
            stickerAdapter = InjectedStickerAdapter.create(context);
            stickerAdapter.afterInject_();
        } else {
            stickerAdapter = f.e(new InjectedStickerAdapterCallable(context));
        }
        adapter = stickerAdapter;
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.page));
        ViewFactory viewFactory = new ViewFactory() {
            @Override
            public final View createView(ViewGroup parent) {
                // Each cell is a fixed stickerSize square and is told the same size for its image
                // loads.
                StickerPageItemView view = new StickerPageItemView(parent.getContext());
                view.setStickerSize(stickerSize);
                view.setLayoutParams(new ViewGroup.LayoutParams(stickerSize, stickerSize));
                return view;
            }
        };
        ClickBinder<View> clickBinder = new ClickBinder<View>() {
            @Override
            public final void onItemClick(View view) {
                StickerPageItemView itemView = (StickerPageItemView) view;
                final Sticker sticker = itemView.getLastSticker();
                // Reports the page's currently bound pack together with the sticker last bound to
                // the tapped cell.
                listener.onStickerSelected((StickerPack) getBoundData(), sticker);
            }
        };
        // Spacer, then the stickers from adapter, then another spacer further down, so the first
        // and last adapter positions are spacers.
        AdapterBuilder.ItemBuilder<View, Sticker> itemsBuilder = new AdapterBuilder()
                .addSpacer(R.dimen.sticker_list_padding, null)
                .<View, Sticker>builder()
                .setSource(adapter)
                .addDecoratedFactory(0, viewFactory, clickBinder)
                .setBinder(new ItemDecorator());
        itemsBuilder.decoration = new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reads layoutManager, which is assigned further down; offsets are requested only
                // during layout, after it is set. Example: 8 stickers give 10 positions, and with
                // 4 columns the limit is 10 - 1 - 4 = 5, so positions 0 to 4 get bottomMargin
                // while the last row and the final spacer do not.
                final int itemPosition = parent.getChildAdapterPosition(view);
                final int spanCount = layoutManager.getSpanCount();
                if (itemPosition < parent.getAdapter().getItemCount() - 1 - spanCount) {
                    outRect.bottom += bottomMargin;
                }

            }
        };
        final ItemAdapter itemAdapter = itemsBuilder
                .attach()
                .addSpacer(R.dimen.sticker_list_padding, null)
                .build();
        recyclerView.setAdapter(itemAdapter);
        // Starts at four columns; the layout hook may raise this.
        layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // Position 0 and the last position are the spacers and take a whole row; every
                // sticker takes one column.
                return position == 0 || position == itemAdapter.getItemCount() - 1 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        getViewTreeObserver().addOnGlobalLayoutListener(new SelfRemovingLayoutListener(this) {
            @Override
            public final void onGlobalLayout() {
                super.onGlobalLayout();
                // Columns are how many stickers fit across the content width, but never fewer than
                // four. Example: 1000 px of content with 200 px stickers gives 5 columns; 600 px
                // gives 3, which is raised to 4.
                int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
                int count = width / stickerSize;
                layoutManager.setSpanCount(Math.max(count, 4));
            }
        });
    }

}
