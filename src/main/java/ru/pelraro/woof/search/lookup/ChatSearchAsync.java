/*
 * ChatSearch variant whose reset and onChatsFound both go through the org.androidannotations
 * dispatch with the SHORT_TASK key, so the reads and writes of chatCache in onChatsFound and the
 * clear in reset share one route.
 */
package ru.pelraro.woof.search.lookup;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.jproto.robusto.FindChatResponse;

public final class ChatSearchAsync extends ChatSearch {
    public Context context_;

    public ChatSearchAsync(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    // Runs directly when already on the SHORT_TASK serial, otherwise queues the call there.
    @Override
    public final void reset() {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.reset();
        } else {
            // The qualified ChatSearchAsync.super call reaches ChatSearch's implementation. A
            // plain reset() here would re-enter this override and dispatch again.
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    ChatSearchAsync.super.reset();
                    // Callable must return a value, and only the side effect matters, so null is
                    // returned.
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }

    /**
     * Called from ChatSearchCallback.onResult with the requestId of the search that sent the
     * request. It takes the same SHORT_TASK route as reset.
     */
    @Override
    public final void onChatsFound(final int requestId, final FindChatResponse response) {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.onChatsFound(requestId, response);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    ChatSearchAsync.super.onChatsFound(requestId, response);
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }
}
