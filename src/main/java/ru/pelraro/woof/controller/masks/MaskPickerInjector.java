/*
 * Creates mask pickers wired to the shared mask controller. Each createInstance call makes a new
 * picker, while its controller comes from MaskControllerSingleton.buildInstance and is shared.
 * getInstance also finishes the controller through afterInject_, directly when a_2.Ay() is true
 * and otherwise inside a Callable given to org.androidannotations.api.f.e; createInstance alone
 * leaves that step to the caller.
 */
package ru.pelraro.woof.controller.masks;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;

public final class MaskPickerInjector
        extends MaskPicker {
    private Context context_;

    private MaskPickerInjector(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public static MaskPickerInjector getInstance(final Context context) {
        if (a_2.Ay()) {
            MaskPickerInjector maskPickerInjector = createInstance(context);
            maskPickerInjector.afterInject_();
            return maskPickerInjector;
        }
        return org.androidannotations.api.f.e(new Callable<MaskPickerInjector>() {
            @Override
            public final MaskPickerInjector call() {
                MaskPickerInjector maskPickerInjector = createInstance(context);
                maskPickerInjector.afterInject_();
                return maskPickerInjector;
            }
        });
    }

    public static MaskPickerInjector createInstance(Context context) {
        MaskPickerInjector maskPickerInjector = new MaskPickerInjector(context);
        maskPickerInjector.maskController = MaskControllerSingleton.buildInstance(maskPickerInjector.context_);
        return maskPickerInjector;
    }

    /**
     * Forwards to the controller, whose own flag turns every call after the first into a no-op.
     */
    public final void afterInject_() {
        ((MaskControllerSingleton) this.maskController).afterInject_();
    }
}
