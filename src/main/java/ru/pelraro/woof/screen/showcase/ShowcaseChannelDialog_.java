/*
 * Builds a ShowcaseChannelDialog through create(). The constructor fills in the follow service,
 * chat data source and channel controller. onFinishInflate, which create() calls, fires the
 * notifier once. That runs setupData, so the dialog shows data and is subscribed to changes before
 * it is returned. No layout is inflated here, because the base constructor already adds the
 * channel view.
 */
package ru.pelraro.woof.screen.showcase;

import android.view.View;

import android.annotation.SuppressLint;
import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.info.ChatKey;

@SuppressLint("ViewConstructor")
public final class ShowcaseChannelDialog_ extends ShowcaseChannelDialog
    implements HasViews, OnViewChangedListener
{

    private boolean viewsInjected = false;

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectSelf() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        this.followService = ru.pelraro.woof.follow.FollowServiceProvider.getInstance(getContext());
        this.chatDataSource = ru.pelraro.woof.chat.info.ChatDataSourceFactory.getInstance(getContext());
        this.channelController = ru.pelraro.woof.controller.contact.ChannelControllerFactory.getInstance(getContext());
        // Registration happens while this instance's injector is the current notifier, so the
        // listener is tied to this dialog alone.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private ShowcaseChannelDialog_(Context context, ChatKey chatKey) {
        super(context, chatKey);
        injectSelf();
    }

    public static ShowcaseChannelDialog create(Context context, ChatKey chatKey) {
        ShowcaseChannelDialog_ instance = new ShowcaseChannelDialog_(context, chatKey);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes setupData run only once; a second onFinishInflate call does not subscribe
        // again.
        if (!viewsInjected) {
            viewsInjected = true;
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // chatDataSource was set in the constructor before this point, so setupData can read from
        // it and subscribe.
        super.setupData();
    }
}
