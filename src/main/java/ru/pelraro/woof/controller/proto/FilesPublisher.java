/*
 * Process-wide MessageTypeMapper whose only added job is to fill publishUrl from the
 * files_publish_url string resource when the single instance is created. getInstance returns the
 * stored instance when one exists, and otherwise builds it under the class lock with the
 * application context, clearing and restoring the view-change notifier around the build.
 */
package ru.pelraro.woof.controller.proto;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import life.o.R;

public final class FilesPublisher extends MessageTypeMapper {

    private static FilesPublisher instance;
    boolean waitingForAfterInject_ = true;
    private Context context_;

    private FilesPublisher(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * The check outside the lock may race; the re-check inside it keeps the first created instance.
     */
    public static FilesPublisher getInstance(Context context) {
        FilesPublisher result;
        if (instance != null) {
            result = instance;
        } else {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (FilesPublisher.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                FilesPublisher created = new FilesPublisher(context.getApplicationContext());
                instance = created;
                // publishUrl is read once here, so the existing instance keeps that value for the
                // life of the process.
                created.publishUrl = created.context_.getResources().getString(R.string.files_publish_url);
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

}
