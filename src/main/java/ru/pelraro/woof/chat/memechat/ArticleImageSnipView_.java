/*
 * Assembles the image article snip. The constructor runs init_ to fetch the image loader, and
 * create calls onFinishInflate, which inflates memchat_snip_article_image once. That inflation
 * fires viewNotifier, so onViewChanged binds the image, site title and title views. onViewChanged
 * then prepares the favicon target, stacks children vertically, applies the snip sizing strategy
 * and opens the message URL on click.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.loader.ImageLoaders;

@SuppressLint("ViewConstructor") public final class ArticleImageSnipView_ extends ArticleImageSnipView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
	private boolean inflated = false;
	private final org.androidannotations.api.view.OnViewChangedNotifier viewNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

	private ArticleImageSnipView_(Context context, MemeChatActions snipListener) {
		super(context, snipListener);
		init_();
	}

	public static ArticleImageSnipView create(Context context, MemeChatActions snipListener) {
		ArticleImageSnipView_ instance = new ArticleImageSnipView_(context, snipListener);
		instance.onFinishInflate();
		return instance;
	}

    @Override
    public final void onFinishInflate() {
        // The flag stops a second call to onFinishInflate from inflating the layout and binding
        // the views again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.memchat_snip_article_image, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
		thumbnailView = (RoundedMediaView) hasViews.internalFindViewById(R.id.image);
		siteTitleView = (TextView) hasViews.internalFindViewById(R.id.site_title);
		titleView = (TextView) hasViews.internalFindViewById(R.id.title);
		// initViews needs siteTitleView already found, because it builds the favicon target around
		// it.
		initViews();
		setOrientation(LinearLayout.VERTICAL);
		thumbnailView.setStrategy(ImageSizeConfigs.createSnipImageSize(getResources()));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// message is read when the click happens, so the URL comes from whatever message
				// is bound at that moment.
				snipListener.onUrlClicked(message.media.url);
			}
		});
	}
}
