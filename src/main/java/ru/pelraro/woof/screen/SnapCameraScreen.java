/*
 * Shows a camera preview inside videoFrame with a SnapVideoOverlay on top, placed at the given
 * rect for the given contact. init must run after videoFrame is bound, and onDetach detaches the
 * preview from that same frame. Every touch on this screen is intercepted and sent to the overlay
 * once it exists.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.camera.CameraViewStorage;
import ru.pelraro.woof.camera.CameraView;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.pts.SnapVideoOverlay;
import ru.pelraro.woof.screen.pts.SnapVideoOverlay_;

@SuppressLint("ViewConstructor")
public class SnapCameraScreen extends CameraSupportScreen {

    private final Rect rect;
    private final UiContact contact;

    public SnapCameraScreen(final Context context, final UiContact contact, final Rect rect) {
        super(context);
        this.contact = contact;
        this.rect = rect;
    }

    FrameLayout videoFrame;
    private SnapVideoOverlay videoOverlay;

    final void init() {
        videoOverlay = SnapVideoOverlay_.create(getContext());
        videoOverlay.setContact(contact);
        // The second argument is true only when a contact was given.
        videoOverlay.show(rect, contact != null);
        addView(videoOverlay);

        // Attaches the preview to videoFrame, then sets the chat camera type and the mirror flags
        // on the returned view.
        CameraView view = getCameraViewStorage().attachTo(videoFrame, false);
        getCameraViewStorage().setCameraType(CameraViewStorage.CameraType.CHAT_CAMERA);
        view.setMirror(false, true);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Intercepting every event means child views never receive touches directly; they all go
        // through onTouchEvent below.
        return true;
    }

    protected final boolean isCameraRequired() {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Until init creates the overlay, touches fall back to the default handling.
        return videoOverlay != null
                ? videoOverlay.onTouchEvent(event)
                : super.onTouchEvent(event);
    }

    @Override
    public final void onDetach() {
        // Undoes the attachTo in init with the same frame and flag before the parent's own detach
        // runs.
        getCameraViewStorage().detachFrom(videoFrame, false);
        super.onDetach();
    }
}
