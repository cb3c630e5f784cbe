/*
 * Assembles the link preview snip. The constructor runs init_ to fetch the image loader, and
 * create calls onFinishInflate, which inflates memchat_snip_article once and triggers
 * onViewChanged through viewNotifier. onViewChanged binds the title, image, site title and both
 * adaptive text views. It then fixes the thumbnail size, styles and hides the texts, and installs
 * the click handler.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

@SuppressLint("ViewConstructor") public final class ArticleSnipView_ extends ArticleSnipView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
	private boolean inflated = false;
	private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

	private ArticleSnipView_(Context context, MemeChatActions snipListener) {
		super(context, snipListener);
		init_();
	}

	public static ArticleSnipView create(Context context, MemeChatActions snipListener) {
		ArticleSnipView_ instance = new ArticleSnipView_(context, snipListener);
		instance.onFinishInflate();
		return instance;
	}

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.memchat_snip_article, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // viewNotifier must be the current notifier when this view registers, so the later
        // notifyViewChanged reaches onViewChanged; the previous notifier is put back afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        imageLoader = ImageLoaders.getInstance(getContext());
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
		bottomText = (AdaptiveTextView) hasViews.internalFindViewById(R.id.bottom_text);
		topText = (AdaptiveTextView) hasViews.internalFindViewById(R.id.top_text);
		initViews();
		setOrientation(LinearLayout.VERTICAL);
		RoundedMediaView thumb = thumbnailView;
		// One dimension serves as minimum, maximum and default in both directions, pinning the
		// thumbnail strategy to a size-by-size square.
		int size = getResources().getDimensionPixelSize(R.dimen.memchat_image_snip_article_size);
		thumb.setStrategy(new SnipMeasureStrategy.Builder()
				.minSize(size, size)
				.maxSize(size, size)
				.defaultSize(size, size)
				.build());
		thumbnailView.setUseFitCenter(false);
		TextStyler.apply(topText);
		TextStyler.apply(bottomText);
		// Both texts start hidden; on each bind ArticleSnipView.setMessage hands them to
		// MemeTextBinder.bindLinkPreview.
		topText.setVisibility(GONE);
		bottomText.setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// message is read at click time, so the URL follows whatever message is bound
				// then.
				snipListener.onUrlClicked(message.media.url);
			}
		});
	}
}
