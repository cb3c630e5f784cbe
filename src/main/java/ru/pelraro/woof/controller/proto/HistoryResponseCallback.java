/*
 * Adapts a single-range history request to RobustoCallback: when the batch answer arrives, it is
 * passed with the contact, the patch version read before sending and the one pending range to
 * RecentsHistorySync.onHistoryResponse.
 */
package ru.pelraro.woof.controller.proto;

import java.util.Collections;

import ru.pelraro.jproto.robusto.GetHistoryResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.woof.dao.UiContact;

public final class HistoryResponseCallback implements RobustoCallback<GetHistoryResponse> {

    final RecentsHistorySync sync;
    final UiContact contact;
    /**
     * Patch version read before the request; onHistoryResponse compares it with the current one to
     * choose between applying the patch and refreshing the recent.
     */
    final String patchVersion;
    final PendingMessage pending;

    public HistoryResponseCallback(RecentsHistorySync sync, UiContact contact, String patchVersion, PendingMessage pending) {
        this.sync = sync;
        this.contact = contact;
        this.patchVersion = patchVersion;
        this.pending = pending;
    }

    @Override
    public final void onResult(final GetHistoryResponse result) {
        sync.onHistoryResponse(contact, patchVersion, Collections.singletonList(pending), result);
    }

    @Override
    public final void onFinished(final boolean success) { }
}
