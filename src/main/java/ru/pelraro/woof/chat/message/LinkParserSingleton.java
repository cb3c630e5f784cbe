/*
 * Lazily creates one shared LinkParser bound to the application context, checking for an instance
 * both before and after taking the class lock. The current notifier is set to null during creation
 * and put back on both return paths.
 */
package ru.pelraro.woof.chat.message;

import android.content.Context;

public final class LinkParserSingleton extends LinkParser {

    private static LinkParserSingleton instance;
    /**
     * Package-visible so that ChatMessageStore.afterInject_ can clear it; nothing in this class
     * reads it.
     */
    boolean waitingForAfterInject_ = true;
    private Context context;

    private LinkParserSingleton(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    public static LinkParserSingleton getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousState = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (LinkParserSingleton.class) {
            if (LinkParserSingleton.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
                return LinkParserSingleton.instance;
            }
            instance = new LinkParserSingleton(context.getApplicationContext());
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousState);
        return instance;
    }
}
