/*
 * Builds a NotificationIntentFactory for a context: create constructs the instance, then init_
 * copies the stored context into the inherited public context field that intent builders read.
 */
package ru.pelraro.woof.mute;

import android.content.Context;

public final class AppIntentFactory extends NotificationIntentFactory {

    private Context context_;

    private AppIntentFactory(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static AppIntentFactory create(Context context) {
        final AppIntentFactory instance_ = new AppIntentFactory(context);
        instance_.init_();
        return instance_;
    }

    private void init_() {
        this.context = context_;
    }

}
