/*
 * Pager page that hosts a SnapPageView from its layout and mirrors its own bound SnapItem into
 * that inner page. Binding sets the frame's data and then the page's; clearing clears the frame's
 * data and then refreshes the page. It can also forward the bound snap by opening a send-target
 * screen on the hosting container.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import life.o.ContainerHost;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.screen.SendTargetScreen;
import ru.pelraro.woof.screen.SendTargetScreen_;
import ru.pelraro.woof.screen.send.SendPresenter;
import ru.pelraro.woof.screen.snap.SnapItem;

public abstract class BaseSnapFrame extends PageView<SnapItem> {
//from XML
    SnapPageView snapPage;

    @Override
    protected final void clearBoundData(final SnapItem snapItem) {
        super.clearBoundData(snapItem);
        // refreshSnap unbinds using the page's own bound data, which is still set at this point
        // because only the frame's data was cleared.
        snapPage.refreshSnap(snapItem);
    }

    @Override
    protected void setBoundData(final SnapItem boundData) {
        bindSnapData(boundData);
    }

    public BaseSnapFrame(final Context context) {
        super(context);
    }

    public void setOnContentPlayFinishedListener(final SnapPageView.OnContentPlayFinishedListener contentFinishListener) {
        snapPage.setOnContentPlayFinishedListener(contentFinishListener);
    }

    protected void bindSnapData(final SnapItem snapItem) {
        super.setBoundData(snapItem);
        snapPage.bindSnap(snapItem);
    }

    public void release() {
        snapPage.release();
    }

    final void forwardSnap() {
        final SnapItem boundData = getBoundData();
        if (boundData != null) {
            // The context must be a ContainerHost; nothing happens when no snap is bound.
            final ContainerHost host = (ContainerHost) getContext();
            final SendTargetScreen screen = SendTargetScreen_.create(getContext());
            screen.bindTarget(new ChatSender.SnapItem(boundData), SendPresenter.SendTargetType.TYPE_STORY);
            host.addScreen(screen, false);
        }
    }

    public SnapItem getBoundData() {
        return super.getBoundData();
    }
}
