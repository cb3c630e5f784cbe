/*
 * Builds each pager page as a MessagePageView with a transparent background, fit-center scaling
 * and a hidden progress stroke.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import ru.pelraro.woof.chat.page.ImageScaleType;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.PageFactory;

public class ChatPageFactory implements PageFactory<ChatPageItem> {

    @Override
    public final PageView<ChatPageItem> createPage(Context context) {
        MessagePageView view = MessagePageView_.create(context);
        view.setDefaultBackgroundColor(Color.TRANSPARENT);
        view.setContentScaleType(ImageScaleType.FIT_CENTER);
        // The progress drawable is initialised with the values 0 and 1, but the view is left
        // invisible.
        view.strokeProgressView.initProgressDrawable(0, 1);
        view.strokeProgressView.setVisibility(View.INVISIBLE);
        return view;
    }
}
