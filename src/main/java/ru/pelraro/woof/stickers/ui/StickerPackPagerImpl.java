/*
 * Subclass of StickerPackPager that holds a context. create either builds it directly or passes
 * f.e a Callable that builds it, depending on a_2.Ay(). newInstance always constructs it directly.
 */
package ru.pelraro.woof.stickers.ui;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.f;

public final class StickerPackPagerImpl extends StickerPackPager {

    private Context context_;

    private StickerPackPagerImpl(Context context_) {
        super();
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static StickerPackPagerImpl create(final Context context) {
        return org.androidannotations.api.a_2.Ay() ? newInstance(context) : (StickerPackPagerImpl) f.e(new Callable() {
            public StickerPackPagerImpl call() throws Exception {
                return newInstance(context);
            }
        } );
    }

    public static StickerPackPagerImpl newInstance(Context context) {
        return new StickerPackPagerImpl(context);
    }
}
