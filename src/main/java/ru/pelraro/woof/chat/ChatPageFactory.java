package ru.pelraro.woof.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import ru.pelraro.woof.chat.media.ContentScaleType;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PageViewFactory;

/**
 * Builds chat page views with a transparent background, fit-center scaling and a hidden, reset
 * progress bar.
 */
public class ChatPageFactory implements PageViewFactory<ChatPageItem> {

    @Override
    public final PageView<ChatPageItem> createPageView(Context context) {
        MessagePageView view = MessagePageView_.create(context);
        view.setDefaultBackgroundColor(Color.TRANSPARENT);
        view.setContentScaleType(ContentScaleType.FIT_CENTER);
        // The progress bar starts at 0 of 1 and stays invisible until a load shows it.
        view.progressView.setProgress(0, 1);
        view.progressView.setVisibility(View.INVISIBLE);
        return view;
    }
}
