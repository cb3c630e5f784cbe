/*
 * Shows a single snap opened from a chat. setSnapItem must be called before onInit, which clears
 * the shared pager adapter and fills it with just that item. The snap counts as the user's own
 * when the logged-in profile's login equals the snap owner's login.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import java.util.Collections;

import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.screen.snap.SnapItem;

public class ChatSnapViewerScreen extends BaseSnapViewerScreen {

    private SnapItem snap;

    public ChatSnapViewerScreen(Context context) {
        super(context);
    }

    public void setSnapItem(SnapItem snap) {
        this.snap = snap;
    }

    @Override
    public final void onInit() {
        super.onInit();
        snapPager.clear();
        snapPager.addItems(Collections.singletonList(this.snap));
    }

    @Override
    protected final boolean isOwnSnap() {
        Profile profile = profileProvider.getProfile();
        // With no profile loaded the snap is treated as someone else's, so a fling can resnap it.
        if (profile == null) {
            return false;
        }
        return profile.credentials.getLogin().equals(snap.getOwnerLogin());
    }
}
