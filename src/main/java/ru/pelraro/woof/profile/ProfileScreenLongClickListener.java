/*
 * Long press on a profile opens snap capture from the bounds of the snap preview. On the main
 * profile it shows a video overlay growing from the preview's on-screen rectangle. It routes swipe
 * touches to that overlay and hides the profile until the overlay's close callback makes it
 * visible again. On any other profile it pushes a camera screen started from the same rectangle
 * and routes stack-container touches to it.
 */
package ru.pelraro.woof.profile;

import android.graphics.Rect;
import android.view.View;

import ru.pelraro.woof.screen.SnapCameraScreen;
import ru.pelraro.woof.screen.SnapCameraScreen_;
import ru.pelraro.woof.screen.pts.SnapVideoOverlay;
import ru.pelraro.woof.screen.pts.SnapVideoOverlay_;
import ru.pelraro.woof.util.ViewUtils;

final class ProfileScreenLongClickListener implements View.OnLongClickListener {
    private final ProfileScreen profileScreen;

    ProfileScreenLongClickListener(ProfileScreen profileScreen) {
        this.profileScreen = profileScreen;
    }

    @Override
    public final boolean onLongClick(View v) {
        Rect startBounds = new Rect();
        // Bounds are in screen coordinates, so the overlay or camera can animate from where the
        // preview is actually drawn.
        this.profileScreen.snapPreviewView.getGlobalVisibleRect(startBounds);
        if (this.profileScreen.mainProfile) {
            SnapVideoOverlay snapVideoOverlay = SnapVideoOverlay_.create(this.profileScreen.getActivity());
            snapVideoOverlay.setOnCloseListener(new SnapVideoOverlay.OnCloseListener() {
                @Override
                public final void onClose() {
                    ViewUtils.setVisible(ProfileScreenLongClickListener.this.profileScreen, true);
                }
            });
            snapVideoOverlay.show(startBounds, false);
            this.profileScreen.host.addScreen(snapVideoOverlay, false);
            this.profileScreen.host.setSwipeContainerTouchTargetView(snapVideoOverlay);
            // The profile is hidden after the overlay is added; only the overlay's close callback
            // shows it again.
            ViewUtils.setVisible(this.profileScreen, false);
        } else {
            SnapCameraScreen camera = SnapCameraScreen_.create(this.profileScreen.getContext(), null, startBounds);
            this.profileScreen.host.addScreen(camera, false);
            this.profileScreen.host.setStackContainerTouchTargetView(camera);
        }
        // The long press is always consumed, so no click fires after it.
        return true;
    }
}
