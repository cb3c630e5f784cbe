/*
 * A camera screen bound to one contact. The contact goes into the editor data and onto the gallery
 * screen that this screen opens. Both the camera callback and the gallery callback end by telling
 * the host that the camera flow is finished, whatever the accepted flag is.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import ru.pelraro.woof.ScreenHost;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.EditorData;
import ru.pelraro.woof.util.UiUtils;

@SuppressLint("ViewConstructor")
public class ContactSnapCameraScreen extends CameraScreen {
    private final ScreenHost host;
    private final UiContact contact;

    public ContactSnapCameraScreen(Context context, UiContact contact) {
        super(context);
        // The context must implement ScreenHost, or this cast throws ClassCastException at
        // construction.
        this.host = (ScreenHost) context;
        this.contact = contact;
    }

    void initCamera() {
        resetControls();
        showControls(false);
        UiUtils.hideKeyboard(this);
        startPreview();
        setCameraCallback(new CameraCallback() {
            @Override
            public final void onFinish(boolean accepted) {
                host.onCameraFinished();
            }
        });
    }

    @Override
    protected void setupEditor(EditorData viewerLayout) {
        // The contact is set before delegating so that the base setup already sees it.
        viewerLayout.contact = contact;
        super.setupEditor(viewerLayout);
    }

    @Override
    protected final void openGallery() {
        FullGalleryScreen page = FullGalleryScreen_.create(getContext());
        page.setContact(this.contact);
        page.setGalleryCallback(new PreviewScreen.GalleryCallback() {
            @Override
            public final void onFinish(boolean accepted) {
                host.onCameraFinished();
            }
        });
        pushScreen(page);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Controls come back only while the mask list is not visible.
        showControls(masksList.getVisibility() != View.VISIBLE);
    }

    @Override
    protected final boolean isFullscreen() {
        return true;
    }
}
