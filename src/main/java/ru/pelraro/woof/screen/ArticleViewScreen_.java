/*
 * Builds an ArticleViewScreen together with its layout. build constructs the instance and calls
 * onFinishInflate, which inflates the layout once; the notifier callback then binds articleView
 * and calls init, so parsing runs with the view already assigned.
 */
package ru.pelraro.woof.screen;

import android.view.View;

import android.content.Context;

import com.cyrevia.articleview.ui.ArticleView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.model.MessageItem;

public final class ArticleViewScreen_ extends ArticleViewScreen implements HasViews,
        OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private ArticleViewScreen_(Context context, MessageItem chatClick) {
        super(context, chatClick);
        // Swapping the static notifier makes the registration land on this instance's own
        // notifier, and restoring the previous one afterwards leaves any outer build unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ArticleViewScreen build(Context context, MessageItem chatClick) {
        ArticleViewScreen_ instance = new ArticleViewScreen_(context, chatClick);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a second call, for example from the framework, from inflating the layout
        // and running init again.
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.article_view_screen, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        this.articleView = (ArticleView) hasViews.internalFindViewById(R.id.article_view);
        init();
    }
}
