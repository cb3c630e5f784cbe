/*
 * Turns an edited bitmap or video into a saved file and an upload description, then either sends
 * it to chat or holds it for a listener. A MediaRequest is set up with withBitmap or withVideo,
 * and render then runs once. It draws the editor overlay, saves through ImageSaver via saveBitmap,
 * fills filePath or videoPath, and calls the given Runnable. send passes a SendCallback, which
 * hands a PendingMedia to chatController. renderAndEnqueue returns the request id and later
 * delivers the MediaUploadInfo to the listener registered for that id, holding it in pendingInfos
 * if none is registered yet.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.containers.EditorView;
import ru.pelraro.woof.util.CallbackHolder;

public class MediaUploadManager {
    /**
     * Static source of ids. Each new MediaRequest takes the next value, starting at 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    ImageSaver imageSaver;

    ChatSender chatController;

    Context context;

    /**
     * Listeners keyed by request id that are still waiting for a result. An entry is removed after
     * one delivery.
     */
    private final SparseArray<UploadListener> listeners = new SparseArray<UploadListener>();
    //Upload can be completed before callback invocation, in this case
    //result temporary stored in current map
    private final SparseArray<MediaUploadInfo> pendingInfos = new SparseArray<MediaUploadInfo>();

    public MediaUploadManager() {
    }

    /**
     * The callback gets null when compression fails. The two branches differ only in format and
     * compress call. Example: isPng true writes overlay_result_<n>.png through compressPng.
     */
    void saveBitmap(Bitmap bitmap, boolean isPng, SaveCallback callback) {
        File result = null;
        if (isPng) {
            File saved = imageSaver.createOverlayFile(ImageSaver.generateResultName(), true);
            boolean success = imageSaver.compressPng(bitmap, saved);
            if (success) {
                result = saved;
            }
        } else {
            File saved = imageSaver.createOverlayFile(ImageSaver.generateResultName(), false);
            boolean success = imageSaver.compressJpeg(bitmap, saved);
            if (success) {
                result = saved;
            }
        }
        callback.onSaved(result);
    }

    static MediaUploadInfo toUploadInfo(MediaUploadManager.MediaRequest request) {
        MediaUploadInfo info = new MediaUploadInfo();
        info.filePath = request.filePath;
        // For a video, videoPath holds the saved overlay PNG and is sent as the thumbnail path. It
        // stays null for images, and for videos with no overlay or a failed save.
        info.thumbnailPath = request.videoPath;
        info.width = request.width;
        info.height = request.height;
        // quality carries the content type: 2 for a bitmap, 4 for a video.
        info.quality = request.contentType;
        // A telechat request is always public, even when isPublic is false.
        info.isPublic = request.isPublic || request.isTelechat;
        info.isEncrypted = request.isEncrypted;
        info.telechat = request.isTelechat;
        return info;
    }

    /**
     * A registered listener is called once and then removed. If no listener is registered, the
     * info waits in pendingInfos for registerListener.
     */
    void deliverResult(MediaUploadManager.MediaRequest request) {
        MediaUploadInfo info = toUploadInfo(request);
        UploadListener listener = listeners.get(request.id);
        if (listener != null) {
            listener.onUploaded(info);
            listeners.remove(request.id);
        } else {
            pendingInfos.put(request.id, info);
        }
    }

    /**
     * Registers through CallbackHolder and uses ref.target rather than the raw listener. If the
     * result has already arrived, it is handed over at once and stays in pendingInfos until the
     * subscription is unregistered. Otherwise the listener waits in listeners for deliverResult.
     */
    public Subscription registerListener(final int id, UploadListener listener) {
        final CallbackHolder.CallbackRef<UploadListener> ref = CallbackHolder.register(UploadListener.class, listener);
        MediaUploadInfo info = pendingInfos.get(id);
        if (info == null){
            listeners.put(id, ref.target);
        } else {
            ref.target.onUploaded(info);
        }
        return new Subscription() {
            @Override
            public void unregister() {
                ref.unregister();
                pendingInfos.remove(id);
                listeners.remove(id);
            }
        };
    }

    /**
     * A request with no contacts, so send would give the chat an empty contact list.
     */
    public final MediaRequest newRequest() {
        return new MediaRequest(Collections.<UiContact>emptyList());
    }

    /**
     * A request that send() delivers straight to the chat with this contact.
     */
    public final MediaRequest newRequest(UiContact contact) {
        return new MediaRequest(Collections.singletonList(contact));
    }

    interface SaveCallback {
        void onSaved(File saved);
    }

    public interface UploadListener {
        void onUploaded(MediaUploadInfo message);
    }

    public final class MediaRequest {
        /**
         * Fixed when the request is constructed, before render. This is the id renderAndEnqueue
         * returns and the key that listeners use.
         */
        final int id = idCounter.incrementAndGet();
        final List<? extends UiContact> contacts;
        /**
         * Always false here. SendCallback passes it to setContacts along with the contacts.
         */
        final boolean sendSeparately;
        /**
         * Set when render starts, so a second render, send or renderAndEnqueue on the same request
         * throws.
         */
        private boolean rendered;

        private Bitmap bitmap;

        String videoPath;
        public String filePath;
        public int height;
        public int width;
        public boolean isPublic;
        public boolean isTelechat;
        public boolean isEncrypted;
        public int contentType;

        private MediaRequest(List<? extends UiContact> contacts) {
            this.contacts = contacts;
            this.sendSeparately = false;
        }

        /**
         * Content type 2, with the size taken from the bitmap. filePath is filled only after
         * render saves the image as JPEG. A null bitmap throws NullPointerException at getWidth.
         */
        public final MediaRequest withBitmap(Bitmap bitmap) {
            contentType = 2;
            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            isEncrypted = false;
            return this;
        }

        /**
         * Sets content type 4 (video); the file is sent as it is and any overlay is rendered at
         * the given size.
         */
        public final MediaRequest withVideo(int width, int height, String path) {
            contentType = 4;
            this.width = width;
            this.height = height;
            filePath = path;
            isEncrypted = false;
            return this;
        }

        /**
         * Renders, then sends the result to the request's contacts in one message.
         */
        public final void send(final EditorView editorView) {
            render(editorView, new SendCallback(MediaUploadManager.this, this));
        }

        public final int renderAndEnqueue(final EditorView editorView) {
            render(editorView, new Runnable() {
                @Override
                public void run() {
                    deliverResult(MediaRequest.this);
                }
            });
            return id;
        }


        /**
         * Runs once per request. Any content type other than 2 or 4 throws
         * IllegalArgumentException after rendered is already set. That includes the default 0 when
         * neither with method was called.
         */
        public final void render(final EditorView editorView, final Runnable onRendered) {
            if (rendered) {
                throw new IllegalStateException("Render already started");
            }
            rendered = true;
            switch (contentType) {
                case 2:
                    Bitmap bmp = bitmap;
                    // Example: with no editor content the original bitmap is saved as JPEG
                    // unchanged. With content, the overlay is rendered onto the bitmap that
                    // ensureMutable returns, and that result is saved.
                    if (editorView.hasContent()) {
                        bmp = editorView.renderTo(EditorView.ensureMutable(bmp));
                    }
                    bitmap = bmp;
                    // Saved as JPEG. filePath is set to the saved file's absolute path before
                    // onRendered runs, because toUploadInfo reads it.
                    saveBitmap(bitmap, false, new SaveCallback() {
                        @Override
                        public void onSaved(File saved) {
                            // saved is null when compression failed; there is no file to send,
                            // so the failure is reported and no result is delivered.
                            if (saved == null) {
                                ErrorReporter.report(new IllegalStateException("Image compression failed"));
                                return;
                            }
                            filePath = saved.getAbsolutePath();
                            onRendered.run();
                        }
                    });
                    break;
                case 4:
                    final int w = width;
                    final int h = height;
                    if (!editorView.hasContent()) {
                        bmp = null;
                    } else {
                        // The overlay is drawn on a new ARGB_8888 bitmap the size of the video and
                        // later saved as PNG, which keeps the alpha channel. A width or height of
                        // 0 makes createBitmap throw.
                        bmp = editorView.renderTo(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
                    }
                    bitmap = bmp;
                    if (bitmap != null) {
                        saveBitmap(bitmap, true, new SaveCallback() {
                            @Override
                            public void onSaved(File saved) {
                                // Unlike the image path, a failed save still calls onRendered with
                                // videoPath null, so the video goes out without an overlay.
                                videoPath = saved != null ? saved.getAbsolutePath() : null;
                                onRendered.run();
                            }
                        });
                    } else {
                        // There is no overlay to save, so the result goes out at once with
                        // videoPath unset.
                        onRendered.run();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported content type: " + contentType);
            }
        }
    }
}
