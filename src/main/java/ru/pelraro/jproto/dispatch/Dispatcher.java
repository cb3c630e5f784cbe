/*
 * Routes finished requests to handlers kept per RequestType and passes fetched events to one
 * DispatchListener held through ListenerHolder. complete and dispatchResponse take out the handler
 * keyed by the request's RequestType, so a stored handler runs at most once; cancel removes a
 * handler without running it. The map is guarded by this object's lock, but handlers and listener
 * callbacks run after the lock is released.
 */
package ru.pelraro.jproto.dispatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListDiffEvent;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListEvent;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.EventType;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.jproto.wim.dto.response.events.ImStateEvent;
import ru.pelraro.jproto.wim.dto.response.events.MChatEvent;
import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;

public final class Dispatcher {
    private Map< RequestType<?>, ResponseHandler< ? extends Request > > pendingRequests = new HashMap<RequestType<?>, ResponseHandler<? extends Request>>();
    private ListenerHolder listener;

    public final synchronized void setListener(ListenerHolder listener) {
        this.listener = listener;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final <R extends Request> void complete(R request) {
        ResponseHandler handler;
        synchronized (this) {
            // Removing the handler under the lock means two completions with the same RequestType
            // cannot both get it.
            handler = pendingRequests.remove(Request.getHandler(request));
        }
        if (handler != null) {
            if (!handler.handle(request)) {
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void dispatchResponse(FetchEventsResponse response) {
        ResponseHandler handler;
        synchronized (this) {
            // The key is the RequestType set on the response through Request.setHandler.
            handler = pendingRequests.remove(Request.getHandler(response));
        }
        if (handler != null) {
            // A handler that returns false keeps these events from the listener; returning true,
            // or having no handler, lets them through.
            if (!handler.handle(response)) return;
        }
        if (listener != null) {
            // The listener is read from the holder once, and all events of this response go to
            // that DispatchListener.
            final DispatchListener listener = this.listener.listener;
            // Stays null until a history state turns up, so onHistDlgStates is called only when
            // there is at least one.
            List<HistDlgState> histUpdates = null;
            // first pass, pick up HistDlgStates
            for (Event event : response.events) {
                if (event.eventType == EventType.histDlgState) {
                    if (histUpdates == null) {
                        histUpdates = new ArrayList<HistDlgState>();
                    }
                    histUpdates.add((HistDlgState) event);
                }
            }
            if (histUpdates != null) {
                // Example: for events imState, histDlgState h1, mchat, histDlgState h2, the
                // listener gets onHistDlgStates with h1 and h2, then onImState, then onMChat.
                listener.onHistDlgStates(histUpdates);
            }
            // second pass, process all other events
            for (Event event : response.events) {
                // An event with a null type is skipped, and the events after it are still delivered.
                if (event.eventType == null) continue;
                // Each handled case casts to the class that matches its type; a mismatch throws
                // ClassCastException and the rest of the batch is not delivered.
                switch (event.eventType) {
                    case imState:
                        listener.onImState((ImStateEvent) event);
                        break;
                    // Both spellings of the chat type go to onMChat.
                    case MChat:
                    case mchat:
                        listener.onMChat((MChatEvent) event);
                        break;
                    case diff:
                        listener.onBuddyListDiff((BuddyListDiffEvent) event);
                        break;
                    case buddylist:
                        listener.onBuddyList((BuddyListEvent) event);
                        break;
                    case snapsEvent:
                        listener.onSnapsEvent((SnapsEvent) event);
                        break;
                    // These types have no callback and are skipped; histDlgState is listed because
                    // the first pass has already delivered it.
                    case typing:
                    case presence:
                    case myInfo:
                    case sessionEnded:
                    case histDlgState:
                    case notification:
                    case hiddenChat:
                    case created:
                    case updated:
                    case permitDeny:
                    case replace:
                    case deleted:
                    case webrtcMsg:
                    case snapRevokeEvent:
                        continue;
                    default:
                        // A type in neither list ends delivery of the rest of the batch with this
                        // exception.
                        throw new IllegalArgumentException("Unknown type: " + event.eventType);
                }
            }
        }
    }

    public final synchronized < Req extends RequestType< ? extends Resp >, Resp extends Request >
        void cancel(Req request)
    {
        // The handler kept for this RequestType is dropped without being called; a later fetch
        // response with that type then goes straight to the listener.
        pendingRequests.remove(request);
    }

    public final synchronized void reportError(IOException e) {
        if (listener == null) {
            // The stack trace is printed only when no listener is set; otherwise nothing is done
            // with the error here.
            e.printStackTrace();
        }
    }
}
