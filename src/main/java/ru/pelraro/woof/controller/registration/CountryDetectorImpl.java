package ru.pelraro.woof.controller.registration;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide detector over the application context.
 */
public final class CountryDetectorImpl extends CountryDetector {
    private static CountryDetectorImpl instance;
    public boolean waitingForAfterInject_ = true;

    private CountryDetectorImpl() {
        org.androidannotations.api.a_2.Az();
    }

    public static CountryDetectorImpl getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (CountryDetectorImpl.class) {
            if (CountryDetectorImpl.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return CountryDetectorImpl.instance;
            }
            instance = new CountryDetectorImpl();
            instance.detectionSource = new CountryDetectionSource(context.getApplicationContext());
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
}
