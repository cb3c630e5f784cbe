/*
 * Builds a TypingNotifier whose protoTyping client is the WimController for the given context.
 * Call afterInject_ after create to initialise that controller, as ProtoTypingNotifierCreator
 * does.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import ru.pelraro.woof.controller.proto.WimController;

public final class ProtoTypingNotifier extends TypingNotifier {

    private Context context_;

    private ProtoTypingNotifier(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ProtoTypingNotifier create(Context context) {
        ProtoTypingNotifier notifier = new ProtoTypingNotifier(context);
        notifier.protoTyping = WimController.getInstanceAsync(notifier.context_);
        return notifier;
    }

    public final void afterInject_() {
        ((WimController) protoTyping).afterInject_();
    }
}
