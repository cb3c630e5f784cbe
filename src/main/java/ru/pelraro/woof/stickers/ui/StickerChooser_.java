/*
 * Supplies StickerChooser's collaborators and views through the AndroidAnnotations notifier
 * mechanism. The instance initializer runs init_ in every constructor, after StickerChooser's own
 * fields are set. init_ creates the page factory and pager and fetches the sticker repository.
 * When inflation finishes, the sticker_chooser layout is inflated into this view once. The
 * notifier then calls onViewChanged, which binds the two child views and runs initViews.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.f;

import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.stickers.AppStickerManager;

public final class StickerChooser_ extends StickerChooser
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
    private boolean inflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    {
        init_();
    }

    public StickerChooser_(Context context) {
        super(context);
    }

    public StickerChooser_(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerChooser_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        // The inflated flag stops a second onFinishInflate call from adding the layout again and
        // rerunning initViews.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.sticker_chooser, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only while the view registers as its listener;
        // after that the previous notifier is put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Context context = getContext();
        pageFactory = org.androidannotations.api.a_2.Ay() ? StickerPageFactoryImpl.create(context) : (StickerPageFactoryImpl) f.e(new Callable() {
            public StickerPageFactoryImpl call() throws Exception {
                return StickerPageFactoryImpl.create(context);
            }
        } );
        repository = (AppStickerManager.getInstance(getContext()));
        pager = StickerPackPagerImpl.create(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        packTabs = ((RecyclerView) hasViews.internalFindViewById(R.id.pack_tabs));
        packPager = ((SwipePageContainerView) hasViews.internalFindViewById(R.id.pack_pager));
        initViews();
    }
}
