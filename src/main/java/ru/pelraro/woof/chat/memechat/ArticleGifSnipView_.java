/*
 * Assembles the GIF article snip. The constructor runs init_ to fetch the image loader,
 * statsTracker and gifLoader. create then calls onFinishInflate, which inflates
 * memchat_snip_article_gif once and triggers onViewChanged through viewNotifier. That method binds
 * the title, image and site title views, reuses the image view as gifView, and sets up the favicon
 * target, sizing, click handling and the gifLoader callback.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import pl.droidsonroids.gif.GifDrawable;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media2.ThumbnailCache;

@SuppressLint("ViewConstructor") public final class ArticleGifSnipView_ extends ArticleGifSnipView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
	private boolean inflated = false;
	private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

	private ArticleGifSnipView_(Context context, MemeChatActions snipListener) {
		super(context, snipListener);
		init_();
	}

	public static ArticleGifSnipView create(Context context, MemeChatActions snipListener) {
		ArticleGifSnipView_ instance = new ArticleGifSnipView_(context, snipListener);
		instance.onFinishInflate();
		return instance;
	}

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.memchat_snip_article_gif, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view registers with viewNotifier while it is the current notifier; the previous
        // notifier is restored before init_ returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        imageLoader = ImageLoaders.getInstance(getContext());
        statsTracker = ThumbnailCache.getInstance(getContext());
        gifLoader = MainThreadGifFileLoader.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

	@Override
	public <T extends View> T internalFindViewById(int id) {
	    return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		titleView = (TextView) hasViews.internalFindViewById(R.id.title);
		thumbnailView = (RoundedMediaView) hasViews.internalFindViewById(R.id.image);
		siteTitleView = (TextView) hasViews.internalFindViewById(R.id.site_title);
		// gifView and thumbnailView are the same view object, so the layout's image view must be a
		// GifMediaView or this cast throws.
		gifView = (GifMediaView) thumbnailView;
		// initViews must follow the lookup of siteTitleView, since it wraps that view as the
		// favicon target.
		initViews();
		setOrientation(LinearLayout.VERTICAL);
		// This is only the starting size; setMessage replaces it by aspect ratio on every bind.
		thumbnailView.setStrategy(ImageSizeConfigs.createSnipImageSize(getResources()));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				snipListener.onUrlClicked(message.media.url);
			}
		});
		gifLoader.listener = new GifFileLoader.GifLoadListener() {
			@Override
			public void onGifLoaded(GifDrawable gifDrawable) {
				gifView.setGifDrawable(gifDrawable);
			}
		};
	}
}
