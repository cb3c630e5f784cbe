/*
 * Builds the sticker panel view in a fixed order. The constructor runs init_, which resolves the
 * tab size, the pack and sticker stores and the page listener. create then calls onFinishInflate,
 * which inflates the sticker_panel layout once and fires viewNotifier. That notification reaches
 * onViewChanged, which binds pager and tabList and only then runs initTabs and initPager, so both
 * find the fields from init_ already set.
 */
package ru.pelraro.woof.chat.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.f;

import ru.pelraro.woof.pager.SwipePageContainerView;
import ru.pelraro.woof.stickers.AppStickerManager;
import ru.pelraro.woof.stickers.ui.StickerPackPagerImpl;

@SuppressLint("ViewConstructor") public final class StickerPanel_ extends StickerPanel implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
	private boolean inflated = false;
	private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

	private StickerPanel_(Context context, StickerSelectionListener listener) {
		super(context, listener);
		init_();
	}

	public static StickerPanel create(Context context, StickerSelectionListener listener) {
		StickerPanel_ instance = new StickerPanel_(context, listener);
		instance.onFinishInflate();
		return instance;
	}

    @Override
    public final void onFinishInflate() {
        // The inflated flag keeps the layout from being inflated and notified a second time when
        // onFinishInflate is called again after create.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.sticker_panel, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // viewNotifier is made the current notifier so the next line registers this view with it;
        // the previous notifier is put back at the end of init_.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        tabSize = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_chooser_tab_size);
        packStore = StickerPackPagerImpl.create(getContext());
        stickerStore = AppStickerManager.getInstance(getContext());
        final Context context = getContext();
        // Both branches leave pageListener built from an InjectedPackTabsAdapter that has had
        // afterInject_ run. a_2.Ay() picks the branch: the first builds the adapter directly, the
        // second assigns what f.e returns for a Callable that builds it.
        if (org.androidannotations.api.a_2.Ay()) {
            InjectedPackTabsAdapter adapter = InjectedPackTabsAdapter.create(context);
            adapter.afterInject_();
            pageListener = adapter;
        } else {
            pageListener = f.e(new Callable<InjectedPackTabsAdapter>() {
                @Override
                public final InjectedPackTabsAdapter call() {
                    InjectedPackTabsAdapter adapter = InjectedPackTabsAdapter.create(context);
                    adapter.afterInject_();
                    return adapter;
                }
            });
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

	@Override
	public <T extends android.view.View> T internalFindViewById(int id) {
	    return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		pager = (SwipePageContainerView) hasViews.internalFindViewById(R.id.pack_pager);
		tabList = (RecyclerView) hasViews.internalFindViewById(R.id.pack_tabs);
		initTabs();
		initPager();
	}
}
