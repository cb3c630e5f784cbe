/*
 * Builds a MessageForwarder bound to the Context it is given, which must be a ContainerHost.
 * createInstance casts such a Context into the activity field and otherwise only logs a warning;
 * afterInject_ then throws, so getInstance fails for any other Context. Each getInstance call
 * builds a new object, and nothing is cached.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Callable;

import life.o.ContainerHost;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;

public final class AnnotatedMessageForwarder extends MessageForwarder {

    private Context context_;

    private AnnotatedMessageForwarder(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public static AnnotatedMessageForwarder getInstance(final Context context) {
        AnnotatedMessageForwarder forwarder;
        // When a_2.Ay() returns true the instance is built and checked here; otherwise the same
        // two steps run inside a Callable handed to f.e, and its result is returned.
        if (a_2.Ay()) {
            forwarder = createInstance(context);
            forwarder.afterInject_();
        } else {
            forwarder = f.e(new Callable<AnnotatedMessageForwarder>() {
                @Override
                public final AnnotatedMessageForwarder call() {
                    AnnotatedMessageForwarder instance = createInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return forwarder;
    }

    public static AnnotatedMessageForwarder createInstance(Context context) {
        AnnotatedMessageForwarder annotatedMessageForwarder = new AnnotatedMessageForwarder(context);
        if (annotatedMessageForwarder.context_ instanceof ContainerHost) {
            annotatedMessageForwarder.activity = (ContainerHost) annotatedMessageForwarder.context_;
        } else {
            Log.w("Forwarder_", "Due to Context class " + annotatedMessageForwarder.context_.getClass().getSimpleName() + ", the @RootContext MainActivity won't be populated");
        }
        return annotatedMessageForwarder;
    }

    public final void afterInject_() {
        // The activity is null here only when createInstance was given a Context that is not a
        // ContainerHost.
        if (this.activity == null) {
            throw new IllegalStateException("Forwarder should be injected into main activity, without using singletons");
        }
    }
}
