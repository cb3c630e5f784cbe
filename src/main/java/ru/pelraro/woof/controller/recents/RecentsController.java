package ru.pelraro.woof.controller.recents;

import android.text.TextUtils;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.profile.groupchat.GroupMember;
import ru.pelraro.woof.util.ContactsHelper;

/**
 * The recent chats: the RECENT rows kept in memory by sn, each paired with its contact, changed
 * through editors that the history, dialog-state and buddy-list syncs fill, and announced to the
 * listeners once written.
 */
public class RecentsController {

    /** Lets every recent through. */
    public static final RecentsFilter defaultFilter = new RecentsFilter() {
        @Override
        public boolean apply(UiRecent input) {
            return true;
        }
    };

    public ContactsHelper recentsList;
    public DaoManager daoManager;
    public BaseUploadManager uploadManager;
    public ChatSessionController contacts;

    private final Map<String, UiRecent> recents = new HashMap<>();
    private boolean loaded;
    private final Broadcaster<RecentsLoaderListener> listeners = new ListenerList<>(RecentsLoaderListener.class);

    /** The read position that still has to reach the server, 0 when there is none. */
    public static long getDlgState(UiRecent recent) {
        return recent.recent.lastReadToSend;
    }

    private void ensureLoaded() {
        synchronized (recents) {
            if (loaded) {
                return;
            }
        }
        flushRecents();
    }

    /** Reads every stored recent again and tells the listeners. */
    public void flushRecents() {
        List<Recent> stored = daoManager.getRecentDao().query("");
        synchronized (recents) {
            recents.clear();
            for (Recent recent : stored) {
                recents.put(recent.sn, new UiRecent(recent, contacts.findContact(recent.sn)));
            }
            loaded = true;
        }
        notifyLoaded();
    }

    public final UiRecent getRecent(String sn) {
        ensureLoaded();
        synchronized (recents) {
            return recents.get(sn);
        }
    }

    public final UiRecent findRecent(String sn) {
        return getRecent(sn);
    }

    public final void load(LoadResult<UiRecent> result, Predicate<UiRecent> filter) {
        loadRecents(result, filter);
    }

    /** Adds the recents that the filter accepts to the result, in no order. */
    public final void loadRecents(LoadResult<UiRecent> result, Predicate<UiRecent> filter) {
        ensureLoaded();
        synchronized (recents) {
            for (UiRecent recent : recents.values()) {
                if (filter.apply(recent)) {
                    result.add(recent);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final List<UiRecent> select(Predicate predicate) {
        List<UiRecent> selected = new ArrayList<>();
        ensureLoaded();
        synchronized (recents) {
            for (UiRecent recent : recents.values()) {
                if (predicate.apply(recent)) {
                    selected.add(recent);
                }
            }
        }
        return selected;
    }

    /** The recents whose read position has not been sent yet. */
    public final Predicate newState() {
        return new HasLastReadToSendPredicate(this);
    }

    /** Everything up to the last message is read; true when that moved the position to send. */
    public boolean markRead(UiRecent recent) {
        Recent r = recent.recent;
        if (r.lastHistoryId <= r.lastReadToSend && r.firstUnreadHistoryId == 0) {
            return false;
        }
        r.lastReadToSend = Math.max(r.lastReadToSend, r.lastHistoryId);
        r.firstUnreadHistoryId = 0;
        saveRecent(r);
        notifyUpdated();
        return true;
    }

    /** The message is read; true when that moved the position to send. */
    public boolean markEdited(UiRecent recent, ChatMessage message) {
        Recent r = recent.recent;
        long id = message.getServerId();
        if (id <= r.lastReadToSend) {
            return false;
        }
        r.lastReadToSend = id;
        if (r.firstUnreadHistoryId != 0 && r.firstUnreadHistoryId <= id) {
            r.firstUnreadHistoryId = 0;
        }
        saveRecent(r);
        notifyUpdated();
        return true;
    }

    public boolean removeRecent(UiRecent recent) {
        UiRecent removed;
        ensureLoaded();
        synchronized (recents) {
            removed = recents.remove(recent.recent.sn);
        }
        if (removed == null) {
            return false;
        }
        daoManager.getRecentDao().delete(removed.recent);
        notifyUpdated();
        return true;
    }

    /** The notification showed these recents up to these ids; they are not shown again before newer ones. */
    public void deleteRecents(String[] keys, long[] ids) {
        for (int i = 0; i < keys.length && i < ids.length; i++) {
            UiRecent recent = getRecent(keys[i]);
            if (recent != null && recent.recent.lastNotificationSeenId < ids[i]) {
                recent.recent.lastNotificationSeenId = ids[i];
                saveRecent(recent.recent);
            }
        }
    }

    /** The chat of an uploaded message moves up the list. */
    public void touchRecent(String sn) {
        UiRecent recent = getRecent(sn);
        if (recent != null) {
            recent.recent.updateTimestamp = System.currentTimeMillis();
            saveRecent(recent.recent);
            notifyUpdated();
        }
    }

    /** A message shown in a chat makes its recent (or a new one) the latest. */
    public void applyChatMessage(ChatMessage message) {
        RecentsEditor editor = edit();
        Recent recent = editor.get(message.getContact().getKey(), message.getContact().getName());
        recent.lastHistoryId = Math.max(recent.lastHistoryId, message.getServerId());
        recent.updateTimestamp = Math.max(recent.updateTimestamp, message.getTimestamp());
        editor.commit();
    }

    /** The recent's contact changed: the recent is paired with it again. */
    public void onContactChanged(Contact contact) {
        boolean changed = false;
        synchronized (recents) {
            UiRecent recent = recents.get(contact.sn);
            if (recent != null) {
                recents.put(contact.sn, new UiRecent(recent.recent, contact));
                changed = true;
            }
        }
        if (changed) {
            notifyUpdated();
        }
    }

    public void insertRecent(Recent recent) {
        daoManager.getRecentDao().insert(recent);
    }

    public void saveRecent(Recent recent) {
        daoManager.getRecentDao().save(recent);
    }

    public void updateRecent(Recent recent) {
        saveRecent(recent);
        notifyUpdated();
    }

    public final void updateRecent(UiRecent recent) {
        updateRecent(recent.recent);
    }

    public final void updateRecent(ChatMessage message) {
        applyChatMessage(message);
    }

    /** Forgets the recents in memory; they are read again on the next use. */
    public void stop() {
        synchronized (recents) {
            recents.clear();
            loaded = false;
        }
    }

    public final RecentsEditor edit() {
        return new RecentsEditor();
    }

    public void applyEvent(RecentsEditor editor, RecentStatus status) {
        Recent recent = editor.get(status.sn, status.name);
        recent.firstUnreadHistoryId = status.firstUnreadMsgId;
        recent.theirsLastDeliveredHistoryId = status.lastMsgTime;
        recent.theirsLastReadHistoryId = status.lastMsgId;
        recent.lastOutTeleMsgUnwatched = status.lastOutTeleMsgUnwatched;
        if (status.patchVersion != null) {
            recent.knownPatchVersion = status.patchVersion;
        }
        recent.lastHistoryId = Math.max(recent.lastHistoryId, status.lastUpdateTime);
    }

    public void applyGroupChatEvent(RecentsEditor editor, RecentSummary summary) {
        Recent recent = editor.get(summary.sn, summary.name);
        recent.firstUnwatchedHistoryId = summary.firstUnwatchedMsgId;
        if (summary.patchVersion != null) {
            recent.knownPatchVersion = summary.patchVersion;
        }
        recent.lastHistoryId = Math.max(recent.lastHistoryId, summary.lastUpdateTime);
    }

    public void applyPersonEvent(RecentsEditor editor, Person person, long time) {
        Recent recent = editor.get(person.getTrimmedSn(), person.friendly);
        recent.updateTimestamp = Math.max(recent.updateTimestamp, time);
    }

    public void updateRecentFlag(RecentsEditor editor, UiRecent recent, boolean requery) {
        editor.get(recent.recent.sn, null).needToRequeryHistory = requery;
    }

    public void updateRecentKeys(RecentsEditor editor, String sn, String patchVersion) {
        Recent recent = editor.find(sn);
        if (recent != null) {
            recent.knownPatchVersion = patchVersion;
        }
    }

    public void applyChatEvent(RecentsEditor editor, ChatEventData event) {
        editor.get(event.sender, event.getChatName());
    }

    public void applyGroupMember(RecentsEditor editor, GroupMember member) {
        Recent recent = editor.find(member.sn);
        if (recent != null) {
            recent.setName(member.getName());
        }
    }

    public void notifyLoaded() {
        listeners.getProxy().onRecentsLoaded();
    }

    public void notifyUpdated() {
        listeners.getProxy().onRecentsLoaded();
    }

    public Subscription addListener(RecentsLoaderListener listener) {
        return listeners.subscribe(listener);
    }

    /**
     * Collects recent changes, and the contact changes that go with them; commit writes both and
     * then tells the listeners once.
     */
    public final class RecentsEditor {
        private final Map<String, Recent> changed = new LinkedHashMap<>();
        private final List<Recent> created = new ArrayList<>();
        private ChatSessionController.ChatSessionEditor chatSessions;

        /** The recent with this sn, made (with the name) when there is none yet. */
        Recent get(String sn, String name) {
            Recent recent = find(sn);
            if (recent == null) {
                recent = new Recent(sn);
                recent.name = sn;
                created.add(recent);
                changed.put(sn, recent);
            }
            if (!TextUtils.isEmpty(name)) {
                recent.setName(name);
            }
            return recent;
        }

        Recent find(String sn) {
            Recent recent = changed.get(sn);
            if (recent == null) {
                UiRecent known = getRecent(sn);
                if (known != null) {
                    recent = known.recent;
                    changed.put(sn, recent);
                }
            }
            return recent;
        }

        public ChatSessionController.ChatSessionEditor editChatSessions() {
            if (chatSessions == null) {
                chatSessions = contacts.edit();
            }
            return chatSessions;
        }

        public void putStatus(RecentStatus status) {
            applyEvent(this, status);
        }

        public void putSummary(RecentSummary summary) {
            applyGroupChatEvent(this, summary);
        }

        public void putPerson(Person person, long time) {
            applyPersonEvent(this, person, time);
        }

        public void refresh(UiRecent recent, boolean requery) {
            updateRecentFlag(this, recent, requery);
        }

        public void setPatchVersion(String sn, String patchVersion) {
            updateRecentKeys(this, sn, patchVersion);
        }

        public void applyChatEvent(ChatEventData event) {
            RecentsController.this.applyChatEvent(this, event);
        }

        public void update(GroupMember member) {
            applyGroupMember(this, member);
        }

        public void commit() {
            if (chatSessions != null) {
                chatSessions.commit();
            }
            for (Recent recent : changed.values()) {
                if (created.contains(recent)) {
                    insertRecent(recent);
                } else {
                    saveRecent(recent);
                }
            }
            synchronized (recents) {
                for (Recent recent : created) {
                    recents.put(recent.sn, new UiRecent(recent, contacts.findContact(recent.sn)));
                }
            }
            boolean any = !changed.isEmpty();
            changed.clear();
            created.clear();
            if (any) {
                notifyUpdated();
            }
        }
    }

    public interface RecentsLoaderListener {
        void onRecentsLoaded();
    }
}
