package ru.pelraro.woof.controller.proto;

import java.util.Collections;

import ru.pelraro.jproto.robusto.GetHistoryResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.woof.dao.UiContact;

/**
 * Applies the response of one history request, the same way loadHistory's own callback does.
 */
public final class SingleRequestHistoryCallback implements RobustoCallback<GetHistoryResponse> {
    final RecentsHistorySync sync;
    final UiContact contact;
    final String patchVersion;
    final PendingMessage request;

    public SingleRequestHistoryCallback(RecentsHistorySync sync, UiContact contact, String patchVersion, PendingMessage request) {
        this.sync = sync;
        this.contact = contact;
        this.patchVersion = patchVersion;
        this.request = request;
    }

    @Override
    public final void onResult(GetHistoryResponse result) {
        sync.onHistoryResponse(contact, patchVersion, Collections.singletonList(request), result);
    }

    @Override
    public final void onFinished(boolean success) {
    }
}
