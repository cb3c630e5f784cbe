/*
 * Subclass of StickerPageFactory that stores the given context; create returns a new instance on
 * every call.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;

public final class StickerPageFactoryImpl extends StickerPageFactory {

    private Context context_;

    private StickerPageFactoryImpl(Context context_) {
        super();
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static StickerPageFactoryImpl create(Context context) {
        return new StickerPageFactoryImpl(context);
    }
}
