/*
 * Result of an event fetch, holding the parsed events, a delay before the next fetch and a fetch
 * base URL. When absent, events defaults to empty and pollTime to -1.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.response.events.Event;

public class FetchEventsResponse extends WimResponse {
    public int timeToNextFetch;
    private long ts;
    private long pollTime = -1;
    public List<Event> events = Collections.emptyList();
    public String fetchBaseURL;
}
