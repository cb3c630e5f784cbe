/*
 * Sends viewed marks for stories. For each story not owned by the current login whose
 * lastViewedSnapId exceeds sentLastViewedSnapId, it calls markSnapViewed with that id. For
 * example, ids 7 and 5 send 7, while 5 and 5 send nothing.
 */
package ru.pelraro.woof.controller.snap;

import java.util.List;

import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.util.ResultCallback;

final class SnapStoriesSyncCallback implements ResultCallback<List<SnapStory>> {

    SnapStoriesSyncCallback(SnapControllerBase snapController) {
        this.snapController = snapController;
    }

    final SnapControllerBase snapController;

    @Override
    public void accept(List<SnapStory> stories) {
        // An empty list returns before the profile is read.
        if (stories.isEmpty()) {
            return;
        }

		String meStr = snapController.profileController.getProfile() == null ? "" : snapController.profileController.getProfile().credentials.getLogin();
        for (SnapStory story : stories) {
            if (!meStr.equals(story.sn) && story.lastViewedSnapId > story.sentLastViewedSnapId) {
                snapController.protoController.markSnapViewed(story.sn, story.lastViewedSnapId);
            }
        }
    }
}
