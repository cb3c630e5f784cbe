/*
 * Keeps the recents list and the local message store in step with server chat history. loadHistory
 * has a listener fill a pooled list of stored messages, turns its first message and the gaps
 * between neighbours into named sub-requests of one GetHistoryBatch, and routes the answer to
 * onHistoryResponse. That method, and applyHistoryStates for dialog states from the server, turn
 * server data into HistoryPage objects. applyHistoryPage writes each page's new messages, view
 * counts and recent status through a shared RecentsEditor, which is committed once per batch
 * before notifications are updated. A per-contact patch version, read before a request, decides
 * whether the response's patch items are applied or the recent is refreshed instead.
 */
package ru.pelraro.woof.controller.proto;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import life.o.R;

import ru.pelraro.jproto.robusto.GetHistoryResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.GetHistoryBatch;
import ru.pelraro.jproto.wim.dto.ChatModifiedInfo;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.response.events.DialogInfo;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.ContactCache;
import ru.pelraro.woof.chat.ChatMessageStore;
import ru.pelraro.woof.chat.HistoryRequest;
import ru.pelraro.woof.chat.MessageSender;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.LinkParser;
import ru.pelraro.woof.controller.recents.RecentStatus;
import ru.pelraro.woof.controller.recents.RecentSummary;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.mute.TypingSender;
import ru.pelraro.woof.util.ContactsHelper;
import ru.pelraro.woof.util.ViewUtils;

public class RecentsHistorySync {

    ChatMessageStore messageRepository;
    RecentsController recentsController;
    /**
     * Sends the batch built by loadHistory; the callback given to it feeds onHistoryResponse.
     */
    public ProtoClient historyRequester;
    ChatHistory messageFactory;
    ContactCache chatStore;
    TypingSender storageSync;
    MessageSender chatRequestSender;
    /**
     * Receives every recent that refreshRecent marks for refresh.
     */
    RecentSyncQueue recentsNotifier;
    /**
     * Supplies the cutoff timestamp in milliseconds below which applyHistoryPage may skip new
     * messages.
     */
    MessageFilter timeProvider;
    /**
     * Hands out the LoadResult that loadHistory fills and takes it back through recycle.
     */
    ContactsHelper messagePool;

    /**
     * Keeps only messages with a non-zero server id; loadHistory applies it before computing
     * ranges, so every bound it sends comes from a real id.
     */
    private static final Predicate<ChatMessage> nonZeroIdPredicate = new Predicate<ChatMessage>() {
        @Override
        public boolean apply(ChatMessage input) {
            return input.getServerId() != 0;
        }
    };

    /**
     * Lists start as the immutable Collections.emptyList(), so the first append swaps in a new
     * ArrayList and later appends add to that one. It must not be given the immutable singleton
     * list; loadHistory never appends in that branch.
     */
    private static List<PendingMessage> appendRange(List<PendingMessage> list, PendingMessage pending) {
        list = list.isEmpty() ? new ArrayList<PendingMessage>() : list;
        list.add(pending);
        return list;
    }

    public final void loadHistory(final UiContact contact,
                                  final ChatListener listener,
                                  final RobustoCallback<GetHistoryResponse> callback) {

        // Stays empty when nothing needs fetching; in that case no request is sent at all.
        List<PendingMessage> list = Collections.emptyList();

        // The listener fills the pooled list, not this method. The finally block returns it to the
        // pool even if onChanged or filtering throws.
        final LoadResult<ChatMessage> list2 = messagePool.obtain();
        try {
            listener.onChanged(list2);
            list2.filter(nonZeroIdPredicate);

            // No stored message has a server id, so a single open range named no_id is requested;
            // below it becomes fromMsgId -1, tillMsgId 0.
            if (list2.isEmpty()) {
                list = Collections.singletonList(new PendingMessage("no_id", null, null, false));

            } else {
                // A non-zero update time on the first element adds an intro range bounded by that
                // message.
                ChatMessage older = list2.get(0);
                if (older.getUpdateTime() != 0) {
                    list = appendRange(list, new PendingMessage("intro", older, null, false));
                }

                // one sub-request for every gap between neighbouring messages
                for (int i = 1, blokIndex = 0; i < list2.size; i++) {
                    older = list2.get(i - 1);
                    ChatMessage newer = list2.get(i);
                    // A gap exists when the newer message's update time differs from the older
                    // one's server id. For example, older id 10 with newer update time 15 adds a
                    // range, while a newer update time of 10 adds nothing. blokIndex counts only
                    // real gaps, so the names run block_0, block_1 without holes.
                    if (older.getServerId() != newer.getUpdateTime()) {
                        final String requestId = "block_" + blokIndex;
                        list = appendRange(list, new PendingMessage(requestId, older, newer, false));
                        blokIndex++;
                    }
                }
            }
        } finally {
            messagePool.recycle(list2);
        }

        // Read before sending, so onHistoryResponse can tell whether the version changed while the
        // request was in flight.
        if (!list.isEmpty()) {
            final String patchVersion = getPatchVersion(contact.getKey());
            final GetHistoryBatch.Builder builder = GetHistoryBatch.builder();
            builder.sn = contact.getKey();
            builder.patchVersion = patchVersion;

            for (final PendingMessage pending : list) {
                long fromMsgId, tillMsgId;

                // -1 and 0 mark an unbounded side. With both bounds, toChat's id is sent as from
                // and fromChat's id as till.
                if (pending.toChat == null) {
                    if (pending.fromChat == null) {
                        fromMsgId = -1;
                        tillMsgId = 0;
                    } else {
                        fromMsgId = pending.fromChat.getServerId();
                        tillMsgId = 0;
                    }
                } else {
                    if (pending.fromChat == null) {
                        fromMsgId = pending.toChat.getServerId();
                        tillMsgId = -1;
                    } else {
                        fromMsgId = pending.toChat.getServerId();
                        tillMsgId = pending.fromChat.getServerId();
                    }
                }

                // Sub-requests are keyed by requestId, and onHistoryResponse matches sub-responses
                // back to ranges by that id, so ids must be unique within one batch.
                final GetHistoryBatch.SubRequestBuilder subRequest = builder.subRequest(pending.requestId);
                subRequest.fromMsgId = fromMsgId;
                subRequest.tillMsgId = tillMsgId;
                subRequest.endSubRequest();
            }

            // The callback keeps exactly the ranges that were sent, for matching against the
            // answer.
            final List<PendingMessage> requested = list;
            historyRequester.requestHistory(builder, new RobustoCallback<GetHistoryResponse>() {

                @Override
                public final void onResult(final GetHistoryResponse result) {
                    // The response is applied before the caller's own callback is invoked.
                    onHistoryResponse(contact, patchVersion, requested, result);
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }

                @Override public void onFinished(boolean success) {
                    if (callback != null) {
                        callback.onFinished(success);
                    }
                }
            });
        }
    }

    /**
     * Immutable snapshot of one server answer for one contact: the messages of a single range plus
     * the read, delivery and unread markers that the recent status is built from. Every value is
     * taken from HistoryPageBuilder at construction.
     */
    public static final class HistoryPage {

        final String sn;

        /**
         * Keyed by trimmed sn. The constructor always adds an entry for the page's own contact, so
         * getContactPerson never returns null.
         */
        public final Map<String, Person> personsById;

        final List<RobustoMessage> messages;
        final ChatMessage fromMessage;
        final ChatMessage tillMessage;

        /**
         * Starting value of the older-id chain that applyHistoryPage passes along with acks.
         */
        final long olderMsgId;
        final long firstUnreadMsgId;

        final long theirsLastRead;
        final long theirsLastDelivered;
        final boolean isTelechat;
        final boolean lastOutTeleMsgUnwatched;
        final long lastMsgId;
        /**
         * Built from the trimmed sn; applyHistoryPage looks stored messages up by its sn.
         */
        final Identifier contactKey;
        final String patchVersion;
        final long lastActivityTime;

        public static HistoryPageBuilder builder() {
            return new HistoryPageBuilder();
        }

        public final Person getContactPerson() {
            // Strips the suffix the same way the constructor does, so the lookup hits the key it
            // inserted.
            return personsById.get(Person.stripUinSuffix(sn));
        }

        private HistoryPage(final HistoryPageBuilder builder) {
            sn = builder.sn;
            personsById = new HashMap<>();

            messages = builder.messages;
            fromMessage = builder.fromMessage;
            tillMessage = builder.tillMessage;
            olderMsgId = builder.olderMsgId;
            firstUnreadMsgId = builder.firstUnreadMsgId;
            theirsLastRead = builder.theirsLastRead;
            theirsLastDelivered = builder.theirsLastDelivered;
            isTelechat = builder.isTelechat;
            lastOutTeleMsgUnwatched = builder.lastOutTeleMsgUnwatched;
            patchVersion = builder.patchVersion;
            lastActivityTime = builder.lastActivityTime;

            // without a known last id, the newest of the loaded messages is taken
            if (builder.lastMsgId == 0) {
                long lastId = 0;
                // messages is only set through withMessages, which sorts it ascending, so the last
                // element has the highest id. For example, ids [3, 5, 9] with lastMsgId 0 give 9,
                // and an empty page gives 0.
                if (!messages.isEmpty()) {
                    final Iterable<RobustoMessage> iterable = messages;
                    final RobustoMessage last;
                    if (iterable instanceof List) {
                        final List<RobustoMessage> asList = (List<RobustoMessage>) iterable;
                        if (asList.isEmpty()) {
                            throw new NoSuchElementException();
                        }
                        last = asList.get(asList.size() - 1);
                    } else {
                        last = Iterators.getLast(iterable.iterator());
                    }
                    lastId = last.msgId;
                }
                lastMsgId = lastId;
            } else {
                lastMsgId = builder.lastMsgId;
            }

            // A later person with the same trimmed sn replaces an earlier one.
            for (final Person person : builder.persons) {
                personsById.put(person.getTrimmedSn(), person);
            }

            final String trimmedSn = Person.stripUinSuffix(sn);
            // A placeholder with an empty friendly name stands in when the server sent no person
            // for the contact.
            if (!personsById.containsKey(trimmedSn)) {
                personsById.put(trimmedSn, new Person(trimmedSn, ""));
            }

            contactKey = new Identifier(trimmedSn);
        }

        private static final class HistoryPageBuilder {

            String sn;

            /**
             * Empty by default, so a page built without persons or withMessages still constructs.
             */
            List<Person> persons = Collections.emptyList();

            List<RobustoMessage> messages = Collections.emptyList();

            ChatMessage fromMessage;

            ChatMessage tillMessage;

            long olderMsgId;

            long firstUnreadMsgId;

            // their last-read
            long theirsLastRead;

            // their last-received
            long theirsLastDelivered;

            boolean isTelechat;

            boolean lastOutTeleMsgUnwatched;

            long lastMsgId;

            String patchVersion;

            long lastActivityTime;

            private HistoryPageBuilder() { }

            /**
             * Works on a copy, so the caller's list is never reordered. Sorting by msgId makes
             * duplicates adjacent for the loop below and puts the highest id last, which the
             * HistoryPage constructor relies on.
             */
            final HistoryPageBuilder withMessages(final List<RobustoMessage> list) {
                final ArrayList<RobustoMessage> arrayList = new ArrayList<>(list);
                messages = arrayList;

                Collections.sort(arrayList, new Comparator<RobustoMessage>() {

                    @Override
                    public int compare(RobustoMessage mess1, RobustoMessage mess2) {
                        return com.google.common.primitives.Longs.compare(mess1.msgId, mess2.msgId);
                    }
                });

                // remove duplicates
                for (int i = 1; i < arrayList.size(); i++) {
                    if (arrayList.get(i - 1).msgId == arrayList.get(i).msgId) {
                        arrayList.remove(i);
                        // i steps back after a removal, so the next element is compared with the
                        // same kept one. For example, [3, 5, 5, 5] becomes [3, 5]; since the sort
                        // is stable, the kept copy is the one that came first in the input.
                        i--;
                    }
                }

                return this;
            }

            /**
             * Each build reads the builder's fields at that moment. onHistoryResponse reuses one
             * builder and reassigns the per-range fields before every build.
             */
            final HistoryPage build() {
                return new HistoryPage(this);
            }
        }
    }

    /**
     * Non-numeric ids yield 0, which applyHistoryPage treats as no ack. For example, "42" gives 42
     * and "abc" gives 0.
     */
    private static long parseRequestId(final String requestId) {
        long id = 0;
        try { id = Long.parseLong(requestId); } catch (NumberFormatException ignored) {}
        return id;
    }

    /**
     * A state with an intro block goes through the full page path. Without one, only the recent
     * status and the person are written, and a refresh is requested when something is unread. The
     * telechat block is handled the same way, as a summary.
     */
    public void applyHistoryStates(final List<HistDlgState> list) {
        final RecentsController.RecentsEditor editor = recentsController.edit();
        for (final HistDlgState state : list) {
            final DialogInfo.MessageBlock intro = state.intro;
            if (intro != null) {
                final HistoryPage.HistoryPageBuilder builder = newHistoryPageBuilder(state, intro);
                builder.firstUnreadMsgId = state.firstUnreadMsgId;
                builder.lastMsgId = state.lastMsgId;
                applyHistoryPage(builder.build(), editor);

            } else {
                final RecentStatus.RecentStatusBuilder recentBuilder = new RecentStatus.RecentStatusBuilder();
                recentBuilder.sn = state.sn;
                recentBuilder.firstUnreadMsgId = state.firstUnreadMsgId;
                // Same mapping as applyHistoryPage: last delivered goes into lastMsgTime and last
                // read into lastMsgId.
                recentBuilder.lastMsgTime = state.getLastDelivered();
                recentBuilder.lastOutTeleMsgUnwatched = state.isLastOutTeleMsgUnwatched();
                recentBuilder.lastMsgId = state.getLastRead();
                recentBuilder.patchVersion = state.patchVersion;

                final Person person = findContactPerson(state);
                if (person != null) {
                    recentBuilder.name = person.friendly;
                }

                editor.putStatus(recentBuilder.build());
                if (person != null) {
                    // lastActivityTime is in seconds; the editor gets milliseconds.
                    editor.putPerson(person, state.lastActivityTime * 1000L);
                }

                // This branch stores no messages, so a non-zero first-unread id triggers a refresh
                // of the recent instead.
                if (state.firstUnreadMsgId != 0) {
                    refreshRecent(state.sn, editor);
                }
            }

            final DialogInfo telechat = state.telechat;
            if (telechat != null) {
                if (telechat.intro != null) {
                    final HistoryPage.HistoryPageBuilder builder = newHistoryPageBuilder(state, telechat.intro);
                    builder.firstUnreadMsgId = telechat.firstUnwatchedMsgId;
                    builder.lastMsgId = telechat.lastMsgId;
                    builder.isTelechat = true;
                    applyHistoryPage(builder.build(), editor);

                } else {
                    final RecentSummary.RecentSummaryBuilder recent = new RecentSummary.RecentSummaryBuilder();
                    recent.sn = state.sn;
                    recent.firstUnwatchedMsgId = telechat.firstUnwatchedMsgId;

                    final Person person = findContactPerson(state);
                    if (person != null) {
                        recent.name = person.friendly;
                    }

                    editor.putSummary(recent.build());
                    if (telechat.firstUnwatchedMsgId != 0) {
                        refreshRecent(state.sn, editor);
                    }
                }
            }

            // a changed patch version means the locally known state is outdated
            if (!TextUtils.equals(getPatchVersion(state.sn), state.patchVersion)) {
                refreshRecent(state.sn, editor);
            }
        }

        // All states are written by a single commit, and notifications are updated only after it.
        editor.commit();
        storageSync.updateNotifications();
    }

    /**
     * Copies the fields that a state and one of its message blocks share. Callers still set
     * firstUnreadMsgId and lastMsgId, which differ between the dialog and telechat cases.
     */
    private static HistoryPage.HistoryPageBuilder newHistoryPageBuilder(HistDlgState state, DialogInfo.MessageBlock intro) {
        final HistoryPage.HistoryPageBuilder builder = HistoryPage.builder();
        builder.sn = state.sn;

        builder.persons = state.persons;
        builder.withMessages(intro.messages);
        builder.olderMsgId = intro.olderMsgId;
        builder.theirsLastRead = state.getLastRead();
        builder.lastOutTeleMsgUnwatched = state.isLastOutTeleMsgUnwatched();
        builder.theirsLastDelivered = state.getLastDelivered();
        builder.patchVersion = state.patchVersion;
        builder.lastActivityTime = state.lastActivityTime;
        return builder;
    }

    /**
     * Returns "" when the contact has no recent, so any non-empty version from the server compares
     * as different.
     */
    public final String getPatchVersion(final String contactSn) {
        final UiRecent recent = recentsController.getRecent(contactSn);
        return recent == null ? "" : recent.recent.knownPatchVersion;
    }

    /**
     * Compares each person's trimmed sn with state.sn as given and returns the first hit, or null
     * when there is none.
     */
    private static Person findContactPerson(final HistDlgState state) {
        final String sn = state.sn;
        Person person = null;
        for (final Person p : state.persons) {
            if (p.getTrimmedSn().equals(sn)) {
                person = p;
                break;
            }
        }
        return person;
    }

    /**
     * Shared fields go into one builder. Each sent range is paired with the sub-response of the
     * same id and applied as a page. Then either the patch items are applied or the recent is
     * refreshed, all in one commit.
     */
    void onHistoryResponse(final UiContact contact,
                           final String expectedPatchVer,
                           final List<PendingMessage> pending,
                           final GetHistoryResponse response) {

        final RecentsController.RecentsEditor editor = recentsController.edit();

        final HistoryPage.HistoryPageBuilder builder = HistoryPage.builder();
        builder.sn = contact.getKey();
        builder.persons = response.persons;
        // Missing theirs or yours blocks count as 0 and false.
        builder.theirsLastRead = response.theirs != null ? response.theirs.lastRead : 0;
        builder.theirsLastDelivered = response.theirs != null ? response.theirs.lastDelivered : 0;
        builder.lastOutTeleMsgUnwatched = response.yours != null && response.yours.lastOutTeleMsgUnwatched;
        builder.lastMsgId = response.lastMsgId;
        builder.firstUnreadMsgId = response.firstUnreadMsgId;
        builder.patchVersion = response.patchVersion;
        builder.lastActivityTime = response.lastActivityTime;

        for (final PendingMessage requested : pending) {
            GetHistoryResponse.SubResponse matched = null;

            // The first sub-response with the same id wins. A range without a matching one gets no
            // page applied.
            for (final GetHistoryResponse.SubResponse got : response.subresps) {
                if (requested.requestId.equals(got.id)) {
                    matched = got;
                    break;
                }
            }

            if (matched != null) {
                final HistoryPage.HistoryPageBuilder createPage = builder.withMessages(matched.messages);
                createPage.olderMsgId = matched.olderMsgId;
                createPage.fromMessage = requested.fromChat;
                createPage.tillMessage = requested.toChat;
                createPage.isTelechat = requested.telechat;

                applyHistoryPage(createPage.build(), editor);
            }
        }

        // Patch items only fit the version read when the request was sent. For example, if the
        // request was sent with v1 and the store still holds v1, the patch is applied and the
        // response's version is recorded; if the store now holds v2, the patch is dropped and the
        // recent is refreshed.
        final boolean phaseTwo = getPatchVersion(contact.getKey()).equals(expectedPatchVer);
        if (phaseTwo) {
            syncEvents(contact.getKey(), response.patch, response.patchVersion, editor);
        } else {
            refreshRecent(contact.getKey(), editor);
        }

        editor.commit();
        storageSync.updateNotifications();
    }

    /**
     * Does nothing for contacts without a recent; otherwise marks the recent for refresh in the
     * editor and queues it on recentsNotifier.
     */
    private void refreshRecent(final String sn, final RecentsController.RecentsEditor editor) {
        final UiRecent recent = recentsController.getRecent(sn);
        if (recent != null) {
            editor.refresh(recent, true);
            recentsNotifier.enqueue(recent);
        }
    }

    private void syncEvents(final String contactSn, final List<GetHistoryResponse.PatchItem> patch,
                            final String newPatchVersion, final RecentsController.RecentsEditor editor) {

        for (final GetHistoryResponse.PatchItem item : patch) {
            // Long.parseLong throws NumberFormatException on a non-numeric id, which leaves
            // onHistoryResponse before the editor commits.
            final long id = Long.parseLong(item.msgId);
            if (item.type != null) {
                final ChatMessage message = messageRepository.findMessage(contactSn, id);
                if (message != null) {
                    switch (item.type) {
                        // Only buddyWatched acts, adding one view to the stored message. Items
                        // with a null type or for an unknown message are skipped.
                        case buddyWatched:
                            message.media.views++;
                            messageRepository.saveMessage(message);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Recorded even when no item changed anything.
        editor.setPatchVersion(contactSn, newPatchVersion);
    }

    /**
     * Messages carrying a numeric reqId are acked to chatRequestSender. Known messages get their
     * view counts raised, and new ones are built and kept for saving. Then the recent status or
     * telechat summary and the contact's person are put into the editor, and the collected
     * messages are saved.
     */
    private void applyHistoryPage(final HistoryPage info, final RecentsController.RecentsEditor editor) {
        // Seconds to milliseconds. Raised below to the newest time of any new message and handed
        // to putPerson as the activity time.
        long timeO = info.lastActivityTime * 1000;

        int drop_oldest;
        // Each ack gets the id of the last message stored before it in this page, starting from
        // the page's olderMsgId.
        long older_id = info.olderMsgId;
        final List<ChatMessage> list = new ArrayList<>();

        // An empty answer for a range anchored on a stored message passes its bounds to
        // linkOlderMessage: tillMessage with fromMessage for a gap, or fromMessage with null for
        // an open-ended range.
        if (info.messages.isEmpty() && info.fromMessage != null) {
            if (info.tillMessage == null) {
                messageRepository.linkOlderMessage(info.fromMessage, null);
            } else {
                messageRepository.linkOlderMessage(info.tillMessage, info.fromMessage);
            }
        }

        for (final RobustoMessage item2 : info.messages) {

            boolean ack = !TextUtils.isEmpty(item2.reqId);
            long requestId;
            // A reqId that is empty or parses to 0 sends no ack.
            if (ack && (requestId = parseRequestId(item2.reqId)) != 0) {
                final HistoryRequest.HistoryRequestBuilder builder = HistoryRequest.builder();
                builder.pageSize = item2.msgId;
                builder.requestId = requestId;
                builder.timestamp = ViewUtils.secondsToMillis(item2.time);
                builder.olderMsgId = older_id;

                chatRequestSender.onMessageAcked(builder.build());
            }

            final ChatMessage existingMessage = messageRepository.findMessage(info.contactKey.sn, item2.msgId);
            if (existingMessage != null) {
                final MessageData data = existingMessage.media;
                // Counts only grow. For example, a stored count of 3 with a server watchedTotal of
                // 5 becomes 5 and is saved, while a server value of 2 leaves the message
                // untouched.
                if (data.views < item2.watchedTotal) {
                    data.views = item2.watchedTotal;
                    data.watchCount = item2.watchedCount;
                    messageRepository.saveMessage(existingMessage);
                }
            } else {
                final long time = item2.time * 1000L;
                // Messages skipped below still raise the activity time.
                timeO = Math.max(timeO, time);
                // messages older than the cutoff are stored only while still unread or unwatched,
                // and never for @chat.agent dialogs
                if ((time < timeProvider.getCutoffTimestamp()) &&
                        (info.sn.endsWith("@chat.agent")
                                ? true
                                : item2.hasTelechat()
                                        ? item2.outgoing
                                            ? item2.watchedTotal - item2.watchedCount != 0
                                            : item2.watchedCount != 0
                                        : item2.msgId < info.firstUnreadMsgId || info.firstUnreadMsgId == 0)) {
                    // drop_oldest 1 means the message is stored, and messages at or after the
                    // cutoff always are. For a message before the cutoff with msgId 50,
                    // firstUnreadMsgId 40 fails the test and the message is stored, while 60 or 0
                    // drops it.
                    drop_oldest = 0;
                } else {
                    drop_oldest = 1;
                }

                if (drop_oldest != 0) {
                    // The stored message becomes the older id for later acks and also its own sort
                    // order.
                    older_id = item2.msgId;
                    final MessageData data = new MessageData();
                    // Never null, because the HistoryPage constructor adds the contact.
                    final Person person = info.getContactPerson();
                    data.setHistoryId(item2.msgId);
                    data.peerSn = person.getTrimmedSn();
                    data.timestamp = TimeUnit.SECONDS.toMillis(item2.time);
                    data.sortOrder = older_id;

                    // With chat info, the sender comes from the chat and falls back to the
                    // contact. An unknown sender that is not the own profile is reported and left
                    // without a name.
                    if (item2.chat != null) {
                        final String sender = item2.chat.sender;
                        final String senderSn;
                        if (!TextUtils.isEmpty(sender)) {
                            senderSn = Person.stripUinSuffix(sender);
                        } else {
                            senderSn = person.getTrimmedSn();
                        }
                        data.contactSn = senderSn;
                        final Person senderPerson = info.personsById.get(Person.stripUinSuffix(senderSn));
                        if (senderPerson != null) {
                            data.senderName = senderPerson.friendly;
                        } else if (messageFactory.profile.getKey().equals(senderSn)) {
                            data.senderName = messageFactory.profile.getName();
                        } else {
                            ErrorReporter.report(new IllegalStateException("No person for sender: " + senderSn));
                        }
                        data.body = item2.chat.name;
                    } else {
                        // Without chat info, body holds the contact's name and the message
                        // direction decides the sender.
                        data.body = person.friendly;
                        if (item2.outgoing) {
                            data.contactSn = messageFactory.profile.getKey();
                            data.senderName = messageFactory.profile.getName();
                        } else {
                            data.contactSn = data.peerSn;
                            data.senderName = data.body;
                        }
                    }

                    // Content checks run in a fixed order: sticker, modified info, event class,
                    // text, member event. The first match decides.
                    if (item2.sticker != null) {
                        data.mimeType = "image/jpeg";
                        data.type = 32;
                        data.text = item2.sticker.id;
                    } else if (ChatHistory.hasModifiedInfo(item2)) {
                        final ChatModifiedInfo modifiedInfo = item2.chat.modifiedInfo;
                        if (modifiedInfo.avatarLastModified > 0) {
                            // Only an avatar change refreshes the contact's avatar, and only when
                            // the contact has a recent.
                            final UiRecent recent = messageFactory.recents.getRecent(person.getTrimmedSn());
                            if (recent != null) {
                                messageFactory.avatars.refresh(recent);
                            }
                            ChatHistory.markAsPlainText(data);
                            // Names are HTML-encoded before going into the formatted resource
                            // string; a missing sender becomes an empty string.
                            final String senderName = data.senderName == null ? "" : TextUtils.htmlEncode(data.senderName);
                            data.text = messageFactory.context.getString(R.string.conference_event_avatar_changed, senderName);
                        } else if (modifiedInfo.name != null) {
                            ChatHistory.markAsPlainText(data);
                            final String senderName = data.senderName == null ? "" : TextUtils.htmlEncode(data.senderName);
                            data.text = messageFactory.context.getString(R.string.conference_event_subject_changed, senderName,
                                    TextUtils.htmlEncode(data.body));
                        } else if (modifiedInfo.about != null) {
                            ChatHistory.markAsPlainText(data);
                            final String senderName = data.senderName == null ? "" : TextUtils.htmlEncode(data.senderName);
                            data.text = messageFactory.context.getString(R.string.conference_event_description_changed,
                                    senderName, TextUtils.htmlEncode(data.body));
                        } else if (ChatHistory.hasText(item2)) {
                            ChatHistory.markAsPlainText(data);
                            data.text = item2.text;
                        }
                    } else if (ChatHistory.isEventClass(item2)) {
                        if (ChatHistory.hasText(item2)) {
                            ChatHistory.markAsPlainText(data);
                            data.text = item2.text;
                        } else if (ChatHistory.hasMemberEvent(item2)) {
                            ChatHistory.markAsPlainText(data);
                            data.text = messageFactory.describeMemberEvent(item2.chat.memberEvent, data.contactSn);
                        }
                    } else if (ChatHistory.hasText(item2)) {
                        // A text containing a URL takes its type, preview and mime type from the
                        // parsed link; attachmentUrl is set only for media types.
                        final String link = LinkParser.extractUrl(item2.text);
                        if (link != null) {
                            final LinkParser.LinkData linkInfo = LinkParser.parseLinkData(link);
                            data.type = linkInfo.type;
                            data.previewUrl = linkInfo.fileId;
                            if (MediaContentType.isMedia(linkInfo.type)) {
                                data.attachmentUrl = linkInfo.fileId;
                            }
                            data.mimeType = linkInfo.mimeType;
                            data.url = linkInfo.url;
                        } else if (!ChatHistory.isEventClass(item2) && !ChatHistory.hasModifiedInfo(item2)) {
                            data.mimeType = "text/plain";
                            data.type = 1;
                        } else {
                            ChatHistory.markAsPlainText(data);
                        }
                        // Only this text branch sets the telechat flag and the view counts.
                        data.text = item2.text;
                        data.telechatMessage = item2.hasTelechat();
                        data.views = item2.watchedTotal;
                        data.watchCount = item2.watchedCount;
                    } else if (ChatHistory.hasMemberEvent(item2)) {
                        ChatHistory.markAsPlainText(data);
                        data.text = messageFactory.describeMemberEvent(item2.chat.memberEvent, data.contactSn);
                    }

                    // Converted now, but saved only after the recent has been written.
                    list.add(messageFactory.toMessage(data));
                }
            }
        }

        // Telechat pages update the summary; other pages update the status, with last delivered as
        // lastMsgTime and last read as lastMsgId.
        if (info.isTelechat) {
            final RecentSummary.RecentSummaryBuilder recent = new RecentSummary.RecentSummaryBuilder();
            recent.sn = info.getContactPerson().getTrimmedSn();
            recent.name = info.getContactPerson().friendly;
            recent.firstUnwatchedMsgId = info.firstUnreadMsgId;
            recent.patchVersion = info.patchVersion;
            recent.lastUpdateTime = info.lastMsgId;
            editor.putSummary(recent.build());

        } else {
            final RecentStatus.RecentStatusBuilder recent = new RecentStatus.RecentStatusBuilder();
            recent.sn = info.getContactPerson().getTrimmedSn();
            recent.name = info.getContactPerson().friendly;
            recent.firstUnreadMsgId = info.firstUnreadMsgId;
            recent.lastMsgTime = info.theirsLastDelivered;
            recent.lastMsgId = info.theirsLastRead;
            recent.lastOutTeleMsgUnwatched = info.lastOutTeleMsgUnwatched;
            recent.patchVersion = info.patchVersion;
            // The last message id, derived from the page's messages when the server sent none.
            recent.lastUpdateTime = info.lastMsgId;
            editor.putStatus(recent.build());
        }

        editor.putPerson(info.getContactPerson(), timeO);

        // The editor itself is committed by the caller, after every page of the batch.
        for (final ChatMessage message : list) {
            messageRepository.saveMessage(message);
        }
        // Listeners get the page's sn untrimmed.
        chatStore.idListeners.getProxy().onMessageId(info.sn);
    }

    /**
     * A listener that leaves the pooled list as obtained, for callers that have nothing to add
     * before ranges are computed.
     */
    final ChatListener noopFiller = new ChatListener() {
        @Override public void onChanged(LoadResult<ChatMessage> list) {}
    };

}
