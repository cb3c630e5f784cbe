/*
 * Page of the outer pager that shows one story. Binding copies the story's snaps into the inner
 * adapter, rewinds to the first one and hides the tap container for the placeholder item.
 * SnapStoryBoundListener tracks the current inner frame and releases the old one. markSnapViewed
 * activates that frame and stores and reports the view through the snap controller. Clearing
 * releases the current frame.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.snap.SnapControllerBase;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.pager.TapPageContainerView;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class SnapStoryView extends PageView<SnapViewerItem> {

    @Override
    protected final void clearBoundData(final SnapViewerItem snapViewerItem) {
        super.clearBoundData(snapViewerItem);
        if (currentFrame != null) {
            currentFrame.release();
            currentFrame = null;
        }
    }

    @Override
    protected final void setBoundData(final SnapViewerItem snapViewerItem) {
        super.setBoundData(snapViewerItem);
        final List<SnapItem> snapStoryItems = snapViewerItem.snaps;
        // adapter and tapContainer must be assigned before data is bound.
        adapter.items.clear();
        adapter.items.addAll(snapStoryItems);
        adapter.currentIndex = 0;
        adapter.notifyDataSetChanged();
        // The placeholder check compares by reference, so only the SnapGroupPager.placeholderItem
        // instance hides the container.
        ViewUtils.setVisible(tapContainer, snapViewerItem != SnapGroupPager.placeholderItem);
    }

    public SnapStoryView(final Context c, final boolean e, final SnapStoryListener l) {
        super(c);
        editMode = e;
        editListener = l;
    }

    public interface SnapStoryListener extends TapPageContainerView.OnFirstLastPageShiftListener, SnapEditFrame.DeleteListener {

    }
//from constructor

    final boolean editMode;
    final SnapStoryListener editListener;

    boolean shown = false;

    final void markSnapViewed() {
        // Requires currentFrame to be set; the bound listener calls this only after assigning it.
        currentFrame.snapPage.setActive();
        final SnapItem boundData = currentFrame.getBoundData();
        if (boundData != null) {
            final SnapControllerBase controller = snapController;
            final Profile profile = controller.profileController.getProfile();
            final SnapStory story = boundData.snapStory;
            final String sn = story.sn;
            // only snaps of other users, newer than the last viewed one, are marked
            if (profile != null && !profile.credentials.getLogin().equals(sn)) {
                final long viewNextSnapId = story.viewNextSnapId;
                final long snapId = boundData.snap.serverId;
                // viewNextSnapId is an inclusive lower limit and lastViewedSnapId a strict one.
                // With viewNextSnapId 10 and lastViewedSnapId 12, snap 15 is saved as last viewed
                // and reported, while snap 12 is skipped.
                if (viewNextSnapId <= snapId && story.lastViewedSnapId < snapId) {
                    story.lastViewedSnapId = boundData.snap.serverId;
                    controller.snapDao.saveStory(story);
                    controller.protoController.markSnapViewed(sn, boundData.snap.serverId);
                }
            }
        }
    }

    SnapTapPageContainerView tapContainer;

    BaseSnapFrame currentFrame;
    SnapControllerBase snapController;
    /**
     * Shared by every frame the factory creates; when content finishes, it advances the tap
     * container to the next page.
     */
    final SnapPageView.OnContentPlayFinishedListener contentListener = new SnapPageView.OnContentPlayFinishedListener() {
        public final void onContentPlayFinished() {
            tapContainer.goToNext();
        }
    };

    SnapItemPager adapter;
}
