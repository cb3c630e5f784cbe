package ru.pelraro.woof.camera;

import android.content.Context;

public final class CameraView_ extends CameraView implements org.androidannotations.api.c.a_2, org.androidannotations.api.c.b_2 {
    private boolean inflateDone = false;
    private final org.androidannotations.api.c.c injectionHelper = new org.androidannotations.api.c.c();

    private CameraView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code is never inflated, so onFinishInflate is called by hand to run the
     * injection.
     */
    public static CameraView build(Context context) {
        CameraView_ instance = new CameraView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        // The flag keeps the injection to the first call.
        if (!inflateDone) {
            inflateDone = true;
            injectionHelper.b(this);
        }
        super.onFinishInflate();
    }

    @Override
    public final void a(org.androidannotations.api.c.a_2 holder) {}

    private void init_() {
        org.androidannotations.api.c.c previousHelper_ = org.androidannotations.api.c.c.a(injectionHelper);
        // Set in the constructor so it is ready before onAttachedToWindow needs it.
        cameraController = CameraHelper.getInstance(getContext());
        org.androidannotations.api.c.c.a(this);
        org.androidannotations.api.c.c.a(previousHelper_);
    }
}
