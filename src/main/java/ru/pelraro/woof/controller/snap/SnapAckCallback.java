/*
 * Handles the reply to a request about one snap. On a result it records that snap's server id as
 * last viewed in its story and calls onSuccess on the SnapStateListener held by the ref;
 * onFinished calls onError on that listener.
 */
package ru.pelraro.woof.controller.snap;

import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.CallbackHolder;

public final class SnapAckCallback implements RobustoCallback {

    final SnapControllerBase snapController;
    final SnapItem item;
    final CallbackHolder.CallbackRef callbackRef;

    public SnapAckCallback(SnapControllerBase snapController, SnapItem item, CallbackHolder.CallbackRef callbackRef) {
        this.snapController = snapController;
        this.item = item;
        this.callbackRef = callbackRef;
    }


    @Override
    public void onResult(Object o) {
        // The ref's target must be a SnapStateListener; any other type makes the cast after the
        // DAO call throw ClassCastException.
        snapController.snapDao.setLastViewed(item.snapStory, item.snap.serverId);
        ((SnapControllerBase.SnapStateListener) callbackRef.target).onSuccess();
    }

    @Override
    public void onFinished(boolean success) {
        ((SnapControllerBase.SnapStateListener) callbackRef.target).onError();
    }
}
