/*
 * Pairs pending media uploads with stored messages that have no history id and with snaps, then
 * restarts or deletes each upload. For each upload, the caption is parsed into message ids and the
 * matching messages are taken out of the pending list. A nonzero snapId is looked up and removed
 * from the snap list. An upload with neither messages nor a snap is deleted through the DAO;
 * otherwise it goes to startUpload. Leftover messages are passed to messageSender.enqueue.
 * AsyncMediaUploadReconciler fills the fields.
 */
package ru.pelraro.woof.chat;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.MessageIdParser;
import ru.pelraro.woof.dao.Snap;

public class MediaUploadReconciler {
    public DaoManager uploadDao;
    public BaseUploadManager uploadStore;
    public MessageSender messageSender;
    public SnapAccessChecker snapDao;
    public ChatMessageStore chatManager;

    public void reconcileUploads() {
        List<MediaUploadInfo> uploadInfos = uploadStore.getPendingUploads();
        ChatMessageStore chatManager = this.chatManager;
        // Every stored message without a history id is converted to a ChatMessage by
        // MessageDataToChatMessage over the chat store.
        List<ChatMessage> pending = Lists.transform(chatManager.dao.getMessageDataQueries().findWithoutHistoryId(),
                new MessageDataToChatMessage(chatManager));
        List<Snap> allSnaps = snapDao.getAllSnaps();

        for (MediaUploadInfo uploadInfo : uploadInfos) {
            List<ChatMessage> toSend = new ArrayList<>();
            // messageIds is a comma-separated list of message ids
            for (Long messageId : uploadInfo.caption.isEmpty() ? Collections.<Long>emptyList()
                    : Lists.transform(Arrays.asList(uploadInfo.caption.split(",")), new MessageIdParser(uploadInfo))) {
                for (ChatMessage msg : pending) {
                    if (msg.getId() == messageId) {
                        toSend.add(msg);
                    }
                }
            }
            // Claimed messages leave pending, so a later upload listing the same id finds nothing.
            // Each message therefore goes to at most one upload and is not re-enqueued at the end.
            pending.removeAll(toSend);
            Snap snap = null;
            // A snapId of 0 means the upload has no snap. Removing the found snap keeps a second
            // upload with the same snapId from getting it.
            if (uploadInfo.snapId != 0) {
                snap = findSnap(allSnaps, uploadInfo);
                allSnaps.remove(snap);
            }

            // For example, an upload with an empty caption and snapId 0 has nothing to send, so
            // its record is deleted instead of restarted.
            if (snap == null && toSend.isEmpty()) {
                uploadDao.getMediaUploadInfoDao().delete(uploadInfo);
            } else {
                uploadStore.startUpload(uploadInfo, snap, toSend);
            }
        }
        // unsent messages that belong to no upload are queued again
        for (ChatMessage chatMessage : pending) {
            messageSender.enqueue(chatMessage);
        }
    }

    /**
     * Linear search; returns the first snap whose id equals the upload's snapId, or null when none
     * matches.
     */
    private static Snap findSnap(List<Snap> allSnaps, MediaUploadInfo uploadInfo) {
        for (Snap accessSnap : allSnaps) {
            if (accessSnap.id == uploadInfo.snapId) {
                return accessSnap;
            }
        }
        return null;
    }
}
