/*
 * Wires a ShareSheetController with its sheet factory, its sharing-target provider and, when the
 * context is an Activity, the activity, then reroutes two calls: showSheet is posted to the main
 * thread, and share is wrapped in a Callable that is handed to a_2.a. Instances come from
 * getInstance, which runs build and then afterInject_; build alone skips the afterInject_ calls on
 * the injected collaborators. The base share calls showSheet on this object, so a share that goes
 * through here ends with the sheet being created and shown on the main looper.
 */
package ru.pelraro.woof.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.f;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.screen.send.SharingItem;
import ru.pelraro.woof.screen.send.InjectedShareSheetBuilder;
import ru.pelraro.woof.screen.send.SharingControllerSingleton;

public final class BottomSheetSupport_
        extends ShareSheetController {

    private Context context_;
    /**
     * Bound to the main looper at construction, so posted runnables run on the UI thread no matter
     * which thread calls showSheet.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private BottomSheetSupport_(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static BottomSheetSupport_ getInstance_(final Context context) {
        return getInstance(context);
    }

    public static BottomSheetSupport_ getInstance(final Context context) {
        BottomSheetSupport_ instance;
        // When Ay() returns true, the instance is built and finished on the calling thread;
        // otherwise the same two steps go into a Callable given to f.e, and whatever f.e returns
        // is the result.
        if (org.androidannotations.api.a_2.Ay()) {
            instance = build(context);
            instance.afterInject_();
        } else {
            instance = f.e(new Callable<BottomSheetSupport_>() {
                @Override
                public BottomSheetSupport_ call() {
                    BottomSheetSupport_ instance = BottomSheetSupport_.build(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return instance;
    }

    public static BottomSheetSupport_ build(Context context) {
        BottomSheetSupport_ instance = new BottomSheetSupport_(context);

        instance.sheetFactory = InjectedShareSheetBuilder.createInjected(instance.context_);
        instance.itemsProvider = SharingControllerSingleton.createInstance(instance.context_);

        // With a non-Activity context, activity stays null and only a warning is logged;
        // createSheet later receives that null activity.
        if (instance.context_ instanceof Activity) {
            instance.activity = ((Activity) instance.context_);
        } else {
            Log.w(BottomSheetSupport_.class.getSimpleName(), "Due to Context class " + instance.context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }

        return instance;
    }

    /**
     * Must run after build has set both fields; the casts throw ClassCastException if either field
     * holds a different implementation.
     */
    public final void afterInject_() {
        ((InjectedShareSheetBuilder) sheetFactory).afterInject_();
        ((SharingControllerSingleton) itemsProvider).afterInject_();
    }

    @Override
    public final void showSheet(final ChatSender.TextItem message, final List<SharingItem> items) {
        // Runs super.showSheet later on the main thread, so the sheet field is set only when the
        // runnable runs, not when this method returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetSupport_.super.showSheet(message, items);
            }
        });
    }

    @Override
    public final void share(final ChatSender.TextItem message) {
        // The base share runs inside the Callable, which returns null because share has no result;
        // the Callable goes to b_2 together with the SHARING_CONTROLLER string and the other
        // arguments.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public Object call() {
                BottomSheetSupport_.super.share(message);
                return null;
            }
        }, "", 0, "SHARING_CONTROLLER", "", true));
    }

}
