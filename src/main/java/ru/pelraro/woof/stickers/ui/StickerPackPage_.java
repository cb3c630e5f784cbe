/*
 * Builds StickerPackPage instances in code. The private constructor reads the item size and
 * padding dimensions. create calls onFinishInflate itself, because no layout inflater does so for
 * a view built this way. That call inflates sticker_pack_page into the page once, and the
 * notifier's onViewChanged binds the stickers RecyclerView and attaches the adapter.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import life.o.R;

public final class StickerPackPage_ extends StickerPackPage
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    private StickerPackPage_(Context context) {
        super(context);
        // The notifier field is already set here, since field initializers run before the
        // constructor body. The page registers with this notifier while it is current, and then
        // the previous notifier is put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // These are read before any layout pass, because onLayout divides the width by their sum.
        itemPadding = resources_.getDimensionPixelSize(R.dimen.sticker_item_padding);
        itemSize = resources_.getDimensionPixelSize(R.dimen.sticker_item_size);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static StickerPackPage create(Context context) {
        StickerPackPage_ instance = new StickerPackPage_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.sticker_pack_page, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        stickerList = ((RecyclerView) hasViews.internalFindViewById(R.id.stickers));
        setAdapter();
    }
}
