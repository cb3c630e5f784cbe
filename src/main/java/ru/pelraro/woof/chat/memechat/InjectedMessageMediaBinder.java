/*
 * Builds a MessageMediaBinder on the UI thread and fills its sticker controller and image loader
 * from factories over the same context. afterInject_ must run after create, because it casts both
 * fields to those concrete types and calls their own afterInject_. Until then the two dependencies
 * are not fully set up.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.stickers.basic.AppBasicStickerController;

public final class InjectedMessageMediaBinder extends MessageMediaBinder {
    private Context context_;

    public static InjectedMessageMediaBinder create(Context context) {
        InjectedMessageMediaBinder instance_ = new InjectedMessageMediaBinder(context);
        instance_.stickerController = AppBasicStickerController.buildInstance(instance_.context_);
        instance_.imageLoader = ImageLoaders.createInstance(instance_.context_);
        return instance_;
    }

    private InjectedMessageMediaBinder(Context context) {
        super(context);
        BackgroundExecutor.checkUiThread();
        context_ = context;
    }

    public final void afterInject_() {
        ((AppBasicStickerController) stickerController).afterInject_();
        ((ImageLoaders) imageLoader).afterInject_();
    }
}
