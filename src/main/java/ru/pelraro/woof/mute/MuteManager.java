/*
 * Keeps an in-memory map of muted contacts keyed by contactSn. The map is filled from the mute DAO
 * by loadMutes, each change is saved or deleted through the DAO, and listeners are told about the
 * load and every change. mute and unmute also send the change to the server; a failed send puts
 * the local state back without syncing again. Until the load finishes, isMuted reports every
 * contact as muted.
 */
package ru.pelraro.woof.mute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.Mute;
import ru.pelraro.woof.util.Logger;

public class MuteManager {

    ProtoClient serverApi;
    DaoManager dao;

    private boolean loaded;

    private final Broadcaster<MuteListener> listeners = new ListenerList<MuteListener>(MuteListener.class);

    private final Map<String, Mute> mutes = new HashMap<String, Mute>();

    public void loadMutes() {
        onMutesLoaded(dao.getMuteDao().query(""));
    }

    void onMutesLoaded(List<Mute> loadedMutes) {
        // Loaded rows are added to any entries already in the map; a repeated contactSn keeps the
        // last row.
        for (Mute mute : loadedMutes) {
            mutes.put(mute.contactSn, mute);
        }
        Logger.logNotification("mutes loaded: {}", mutes.keySet());

        loaded = true;
        listeners.getProxy().onMutesLoadedNotify();
    }

    /**
     * @return true while the mutes are not loaded yet or if the contact is muted
     */
    public boolean isMuted(String contactSn) {
        return !loaded || mutes.containsKey(contactSn);
    }

    void addMute(final String contactSn, boolean syncToServer) {
        // Muting a contact that is already muted changes nothing: no save, no listener call and no
        // server request.
        if (!mutes.containsKey(contactSn)) {
            Mute mute = new Mute();
            mute.contactSn = contactSn;
            mutes.put(contactSn, mute);

            saveMute(mute);

            listeners.getProxy().onMutesChanged();

            if (syncToServer) {
                syncMuteToServer(contactSn, true);
            }
        }
    }

    void removeMute(final String contactSn, boolean syncToServer) {
        // remove returns null for a contact that is not muted, which makes that unmute a no-op.
        final Mute mute = mutes.remove(contactSn);
        if (mute != null) {
            deleteMute(mute);

            listeners.getProxy().onMutesChanged();

            if (syncToServer) {
                syncMuteToServer(contactSn, false);
            }
        }
    }

    void saveMute(final Mute mute) {
        dao.getMuteDao().save(mute);
    }

    void deleteMute(final Mute mute) {
        dao.getMuteDao().delete(mute);
    }

    private void syncMuteToServer(final String contactSn, final boolean muted) {
        serverApi.setBuddyMuted(contactSn, muted, new ProtoClient.EmptyResultCallback() {
            @Override
            public void onFailure() {
                // The revert target is the value from before the request. For example, a failed
                // mute("a") calls revertMuteOnFailure("a", false), which removes "a" again.
                revertMuteOnFailure(contactSn, !muted);
            }
        });
    }

    void revertMuteOnFailure(String contactSn, boolean actualMuteValue) {
        Logger.logNotification(
                "setting server mute failed: contactSn={}, current value={}, actualMuteValue={}",
                contactSn, mutes.containsKey(contactSn), actualMuteValue);

        // Acts only when the map disagrees, so a change made after the request already restored
        // the state is left alone.
        if (actualMuteValue != mutes.containsKey(contactSn)) {
            if (actualMuteValue) {
                // syncToServer is false, so the revert is not sent back to the server, which could
                // otherwise fail and revert again.
                addMute(contactSn, false);
            } else {
                removeMute(contactSn, false);
            }
        }
    }

    /** The user mutes the chat: stored, announced and sent to the server. */
    public final void mute(String contactSn) {
        addMute(contactSn, true);
    }

    public final void unmute(String contactSn) {
        removeMute(contactSn, true);
    }

    public Subscription addListener(MuteListener listener) {
        return listeners.subscribe(listener);
    }

    public final MuteBatch startBatch() {
        return new MuteBatch();
    }

    void updateMutes(List<String> toMute, List<String> toUnmute) {
        Logger.logNotification("update mutes: toMute={}, toUnmute={}", toMute, toUnmute);

        // Unmutes run before mutes, so a contact in both lists ends up muted.
        for (final String contactSn : toUnmute) {
            removeMute(contactSn, false);
        }
        for (final String contactSn : toMute) {
            addMute(contactSn, false);
        }
    }

    public interface MuteListener {
        void onMutesChanged();

        void onMutesLoadedNotify();
    }

    public final class MuteBatch {

        /**
         * Callers add contacts to mute directly to this list, while unmutes go through unmute().
         */
        public final List<String> toMute = new ArrayList<String>();
        private final List<String> toUnmute = new ArrayList<String>();

        public final void unmute(String contactSn) {
            toUnmute.add(contactSn);
        }

        public final void commit() {
            // The lists are passed as they are and never cleared, so committing twice applies the
            // same changes again.
            updateMutes(toMute, toUnmute);
        }

    }

}
