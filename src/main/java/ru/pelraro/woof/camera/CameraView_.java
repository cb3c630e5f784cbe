/*
 * Subclass that builds a CameraView without inflating it from XML. init_ injects cameraController
 * from CameraHelper.getInstance during construction, and build then runs onFinishInflate so
 * view-changed listeners are notified once.
 */
package ru.pelraro.woof.camera;

import android.content.Context;

public final class CameraView_ extends CameraView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private boolean inflateDone = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier injectionHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    private CameraView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The constructor is private, so this is the only way to create the view. onFinishInflate is
     * called by hand because no inflater calls it.
     */
    public static CameraView build(Context context) {
        CameraView_ instance = new CameraView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // inflateDone keeps the notification to one call even if onFinishInflate runs again.
        if (!inflateDone) {
            inflateDone = true;
            injectionHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(org.androidannotations.api.view.HasViews holder) {}

    private void init_() {
        // This instance's notifier is swapped in while registering as a listener, then the
        // previous notifier is put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousHelper_ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injectionHelper);
        cameraController = CameraHelper.getInstance(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousHelper_);
    }
}
