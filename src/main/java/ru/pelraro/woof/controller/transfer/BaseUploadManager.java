/*
 * Tracks outgoing media uploads for chat messages and snaps. It builds one message per recipient
 * contact, stores the messages with the upload row, then submits a single upload task whose
 * callbacks update progress, send or delete messages and notify ChangeListeners. Control runs
 * uploadToContacts, then buildAndUpload (preview, duration, messages, optional snap), then
 * prepareUpload (one transaction), then startUpload (callbacks, source choice, executor).
 * Callbacks are cached per message and per snap. sessionsByItem maps each callback to the holder
 * shared by one upload, so cancelling one message stops the task only when no callbacks remain.
 * pendingByContact is guarded by this object's monitor, and RemovalTimer also writes
 * progressByItem and fires listeners.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.primitives.Longs;
import com.cyrevia.fileslib.DownloadRunnable;
import com.cyrevia.fileslib.TaskSpec;
import com.cyrevia.fileslib.upload.UploadContext;
import com.cyrevia.fileslib.upload.UploadSource;
import com.cyrevia.fileslib.upload.UploadTask;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.SynchronizedListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.ChatCache;
import ru.pelraro.woof.chat.ChatMessageStore;
import ru.pelraro.woof.chat.MessageSender;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.controller.upload.source.AudioUploadSource;
import ru.pelraro.woof.controller.upload.source.BufferedUploadSource;
import ru.pelraro.woof.controller.upload.source.FileUploadSource;
import ru.pelraro.woof.controller.upload.source.SnapUploadSource;
import ru.pelraro.woof.controller.upload.source.VideoCompressStream;
import ru.pelraro.woof.controller.upload.source.VideoUploadSource;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.media2.ThumbnailWriters;
import ru.pelraro.woof.recorder.AudioRecorderBase;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.MenuItemFinder;
import ru.pelraro.woof.util.ViewUtils;

public class BaseUploadManager {

    /**
     * One day in seconds. It is passed to SnapUploadSource as the snap lifetime, and converted to
     * millis and added to a creation time for extraId and lastModified.
     */
    public static final long SECONDS_IN_DAY = TimeUnit.DAYS.toSeconds(1);

    /**
     * Sort by creation time descending order. Thus newest message will
     * always be first item in collection
     */
    private static final Comparator<ChatMessage> CREATION_TIME_ORDER = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2) {
            // Negating the comparison puts larger creation times first; for times 200 and 100 the
            // result is -1, so 200 sorts ahead. The tree set uses this comparator for equality, so
            // two messages of one contact with the same creation time count as one entry.
            return -Longs.compare(o1.getCreationTime(), o2.getCreationTime());
        }
    };

    Context context;

    /**
     * Provides the callback holder class, the upload init URL and the upload client that
     * startUpload uses.
     */
    FileUploader sessionFactory;

    ProfileStore profileController;

    ChatCache chatController;

    RecentsController recentsController;

    ChatMessageStore chatMessageController;

    MessageSender messageQueue;

    ChatHistory messageBuilderFactory;

    PreviewBuilder previewBuilder;

    DaoManager database;

    ClientInfo callController;

    /**
     * Stores snaps: uploadSnap runs in prepareUpload, updateSnap after a finished upload and
     * removeSnap on failure, fatal error or cancel.
     */
    SnapAccessChecker snapRepository;

    /**
     * Receives the JPEG previews written in buildAndUpload.
     */
    MediaStorage thumbnailCache;

    /**
     * Entries stay until invalidated. Keys compare by identity (weak keys): every snap still
     * uploading has the same server id, and so equals every other, yet each needs its own callback.
     */
    private final LoadingCache<Snap, FileUploader.UploadCallback> snapUploadCache = CacheBuilder.
            newBuilder().weakKeys().build(new CacheLoader<Snap, FileUploader.UploadCallback>() {
        @Override
        public FileUploader.UploadCallback load(Snap snap) {
            return new SnapUploadCallback(snap);
        }
    });

    /**
     * Holds one callback per message from startUpload until removeItem invalidates it; isUploading
     * checks for an entry. Unlike snapUploadCache, keys here compare with equals.
     */
    final LoadingCache<ChatMessage, FileUploader.UploadCallback> itemUploadCache = CacheBuilder.
            newBuilder().build(new CacheLoader<ChatMessage, FileUploader.UploadCallback>() {
        @Override
        public FileUploader.UploadCallback load(ChatMessage key) {
            return new ItemUploadCallback(key);
        }
    });

    /**
     * Maps files for upload by contact. In each contact list upload time descending.
     */
    final SortedSetMultimap<String, ChatMessage> pendingByContact =
            MultimapBuilder.treeKeys().treeSetValues(CREATION_TIME_ORDER).build();

    /**
     * Lets cancelUpload find the holder, and through it the running task, from a message's cached
     * callback.
     */
    private final Map<FileUploader.UploadCallback, FileUploader.UploadCallbackHolder> sessionsByItem = new ConcurrentHashMap<>();

    public final Broadcaster<ChangeListener> listeners = new SynchronizedListenerList<>(ChangeListener.class);

    /**
     * Percent progress per message, written by ItemUploadCallback.onProgress and RemovalTimer
     * ticks; getProgress returns 0 when there is no entry.
     */
    public final Map<ChatMessage, Integer> progressByItem = new ConcurrentHashMap<>();

    /**
     * Drops the message from the pending set under the monitor, discards its cached callback so
     * isUploading becomes false, clears its progress and then tells listeners.
     */
    void removeItem(ChatMessage message) {
        synchronized (this) {
            pendingByContact.remove(message.getContact().getKey(), message);
        }
        itemUploadCache.invalidate(message);
        progressByItem.remove(message);
        listeners.getProxy().onItemRemoved(message);
    }

    /**
     * Accepts ids of at least 33 characters that start with '1', '5' or '9'.
     */
    private static boolean isValidTtlId(String ttlId) {
        // TextUtils.isEmpty handles null and empty first, so the length and charAt checks never
        // get a null string.
        return !TextUtils.isEmpty(ttlId)
                && ttlId.length() >= 33
                && (ttlId.charAt(0) == '1'
                || ttlId.charAt(0) == '5'
                || ttlId.charAt(0) == '9');
    }

    public final void upload(MediaUploadInfo info, UiContact contact) {
        // A single recipient with no snap.
        uploadToContacts(info, Collections.singletonList(contact), false);
    }

    public final void uploadToContacts(MediaUploadInfo info, List<? extends UiContact> contacts,
                                       boolean isSnapRequired) {
        // A null or empty path is rejected before any preview, duration or message work, all of
        // which open the file at this path.
        if (TextUtils.isEmpty(info.filePath))
            throw new IllegalStateException("Path is null!");

        buildAndUpload(info, contacts, isSnapRequired);
    }

    public final boolean isUploading(ChatMessage message) {
        // True from the time startUpload registers the message until removeItem invalidates its
        // callback.
        return itemUploadCache.getIfPresent(message) != null;
    }

    public List<MediaUploadInfo> getPendingUploads() {
        // Reads the stored upload rows from the database, not the in-memory pending set.
        return database.getMediaUploadInfoQueries().getAllUploadInfos();
    }

    public final synchronized ChatMessage findItemForContact(UiContact contact) {
        // Returns the newest pending message for the contact, as the comparator orders them, or
        // null when there is none. The lock matches the locking around every pendingByContact
        // write.
        return pendingByContact.get(contact.getKey()).isEmpty() ? null :
                pendingByContact.get(contact.getKey()).first();
    }

    public final int getProgress(ChatMessage message) {
        Integer progress = progressByItem.get(message);
        return progress != null ? progress : 0;
    }

    public final Subscription addListener(ChangeListener listener) {
        return listeners.subscribe(listener);
    }

    /**
     * Saves the upload info to the database before uploading and then starts the upload.
     *
     * @param uploadInfo - upload to store and start.
     * @param items      - chat items to upload.
     * @param snap       - snap to upload, or null.
     */
    void prepareUpload(final MediaUploadInfo uploadInfo, final List<ChatMessage> items, final Snap snap) {
        // Snap save, the pending messages and the upload row commit together, and the upload is
        // submitted from inside the same transaction.
        database.getMediaUploadInfoDao().runInTransaction(new Runnable() {
            @Override
            public void run() {
                // snap.id is read after uploadSnap, so the row records the id as it stands after
                // that call.
                if (snap != null) {
                    snapRepository.uploadSnap(uploadInfo, snap);
                    uploadInfo.snapId = snap.id;
                }
                // Messages are saved before their ids are read to build the caption.
                for (ChatMessage item : items) {
                    chatMessageController.saveMessage(item);
                }
                List<String> phantomKeys = Lists.transform(items, new Function<ChatMessage, String>() {
                    @Override
                    public String apply(ChatMessage input) {
                        return String.valueOf(input.getId());
                    }
                });
                // The caption holds the message ids joined by commas; ids 12 and 15 give "12,15".
                uploadInfo.caption = Joiner.on(',').join(phantomKeys);
                database.getMediaUploadInfoDao().save(uploadInfo);
                // Runs inside the transaction, so callbacks are registered and the task is
                // submitted before the transaction finishes.
                startUpload(uploadInfo, snap, items);
            }
        });
    }

    /**
     * Registers upload callbacks for the snap and every chat item and submits the upload task.
     */
    public void startUpload(MediaUploadInfo uploadItem, Snap snap, List<ChatMessage> chatMessages) {
        // A snap alone or a single message is enough; only a request with neither is rejected.
        if (snap == null && chatMessages.isEmpty()) {
            throw new IllegalStateException("Nothing to upload!");
        }

        // One holder per upload; the snap callback and every message callback are added to it, so
        // the single task reports to all of them.
        FileUploader.UploadCallbackHolder session = sessionFactory.new UploadCallbackHolder();

        if (snap != null) {
            // getUnchecked reuses the callback already cached for this snap instance or creates
            // one.
            FileUploader.UploadCallback callback = snapUploadCache.getUnchecked(snap);
            session.addListener(callback);
            sessionsByItem.put(callback, session);
        }

        for (ChatMessage message : chatMessages) {
            FileUploader.UploadCallback callback = itemUploadCache.getUnchecked(message);
            session.addListener(callback);
            sessionsByItem.put(callback, session);
            // Listeners get onItemAdded before the message enters pendingByContact, so
            // findItemForContact may not yet return it during that call.
            listeners.getProxy().onItemAdded(message);
            synchronized (this) {
                pendingByContact.put(message.getContact().getKey(), message);
            }
        }


        boolean isSnapMedia = snap != null;
        int quality = uploadItem.quality;
        File path = new File(uploadItem.filePath);
        boolean isVideo = MediaContentType.isVideo(quality);
        boolean isPtt = MediaContentType.isSticker(quality);
        boolean isSnapVideo = MediaContentType.isSnapVideo(quality);
        long duration = 0L;
        // Video and snap-video durations come from the file, sticker-type durations from the
        // recorder, and other types keep 0. The checks are independent, so if both matched, the
        // recorder value would be the one kept.
        if (isVideo || isSnapVideo) {
            duration = ViewUtils.millisToSeconds(IoUtils.getDuration(uploadItem.filePath));
        }
        if (isPtt) {
            duration = ViewUtils.millisToSeconds(AudioRecorderBase.getDurationMillis(path));
        }

        UploadSource streamFactory;
        // The order of branches decides the source. The two flag tests come first, so a quality
        // with both the 2 and 0x100 bits set takes this branch even when it is video. In this
        // branch a muted item reads the file directly and any other item gets a buffered source.
        if ((quality & 2) != 0) {
            if (uploadItem.isMuted) {
                streamFactory = new FileUploadSource(path);
            } else {
                streamFactory = new BufferedUploadSource(path);
            }
        } else if ((quality & 0x100) != 0) {
            streamFactory = new FileUploadSource(path);
        } else if (isVideo && !isSnapVideo) {
            streamFactory = new VideoCompressStream(context, path, uploadItem);
        } else if (isPtt) {
            // The duration in seconds is narrowed to int for the audio source.
            streamFactory = new AudioUploadSource(context, path, ((int) (duration)), uploadItem.language);
        } else if (isSnapVideo) {
            streamFactory = new VideoUploadSource(path, (int) duration);
        } else {
            streamFactory = new FileUploadSource(path);
        }

        // Snap uploads wrap whichever source was chosen, adding the duration, a one-day lifetime
        // and the location.
        if (isSnapMedia) {
            streamFactory = new SnapUploadSource(streamFactory, duration,
                    SECONDS_IN_DAY, uploadItem.latitude, uploadItem.longitude);
        }

        // The task callback ties the task to this holder and upload row.
        FileUploadState taskCallback = new FileUploadState(sessionFactory, session, uploadItem);
        TaskSpec.UploadSpec spec = new TaskSpec.UploadSpec(sessionFactory.uploadInitUrl);
        spec.uploadTask = streamFactory;
        // The three-argument constructor is used only when the spec carries a base URL.
        UploadTask task = spec.baseUrl == null
                ? new UploadTask(taskCallback, spec.uploadTask)
                : new UploadTask(taskCallback, spec.uploadTask, spec.baseUrl);
        UploadContext uploadContext = sessionFactory.uploadClient;
        // The future is kept in the holder so cancelUpload can cancel the task.
        session.future = uploadContext.app.getExecutor().submit(new DownloadRunnable(uploadContext.app, task));
    }

    /**
     * Acts only on a message that still has a cached callback and a known holder. The task is
     * interrupted only when this callback was the last one in the holder; an upload to three
     * contacts keeps running until all three are cancelled, and a snap callback also counts.
     * onCancelled then clears this message.
     */
    public final void cancelUpload(ChatMessage message) {
        FileUploader.UploadCallback callback = itemUploadCache.getIfPresent(message);
        if (callback != null) {
            FileUploader.UploadCallbackHolder session = sessionsByItem.get(callback);
            if (session != null) {
                if (session.listeners.remove(callback) && session.listeners.isEmpty()) {
                    session.future.cancel(true);
                }
                callback.onCancelled();
            }
        }
    }

    void buildAndUpload(MediaUploadInfo uploadInfo, List<? extends UiContact> contacts,
                        boolean isSnapRequired) {
        // Builds the preview, duration, per-contact messages and optional snap, then passes them
        // all to prepareUpload.
        int quality = uploadInfo.quality;
        File path = new File(uploadInfo.filePath);
        boolean isVideo = MediaContentType.isVideo(quality);
        boolean isAudio = MediaContentType.isAudio(quality);
        boolean isStory = MediaContentType.isStory(quality);
        boolean isPtt = MediaContentType.isSticker(quality);
        boolean isSnapVideo = MediaContentType.isSnapVideo(quality);
        // Previews are built only for audio, video and story types; other types skip the thumbnail
        // write and the snap colour.
        boolean writeToCache = isAudio || isVideo || isStory;
        Bitmap previewBitmap = null;
        if (writeToCache) {
            previewBitmap = previewBuilder.buildPreview(uploadInfo);
        }
        if (previewBitmap != null) {
            ImageQuality imageQuality = ImageQuality.MAX_THUMBNAIL;
            final String cacheKey = MediaStorage
                    .buildKey(uploadInfo.filePath, imageQuality);

            try {
                final Bitmap bm = previewBitmap;
                // Writes the preview as JPEG at quality 80 under a key built from the file path
                // and MAX_THUMBNAIL. A write failure is logged and the upload still goes ahead.
                thumbnailCache.write(cacheKey, imageQuality, new ThumbnailWriters.StreamWriter() {
                    @Override
                    public boolean write(OutputStream stream) {
                        return bm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    }
                });
            } catch (IOException e) {
                Logger.logError(AppFeature.MISC, "Failed to write cache", e);
            }
        }

        long duration = 0L;
        if (isVideo || isSnapVideo) {
            duration = ViewUtils.millisToSeconds(IoUtils.getDuration(uploadInfo.filePath));
        }
        if (isPtt) {
            duration = ViewUtils.millisToSeconds(AudioRecorderBase.getDurationMillis(path));
        }
        // Stored on the upload info so that both the saved row and the message builder carry it.
        uploadInfo.duration = duration;

        final List<ChatMessage> items = new ArrayList<ChatMessage>(contacts.size());
        // One builder serves every contact. Shared fields are set once before the loop, and only
        // contact and requestId change on each pass.
        ChatHistory.MessageBuilder messageBuilder = messageBuilderFactory.newBuilder();
        messageBuilder.type = uploadInfo.quality;
        messageBuilder.text = uploadInfo.filePath;
        messageBuilder.fileId = uploadInfo.filePath;
        messageBuilder.duration = uploadInfo.duration;
        // extraId is the builder's creation time plus one day, as converted by secondsToMillis.
        messageBuilder.extraId = messageBuilder.creationTime + ViewUtils.secondsToMillis(SECONDS_IN_DAY);
        messageBuilder.telechat = uploadInfo.telechat;
        for (UiContact to : contacts) {
            messageBuilder.contact = to;
            messageBuilder.requestId = ClientInfo.nextId();

            final ChatMessage chatMessage = messageBuilder.build();
            // The size is set only on media messages with positive width and height; setSize takes
            // height first.
            if (chatMessage instanceof MediaMessage && uploadInfo.width > 0 && uploadInfo.height > 0) {
                ((MediaMessage) chatMessage).setSize(uploadInfo.height, uploadInfo.width);
            }
            // Recents are updated here, before the messages are saved in prepareUpload.
            recentsController.updateRecent(chatMessage);
            items.add(chatMessage);
        }
        final Snap snap;
        // A snap is created only on request. Its main colour comes from the palette swatch chosen
        // by findMaxItem and stays unset when there is no preview or no swatch.
        if (isSnapRequired) {
            snap = new Snap();
            if (previewBitmap != null) {
                android.support.v7.graphics.Palette.Swatch mainColorSwatch = MenuItemFinder.findMaxItem(
                        android.support.v7.graphics.Palette.from(previewBitmap).generate());
                if (mainColorSwatch != null) {
                    snap.mainColor = mainColorSwatch.getRgb();
                }
            }
        } else {
            snap = null;
        }
        prepareUpload(uploadInfo, items, snap);
    }

    void onSnapUploaded(Snap snap, UploadResponse response, SnapUploadSource streamFactory1) {

        // If a snap with this story id and the returned snap id is already stored, the local snap
        // row is deleted and the stored one is filled in and updated instead.
        Snap persisted = database.getSnapQueries()
                .findByServerIdAndStoryId(snap.storyId, UploadResponse.Data.getSnapId(response.data));
        if (persisted != null) {
            database.getSnapDao().delete(snap);
            snap = persisted;
        }

        // Fills the snap from the response data and the source's duration, then saves it through
        // updateSnap.
        snap.mimeType = UploadResponse.Data.getMime(response.data);
        snap.url = UploadResponse.Data.getStaticUrl(response.data);
        snap.sizeBytes = System.currentTimeMillis();
        snap.lastModified = snap.sizeBytes + ViewUtils.secondsToMillis(SECONDS_IN_DAY);
        snap.previewUrl = UploadResponse.Data.getFileid(response.data);
        snap.extraData = UploadResponse.Data.getTtlId(response.data);
        snap.duration = streamFactory1.duration;
        snap.serverId = UploadResponse.Data.getSnapId(response.data);
        snapRepository.updateSnap(snap);
    }

    void onItemUploaded(ChatMessage uploadChatItem, UploadResponse response) {

        // The upload result is applied before the message is handed to the sender.
        chatMessageController.applyUploadResult(uploadChatItem, response);

        messageQueue.send(uploadChatItem);
    }

    /**
     * Deletes the message's media data row and reports a change for its contact. The message stays
     * in pendingByContact unless removeItem also runs.
     */
    void removeMessage(ChatMessage uploadChatItem) {
        ChatMessageStore store = chatMessageController;
        MessageData messageData = uploadChatItem.media;
        store.dao.getMessageDataDao().delete(messageData);
        store.notifyContactChanged(uploadChatItem.getContact());
    }

    void removeSnap(Snap snap) {
        snapRepository.removeSnap(snap);
    }

    /**
     * onItemChanged fires on every progress update and on every RemovalTimer tick.
     */
    public interface ChangeListener {
        void onItemAdded(ChatMessage item);

        void onItemRemoved(ChatMessage item);

        void onItemChanged(ChatMessage item);
    }

    /**
     * Handles the outcome for one snap: failure, fatal error and cancel all remove the snap, and
     * success drops the cache entry.
     */
    private final class SnapUploadCallback implements FileUploader.UploadCallback {

        private Snap snap;

        SnapUploadCallback(Snap snap) {
            this.snap = snap;
        }

        @Override
        public void onUploaded(UploadResponse response, UploadSource streamFactory) {
            onSnapUploaded(snap, response, ((SnapUploadSource) streamFactory));
        }

        @Override
        public boolean shouldAccept(UploadResponse response) {
            // A snap id of 0 blocks the calling thread for 60 seconds and then rejects the
            // response; if interrupted, it restores the interrupt flag. A nonzero id is accepted
            // only when the ttl id passes isValidTtlId; otherwise the response is reported and
            // rejected.
            if (UploadResponse.Data.getSnapId(response.data) == 0) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    Logger.logError(AppFeature.MISC, "Interrupted", e);
                    Thread.currentThread().interrupt();
                }
                return false;
            } else {
                if (isValidTtlId(UploadResponse.Data.getTtlId(response.data))) {
                    return true;
                } else {
                    ErrorReporter.report(new IllegalStateException("Snap upload failed " + response));
                    return false;
                }
            }
        }

        @Override
        public void onProgress(int value) {
        }

        @Override
        public void onFailure() {
            removeSnap(snap);
        }

        @Override
        public void onCancelled() {
            removeSnap(snap);
        }

        @Override
        public void onFatal() {
            removeSnap(snap);
        }

        @Override
        public void onSuccess() {
            // Dropping the entry lets a later upload of the same snap get a fresh callback.
            snapUploadCache.invalidate(snap);
        }
    }

    /**
     * Handles progress and outcome for one message.
     */
    private final class ItemUploadCallback implements FileUploader.UploadCallback {

        private final ChatMessage message;

        public ItemUploadCallback(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void onUploaded(UploadResponse response, UploadSource item) {
            onItemUploaded(message, response);
        }

        @Override
        public boolean shouldAccept(UploadResponse response) {
            return true;
        }

        @Override
        public void onProgress(int value) {
            // Stores the value and tells listeners, which read it through getProgress.
            progressByItem.put(message, value);
            listeners.getProxy().onItemChanged(message);
        }

        @Override
        public void onFailure() {
            // Failure and fatal error cancel the queued send and delete the media data, but they
            // do not call removeItem, so the message stays pending and isUploading still returns
            // true. Only cancel and success call removeItem.
            messageQueue.cancel(message);
            removeMessage(message);
        }

        @Override
        public void onCancelled() {
            messageQueue.cancel(message);
            removeMessage(message);
            removeItem(message);
        }

        @Override
        public void onFatal() {
            messageQueue.cancel(message);
            removeMessage(message);
        }

        @Override
        public void onSuccess() {
            removeItem(message);
        }
    }

}
