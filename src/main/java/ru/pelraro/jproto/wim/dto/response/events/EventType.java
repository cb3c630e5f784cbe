/*
 * Maps each event type name to the Event subclass that represents it, reachable through the public
 * clazz field. MChat and mchat both map to MChatEvent. created, updated and deleted all map to
 * BuddyListDiffEvent.GroupInfoEvent, so those types share one class.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public enum EventType {
    myInfo(MyInfoEvent.class),
    presence(PresenceEvent.class),
    buddylist(BuddyListEvent.class),

    typing(TypingEvent.class),
    imState(ImStateEvent.class),
    webrtcMsg(WebRtcEvent.class),
    sessionEnded(SessionEndedEvent.class),

    MChat(MChatEvent.class),
    mchat(MChatEvent.class),

    replace(ReplaceEvent.class),

    permitDeny(PermitDenyEvent.class),

    diff(BuddyListDiffEvent.class),
    created(BuddyListDiffEvent.GroupInfoEvent.class),
    updated(BuddyListDiffEvent.GroupInfoEvent.class),
    deleted(BuddyListDiffEvent.GroupInfoEvent.class),

    hiddenChat(HiddenChatEvent.class),

    histDlgState(HistDlgState.class),

    snapsEvent(SnapsEvent.class),
    snapRevokeEvent(SnapRevokeEvent.class),

    notification(NotificationEvent.class);

    /**
     * Event subclass bound to this constant.
     */
    public final Class<? extends Event> clazz;

    EventType(Class<? extends Event> clazz) {
        this.clazz = clazz;
    }


}
