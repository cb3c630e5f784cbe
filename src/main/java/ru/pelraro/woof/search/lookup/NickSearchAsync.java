/*
 * NickSearch variant that dispatches searchNick with the NETWORK key and onNickInfo with the
 * SHORT_TASK key. The request is sent on one route and the nickCache lookup and follow-up requests
 * run on the other.
 */
package ru.pelraro.woof.search.lookup;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.jproto.wim.dto.response.NickInfoResponse;

public final class NickSearchAsync extends NickSearch {
    public Context context_;

    public NickSearchAsync(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    // Runs directly when already on the given serial, otherwise queues the call there.
    @Override
    public final void onNickInfo(final int requestId, final NickInfoResponse infoResponse, final String nick) {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.onNickInfo(requestId, infoResponse, nick);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    NickSearchAsync.super.onNickInfo(requestId, infoResponse, nick);
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }

    /**
     * Unlike the other overrides this one uses the NETWORK key, because the superclass method
     * sends the NickInfoRequest.
     */
    @Override
    public final void searchNick(final int requestId, final String nick) {
        if (org.androidannotations.api.a_2.ai("", "NETWORK")) {
            super.searchNick(requestId, nick);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    // The qualified super call sends the request; a plain searchNick would
                    // re-enter this override.
                    NickSearchAsync.super.searchNick(requestId, nick);
                    return null;
                }
            }, "", 0, "", "NETWORK", true));
        }
    }
}
