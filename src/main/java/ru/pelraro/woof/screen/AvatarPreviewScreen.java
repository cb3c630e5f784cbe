/*
 * Preview editor that turns an edited image into an avatar. Sending renders the editor with the
 * screen's bitmap through the media upload manager and listens for that request's upload. When the
 * upload completes, the uploaded file path is passed on as an AvatarSelection. At most one upload
 * subscription is held; it is dropped before a new send and on detach.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.editor.MediaUploadManager;

@SuppressLint("ViewConstructor")
public class AvatarPreviewScreen extends PreviewScreen {
    private final AvatarChoiceScreen.AvatarSelectListener listener2;

    private Subscription uploadRequest;

    public AvatarPreviewScreen(final Context context, final MediaDraft draft,
                               final AvatarChoiceScreen.AvatarSelectListener listener) {
        // Passes null as the base listener; selections are reported only through listener2.
        super(context, draft, null);
        listener2 = listener;
    }

    @Override
    protected final void checkPermissionAndSend() {
        // Send stays disabled until onUploaded re-enables it, so if no upload result arrives the
        // button stays off.
        bottomControls.setSendEnabled(false);
        final MediaUploadManager.MediaRequest request = sender.newRequest();
        Bitmap bitmap = getBitmap();
        request.withBitmap(bitmap);
        // Fills the preview only when it is empty, so an image that is already shown is not
        // replaced.
        if (previewImage.getDrawable() == null) {
            previewImage.setImageBitmap(bitmap);
        }
        final int requestId = request.renderAndEnqueue(editorView);

        // Drops any earlier subscription, so a previous request's completion cannot report after a
        // newer send.
        cancelUpload();
        uploadRequest = sender.registerListener(requestId, new MediaUploadManager.UploadListener() {
            @Override
            public void onUploaded(final MediaUploadInfo info) {
                AvatarChoiceScreen.AvatarSelection selection = new AvatarChoiceScreen.AvatarSelection(info.filePath);
                listener2.onAvatarSelected(selection);
                bottomControls.setSendEnabled(true);
            }
        });
    }

    @Override
    public final void onDetach() {
        // Unregisters before the superclass detach, so no upload callback reaches this screen once
        // it is detached.
        cancelUpload();
        super.onDetach();
    }

    private void cancelUpload() {
        if (uploadRequest != null) {
            uploadRequest.unregister();
            uploadRequest = null;
        }
    }
}
