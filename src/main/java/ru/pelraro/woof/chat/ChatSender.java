/*
 * Sends shared content into chats or hands it to other apps. accept lets each ShareItem subclass
 * choose its delivery in sendTo. Text, snaps and forwarded messages become one chat message per
 * recipient through messageSender, while files and pending media get a MediaUploadInfo and go to
 * the upload manager. share instead turns an item into a ShareTarget, which later launches another
 * package's send activity with the content.
 */
package ru.pelraro.woof.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.MimeTypes;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.MediaUploadManager;
import ru.pelraro.woof.screen.send.SharingController;
import ru.pelraro.woof.screen.send.SharingItem;
import ru.pelraro.woof.screen.send.ShareFileCache;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.ViewUtils;

/**
 * Заполняет параметры, отсылает в чат
 */
public class ChatSender {
    /**
     * All six collaborators are left null in this class; AnnotatedMessageSharer.createInstance
     * fills them.
     */
    MessageSender messageSender;
    BaseUploadManager sender;
    ShareFileCache sharingController;
    ClientInfo chatController;
    MediaUploadManager editor;
    ChatHistory messageBuilder;

    public final void accept(ShareItem item) {
        // Double dispatch: the item's own sendTo picks the delivery path.
        item.sendTo(this);
    }

    public void share(final ShareItem item, final SharingCallback callback) {
        // Adapts the file cache's result: a ready file becomes a UriShare carrying the item's MIME
        // type, and an error is passed straight on.
        ShareFileCache.ShareFileListener listener = new ShareFileCache.ShareFileListener() {
            @Override
            public final void onFileReady(Uri path) {
                callback.onShared(new UriShare(path, item.getMimeType()));
            }

            @Override
            public final void onError() {
                callback.onError();
            }
        };

        // Only PendingMedia, SnapItem and TextItem are handled; for any other item the error is
        // reported and the callback is never called.
        if (item instanceof ChatSender.PendingMedia) {
            sharingController.shareUpload((PendingMedia) item, listener);
        } else if (item instanceof ChatSender.SnapItem) {
            sharingController.shareMedia(((SnapItem) item).snap, listener);
        } else if (item instanceof ChatSender.TextItem) {
            callback.onShared(new TextShare(((TextItem) item).text));
        } else {
            ErrorReporter.report(new IllegalArgumentException("Not implemented!"));
        }
    }

    public abstract static class ShareItem implements Serializable {

        /**
         * Both fields are transient, so a deserialized item has contacts null and withStory false
         * until setContacts is called again; the empty-list default holds only for a newly
         * constructed item.
         */
        transient boolean withStory;
        transient List<? extends UiContact> contacts = Collections.emptyList();
        protected abstract void sendTo(ChatSender chatSender);

        public abstract String getMimeType();

        public void setContacts(List<? extends UiContact> contacts, boolean withStory) {
            this.contacts = contacts;
            this.withStory = withStory;
        }
    }
    public static final class TextItem extends ShareItem {
        public final String text;

        public TextItem(String text) {
            this.text = text;
        }

        @Override
        protected final void sendTo(ChatSender chatSender) {
            // Sends one message per recipient, each with its own request id from
            // ClientInfo.nextId(); an empty contact list sends nothing.
            for (UiContact recipient : contacts) {
                final ChatHistory.MessageBuilder message = chatSender.messageBuilder.newBuilder();
                message.requestId = ClientInfo.nextId();
                message.contact = recipient;
                chatSender.sendMessage(message.withText(text).build());
            }
        }

        @Override
        public final String getMimeType() {
            return "text/plain";
        }

        @Override
        public final void setContacts(List<? extends UiContact> contacts, boolean withStory) {
            // Text never goes to a story, so withStory is forced to false whatever the caller
            // passes.
            super.setContacts(contacts, false);
        }
    }

    public static final class BatchItem extends ShareItem {
        private final ArrayList<FileItem> items;

        public BatchItem(ArrayList<FileItem> items) {
            this.items = items;
        }

        @Override
        public final void setContacts(List<? extends UiContact> contacts, boolean withStory) {
            // The batch keeps no recipients of its own; each file gets them and is then prepared
            // and uploaded separately.
            for (FileItem item : items) {
                item.setContacts(contacts, withStory);
            }
        }

        @Override
        protected final void sendTo(ChatSender chatSender) {
            for (FileItem item : items) {
                chatSender.prepareFile(item);
            }
        }

        @Override
        public final String getMimeType() {
            return "*/*";
        }
    }

    public abstract static class UploadableItem extends ShareItem {
        /**
         * Filled before upload: by prepareFile for files, and for PendingMedia by its constructor
         * or by the editor's upload listener.
         */
        public transient MediaUploadInfo uploadInfo;
    }

    public static final class PendingMedia extends UploadableItem {
        /**
         * Used only while uploadInfo is null, to register with the media upload manager for that
         * editor's result.
         */
        private int editorId;
        private final String mimeType;

        public PendingMedia(int editorId, boolean isVideo) {
            this.editorId = editorId;
            mimeType = isVideo ? "video/mp4" : "image/jpeg";
        }

        public PendingMedia(MediaUploadInfo uploadInfo) {
            this.uploadInfo = uploadInfo;
            // Quality 4 is the value prepareFile sets for video, so such an upload is shared as
            // video/mp4 and anything else as image/jpeg.
            mimeType = (uploadInfo.quality == 4) ? "video/mp4" : "image/jpeg";
        }

        @Override
        protected final void sendTo(final ChatSender chatSender) {
            // The three events are independent. sentBoth needs both a story and at least one
            // contact, while sentStory and sentContact each follow one part, so a send to both
            // reports all three.
            if (withStory && !contacts.isEmpty()) {
                St.send(Statistics.Snap.class).sentBoth();
            }
            if (withStory) {
                St.send(Statistics.Snap.class).sentStory();
            }
            if (!contacts.isEmpty()) {
                St.send(Statistics.Snap.class).sentContact(contacts.size());
            }

            // The upload waits for prepareMedia; when uploadInfo is unset it starts only once the
            // editor reports the finished media.
            chatSender.prepareMedia(this, new Runnable() {
                @Override
                public final void run() {
                    chatSender.upload(PendingMedia.this);
                }
            });
        }

        @Override
        public final String getMimeType() {
            return mimeType;
        }
    }

    public static final class FileItem extends UploadableItem {
        private final String path;
        final String mimeType;

        public FileItem(String path, String mimeType) {
            this.path = path;
            // An empty or null MIME type is replaced with one derived from the path by
            // MimeTypes.getMimeType.
            this.mimeType = TextUtils.isEmpty(mimeType) ? MimeTypes.getMimeType(path) : mimeType;
        }

        @Override
        protected final void sendTo(ChatSender chatSender) {
            chatSender.prepareFile(this);
        }

        @Override
        public final String getMimeType() {
            return mimeType;
        }
    }

    private static final class UriShare extends ShareLauncher {
        private final Uri uri;
        private final String mimeType;

        UriShare(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        @Override
        public final void share(Activity activity, SharingItem item) {
            // The target package gets read and write access to the URI twice over: by an explicit
            // grant and through the intent flags.
            activity.grantUriPermission(item.package_name, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent intent = SharingController.createSendIntent(mimeType);
            // Without a URI the intent carries only the MIME type.
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startShare(activity, item, intent);
        }
    }

    private abstract static class ShareLauncher implements ShareTarget {
        protected static void startShare(Activity activity, SharingItem item, Intent intent) {
            St.send(Statistics.Default.class).shareTo(item.package_name);
            // With no key, the intent is limited to the package and Android chooses the activity;
            // with a key, it names that exact component.
            if (TextUtils.isEmpty(item.key)) {
                intent.setPackage(item.package_name);
            } else {
                intent.setComponent(new ComponentName(item.package_name, item.key));
            }

            try {
                // Uses request code 128. A missing target activity is reported and shown as an
                // error toast rather than propagated.
                activity.startActivityForResult(intent, 128);
            } catch (ActivityNotFoundException e) {
                ErrorReporter.report(new RuntimeException("Failed to share local file", e));
                ViewUtils.showToast(activity, R.string.error);
            }
        }
    }

    public static final class TextShare extends ShareLauncher {
        private final String text;

        public TextShare(String text) {
            this.text = text;
        }

        @Override
        public final void share(Activity activity, SharingItem item) {
            // Plain text goes in EXTRA_TEXT rather than as a stream, so no URI permission is
            // involved.
            Intent intent = SharingController.createSendIntent("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);

            startShare(activity, item, intent);
        }
    }

    public interface ShareTarget {
        void share(Activity activity, SharingItem item);
    }

    public interface SharingCallback {
        void onShared(ShareTarget launcher);

        void onError();
    }

    public static final class SnapItem extends ShareItem {
        private ru.pelraro.woof.screen.snap.SnapItem snap;

        public SnapItem(ru.pelraro.woof.screen.snap.SnapItem snap) {
            this.snap = snap;
        }

        @Override
        protected final void sendTo(ChatSender chatSender) {
            // Same per-recipient loop as TextItem, but each message is built from the snap.
            for (UiContact recipient : contacts) {
                final ChatHistory.MessageBuilder message = chatSender.messageBuilder.newBuilder();
                message.requestId = ClientInfo.nextId();
                message.contact = recipient;
                chatSender.sendMessage(message.fromSnap(null, snap).build());
            }
        }

        @Override
        public final String getMimeType() {
            return snap.media.mimeType;
        }
    }

    public static final class ForwardItem extends ShareItem {
        private final ChatMessage message;

        public ForwardItem(ChatMessage message) {
            this.message = message;
        }

        @Override
        protected final void sendTo(ChatSender chatSender) {
            for (UiContact recipient : contacts) {
                final ChatHistory.MessageBuilder finalMessage = chatSender.messageBuilder.newBuilder();
                finalMessage.requestId = ClientInfo.nextId();
                finalMessage.contact = recipient;
                // Copies the original message's media fields onto a fresh builder for each
                // recipient, so every copy gets its own request id.
                finalMessage.type = message.media.type;
                finalMessage.text = message.media.text;
                finalMessage.fileId = message.media.extraData;
                finalMessage.duration = message.media.duration;
                finalMessage.creationTime = message.media.sizeBytes;
                finalMessage.extraId = message.media.lastModified;
                finalMessage.ownerId = message.media.ownerSn;
                finalMessage.url = message.media.url;
                finalMessage.ownerName = message.media.sourceUrl;
                finalMessage.telechat = message.isTelechat();
                finalMessage.mimeType = message.media.mimeType;
                chatSender.sendMessage(finalMessage.build());
            }
        }

        @Override
        public final String getMimeType() {
            return message.media.mimeType;
        }
    }

    /**
     * Every chat message sent by the item types passes through here to messageSender.
     */
    final void sendMessage(ChatMessage message) {
        messageSender.send(message);
    }

    final void prepareFile(final FileItem fileItem) {
        MediaUploadInfo uploadInfo = new MediaUploadInfo();
        uploadInfo.filePath = fileItem.path;

        // Quality codes are video 4, audio 256, image 2, and 16 for anything else or a missing
        // MIME type; for example "image/png" gets 2 when MimeTypes.isImage accepts it.
        String mimeType = fileItem.mimeType;
        if (!TextUtils.isEmpty(mimeType)) {
            if (MimeTypes.isVideo(mimeType)) {
                uploadInfo.quality = 4;
            } else if (MimeTypes.isAudio(mimeType)) {
                uploadInfo.quality = 256;
            } else if (MimeTypes.isImage(mimeType)) {
                uploadInfo.quality = 2;
            } else {
                uploadInfo.quality = 16;
            }
        } else {
            uploadInfo.quality = 16;
        }

        // Every prepared file is uploaded as public.
        uploadInfo.isPublic = true;
        fileItem.uploadInfo = uploadInfo;

        upload(fileItem);
    }

    final void upload(UploadableItem item) {
        // Both branches pass item.withStory on as the third argument: true uploads with the story
        // flag, false without it.
        if (item.withStory) {
            sender.uploadToContacts(item.uploadInfo, item.contacts, true);
        } else {
            sender.uploadToContacts(item.uploadInfo, item.contacts, false);
        }
    }

    public final void prepareMedia(final PendingMedia pendingMedia, final Runnable onReady) {
        // A PendingMedia built from an editor id has no uploadInfo yet, so it waits for the
        // editor's listener; one built from a MediaUploadInfo runs onReady at once on the calling
        // thread.
        if (pendingMedia.uploadInfo == null) {
            editor.registerListener(pendingMedia.editorId, new MediaUploadManager.UploadListener() {
                @Override
                public final void onUploaded(MediaUploadInfo uploadInfo) {
                    pendingMedia.uploadInfo = uploadInfo;
                    onReady.run();
                }
            });
        } else {
            onReady.run();
        }
    }
}
