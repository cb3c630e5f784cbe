package ru.pelraro.woof.controller.recents;

import android.content.Context;

public final class NonAgentRecentFilterInjected
        extends NonAgentRecentFilter {
    Context context_;

    NonAgentRecentFilterInjected(final Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

}
