/*
 * Concrete TextHolder that keeps the Context it was created with.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

public final class TextHolderImpl extends TextHolder {
    Context context_;

    TextHolderImpl(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }
}
