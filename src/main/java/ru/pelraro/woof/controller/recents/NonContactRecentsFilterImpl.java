/*
 * A NonContactWritableRecentsFilter variant that keeps the Context passed to its public
 * constructor in a public field.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;

public final class NonContactRecentsFilterImpl extends NonContactWritableRecentsFilter {

    public Context context_;

    public NonContactRecentsFilterImpl(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

}
