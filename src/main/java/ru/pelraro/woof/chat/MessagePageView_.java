/*
 * The concrete `MessagePageView` built through `create`. The private constructor installs its own
 * notifier and obtains the six page holders: image, link, plain image, gif, video-capable and
 * text. `create` then calls `onFinishInflate`, which inflates `message_page` once and notifies
 * this object. `onViewChanged` binds the child views, wires the `more` button and fills
 * `holdersByType` from the holders. It then lets each mapped holder bind to this view. The holders
 * must exist before that callback, which is why they are created in the constructor.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Map;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.chat.page.ChatComponents;
import ru.pelraro.woof.chat.page.ChatComponentsCallable;
import ru.pelraro.woof.chat.page.ImageHolderImpl;
import ru.pelraro.woof.chat.page.ImageHolderImplCallable;
import ru.pelraro.woof.chat.page.InjectedGifPage;
import ru.pelraro.woof.chat.page.InjectedGifPageCallable;
import ru.pelraro.woof.chat.page.InjectedImagePage;
import ru.pelraro.woof.chat.page.InjectedImagePageCallable;
import ru.pelraro.woof.chat.page.InjectedLinkPage;
import ru.pelraro.woof.chat.page.InjectedLinkPageCallable;
import ru.pelraro.woof.chat.page.InjectedTextPage;
import ru.pelraro.woof.chat.page.InjectedTextPageCallable;
import ru.pelraro.woof.chat.page.MessageHolder;
import ru.pelraro.woof.widget.StrokeProgressView;

public final class MessagePageView_ extends MessagePageView implements HasViews, OnViewChangedListener {
    /**
     * Prevents a second inflation and a second `onViewChanged`, which would rebuild the map and
     * bind the holders to this view again.
     */
    private boolean viewInflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static MessagePageView create(final Context context) {
        final MessagePageView_ i = new MessagePageView_(context);
        i.onFinishInflate();
        return i;
    }

    private MessagePageView_(final Context context) {
        super(context);
        // Registers this object on its own notifier for the duration of construction; the previous
        // notifier is restored after the holders are set.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        final Context context2 = this.getContext();
        InjectedImagePage injectedImagePage;
        // Each holder below is obtained the same way: either `create` followed by `afterInject_`,
        // or a `Callable` passed to `f.e` with the result cast to the holder class.
        if (org.androidannotations.api.a_2.Ay()) {
            (injectedImagePage = InjectedImagePage.create(context2)).afterInject_();
        }
        else {
            injectedImagePage = (InjectedImagePage) org.androidannotations.api.f.e(new InjectedImagePageCallable(context2));
        }
        this.imageHolder = injectedImagePage;
        final Context context3 = this.getContext();
        InjectedLinkPage injectedLinkPage;
        if (org.androidannotations.api.a_2.Ay()) {
            (injectedLinkPage = InjectedLinkPage.create(context3)).afterInject_();
        }
        else {
            injectedLinkPage = (InjectedLinkPage) org.androidannotations.api.f.e(new InjectedLinkPageCallable(context3));
        }
        this.urlSnipHolder = injectedLinkPage;
        final Context context4 = this.getContext();
        // This `ImageHolderImpl` ends up in the `gifHolder` field and is mapped to
        // `MessageType.GIF`.
        ImageHolderImpl gifHolder;
        if (org.androidannotations.api.a_2.Ay()) {
            (gifHolder = ImageHolderImpl.create(context4)).afterInject_();
        }
        else {
            gifHolder = (ImageHolderImpl) org.androidannotations.api.f.e(new ImageHolderImplCallable(context4));
        }
        this.gifHolder = gifHolder;
        final Context context5 = this.getContext();
        InjectedGifPage injectedGifPage;
        if (org.androidannotations.api.a_2.Ay()) {
            (injectedGifPage = InjectedGifPage.create(context5)).afterInject_();
        }
        else {
            injectedGifPage = (InjectedGifPage) org.androidannotations.api.f.e(new InjectedGifPageCallable(context5));
        }
        // The `InjectedGifPage` goes into `stickerHolder` and is mapped to `MessageType.STICKER`.
        this.stickerHolder = injectedGifPage;
        final Context context6 = this.getContext();
        // Stored as `videoHolder`, which serves `VIDEO`, `SNAP_VIDEO` and `PTS` messages.
        ChatComponents videoHolder;
        if (org.androidannotations.api.a_2.Ay()) {
            (videoHolder = ChatComponents.create(context6)).afterInject_();
        }
        else {
            videoHolder = (ChatComponents) org.androidannotations.api.f.e(new ChatComponentsCallable(context6));
        }
        this.videoHolder = videoHolder;
        final Context context7 = this.getContext();
        InjectedTextPage injectedTextPage;
        if (org.androidannotations.api.a_2.Ay()) {
            (injectedTextPage = InjectedTextPage.create(context7)).afterInject_();
        }
        else {
            injectedTextPage = (InjectedTextPage) org.androidannotations.api.f.e(new InjectedTextPageCallable(context7));
        }
        this.textHolder = injectedTextPage;
        // Puts back the notifier that was active before this constructor ran.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            // Inflating with `this` as root makes the layout's ids findable by the lookups in
            // `onViewChanged`.
            inflate(this.getContext(), R.layout.message_page, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.strokeProgressView = (StrokeProgressView)hasViews.internalFindViewById(R.id.view_progress);
        this.progressBar = (ProgressBar)hasViews.internalFindViewById(R.id.loader);
        this.imageView = (ImageView)hasViews.internalFindViewById(R.id.image);
        this.channelButtonContainer = (ViewGroup)hasViews.internalFindViewById(R.id.channel_buttons);
        this.messageInfoView = hasViews.internalFindViewById(R.id.message_info);
        {
            // The `more` button is optional; when the layout lacks it, no click handler is set and
            // `more` is never reached from here.
            final View view = hasViews.internalFindViewById(R.id.more);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        MessagePageView_.this.more();
                    }
                });
            }
        }
        // The mapping is many-to-one: `IMAGE` and `SNAP_IMAGE` share `imageHolder`, and `VIDEO`,
        // `SNAP_VIDEO` and `PTS` share `videoHolder`. Any type not listed has no holder, so
        // `setBoundData` binds nothing for it.
        this.holdersByType.put(MessageType.TEXT, this.textHolder);
        this.holdersByType.put(MessageType.IMAGE, this.imageHolder);
        this.holdersByType.put(MessageType.SNAP_IMAGE, this.imageHolder);
        this.holdersByType.put(MessageType.STICKER, this.stickerHolder);
        this.holdersByType.put(MessageType.URL_SNIP, this.urlSnipHolder);
        this.holdersByType.put(MessageType.VIDEO, this.videoHolder);
        this.holdersByType.put(MessageType.SNAP_VIDEO, this.videoHolder);
        this.holdersByType.put(MessageType.PTS, this.videoHolder);
        this.holdersByType.put(MessageType.GIF, this.gifHolder);
        // Iterates map entries, not distinct holders, so `bindView` runs twice on `imageHolder`
        // and three times on `videoHolder`.
        for (final Map.Entry<MessageType, MessageHolder<?>> entry : this.holdersByType.entrySet()) {
            entry.getValue().bindView(this);
        }
    }
}
