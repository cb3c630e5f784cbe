/*
 * Produces a fully set-up ImageHolderImpl on demand. The raw Callable returns Object, so callers
 * must cast the result.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ImageHolderImplCallable implements Callable {
    final Context context_;

    public ImageHolderImplCallable(Context context)  {
        context_ = context;
    }

    @Override
    public final Object call() {
        // afterInject_ runs before the holder is returned, so callers never see a half-initialized
        // holder.
        ImageHolderImpl holder = ImageHolderImpl.create(context_);
        holder.afterInject_();
        return holder;
    }


}
