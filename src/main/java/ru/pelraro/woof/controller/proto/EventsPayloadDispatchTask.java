/*
 * Parses one raw events payload on whatever thread runs this task and hands the resulting
 * fetch-events response to the client's WIM dispatcher, so the events reach the listener the
 * client installed.
 */
package ru.pelraro.woof.controller.proto;

import java.io.IOException;
import java.io.StringReader;

import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;
import ru.pelraro.util.ErrorReporter;

public final class EventsPayloadDispatchTask implements Runnable
{
    final ProtoClient protoClient;
    final String payload;
    
    public EventsPayloadDispatchTask(final ProtoClient protoClient, final String payload) {
        this.protoClient = protoClient;
        this.payload = payload;
    }
    
    @Override
    public final void run() {
        try {
            final FetchEventsResponse response = this.protoClient.wimContext.getResponseParser().parse(new StringReader(this.payload), new FetchEventsRequest(""));
            this.protoClient.wimContext.getDispatcher().dispatchResponse(response);
        }
        catch (RuntimeException ex) {
            ErrorReporter.report(ex);
        }
    }
}
