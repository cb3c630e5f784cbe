/*
 * Receives the events that Dispatcher sorts out of a fetch reply, with one callback per handled
 * event type. Every method defaults to doing nothing, so a subclass overrides only what it needs.
 * History dialog states arrive first as one batch, before the other events in their original
 * order.
 */
package ru.pelraro.jproto.dispatch;

import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.BuddyListDiffEvent;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListEvent;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.jproto.wim.dto.response.events.ImStateEvent;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;

/**
 * Subscriber's dispatch listener used for event processing by callers
 *
 * @see ListenerHolder
 */
public abstract class DispatchListener {
    public void onBuddyListDiff(BuddyListDiffEvent event) {}
    public void onBuddyList(BuddyListEvent event) {}
    public void onMChat(MChatEvent event) {}
    public void onImState(ImStateEvent event) {}
    public void onHistDlgStates(List<HistDlgState> states) {}
    public void onSnapsEvent(SnapsEvent event) {}
}
