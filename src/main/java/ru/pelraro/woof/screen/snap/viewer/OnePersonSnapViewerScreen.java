/*
 * Full-screen snap viewer for a single person, identified by params.sn. loadSnaps hands the params
 * to the presenter; when the presenter reports no snaps, the screen closes itself and passes the
 * event on to noSnapsListener.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import ru.pelraro.woof.ScreenRouter;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.util.ListenerStubs;

public class OnePersonSnapViewerScreen extends FullscreenSnapViewer {

    /**
     * Starts as a stub, so the field is not null before setNoSnapsCallback is called.
     */
    SnapPresenter.PresenterCallback noSnapsListener = ListenerStubs.stub(SnapPresenter.PresenterCallback.class);
    final ScreenRouter router;
    private OnePersonSnapViewerScreen.Params params;

    public OnePersonSnapViewerScreen(Context context) {
        super(context);
        router = (ScreenRouter) context;
    }

    /**
     * Must be called before loadSnaps or isCurrentUserSnap, since both read params.
     */
    public void setParams(Params params) {
        this.params = params;
    }

    void setNoSnapsCallback(SnapPresenter.PresenterCallback callback) {
        noSnapsListener = callback;
    }

    @Override
    protected final boolean isCurrentUserSnap() {
        final Profile profile = profileSource.currentProfile();
        // Returns false when no profile is loaded; otherwise compares the profile's login with
        // params.sn.
        return profile == null ? false : profile.credentials.getLogin().equals(params.sn);
    }

    @Override
    public final void loadSnaps() {
        super.loadSnaps();
        final SnapPresenter presenter = this.presenter;
        presenter.onThisUser(params);
    }

    final void setupPresenter() {
        presenter.callback = new SnapPresenter.PresenterCallback() {
            @Override
            public final void onNoSnaps() {
                // The screen is closed before the outside listener is told.
                router.close(OnePersonSnapViewerScreen.this);
                noSnapsListener.onNoSnaps();
            }
        };
    }

    public static final class Params {
        public long startTime = -1;
        public String sn;
        public boolean showComments;
        public boolean showNavigation;
    }

}
