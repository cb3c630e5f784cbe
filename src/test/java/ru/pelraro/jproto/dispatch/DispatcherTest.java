package ru.pelraro.jproto.dispatch;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListDiffEvent;
import ru.pelraro.jproto.wim.dto.response.events.BuddyListEvent;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.jproto.wim.dto.response.events.ImStateEvent;
import ru.pelraro.jproto.wim.parser.ResponseParser;

/** A fetchEvents reply is parsed into its events and dispatched, dialog states first, typing ignored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DispatcherTest {
  private static final String REPLY = "{\"response\":{\"statusCode\":200,\"statusText\":\"OK\",\"data\":{"
      + "\"fetchBaseURL\":\"https://h.example/fetch?aimsid=1&seq=2\",\"timeToNextFetch\":500,\"events\":["
      + "{\"type\":\"buddylist\",\"eventData\":{\"groups\":[{\"name\":\"General\",\"buddies\":[{\"aimId\":\"alice\"}]}]}},"
      + "{\"type\":\"typing\",\"eventData\":{\"aimId\":\"alice\",\"typingStatus\":\"typing\"}},"
      + "{\"type\":\"diff\",\"eventData\":[{\"type\":\"created\",\"data\":[{\"name\":\"General\",\"buddies\":[{\"aimId\":\"bob\"}]}]}]},"
      + "{\"type\":\"histDlgState\",\"eventData\":{\"sn\":\"alice\",\"patchVersion\":\"7\",\"theirs\":{\"lastRead\":42}}},"
      + "{\"type\":\"imState\",\"eventData\":{\"imStates\":[{\"sendReqId\":\"15\",\"histMsgId\":99}]}}]}}}";

  @Test public void fetchedEventsReachTheListener() {
    FetchEventsResponse response = new ResponseParser().parse(new StringReader(REPLY),
        new FetchEventsRequest("https://h.example/fetch?aimsid=1"));
    assertEquals("https://h.example/fetch?aimsid=1&seq=2", response.fetchBaseURL);
    assertEquals(500, response.timeToNextFetch);

    final List<String> calls = new ArrayList<>();
    Dispatcher dispatcher = new Dispatcher();
    dispatcher.setListener(new ListenerHolder(new DispatchListener() {
      @Override public void onHistDlgStates(List<HistDlgState> states) {
        calls.add("hist " + states.get(0).sn + " " + states.get(0).getLastRead());
      }
      @Override public void onBuddyList(BuddyListEvent event) {
        calls.add("buddylist " + event.groups.get(0).buddies.get(0).aimId);
      }
      @Override public void onBuddyListDiff(BuddyListDiffEvent event) {
        calls.add("diff " + event.getGroupsByType("created").get(0).buddies.get(0).aimId);
      }
      @Override public void onImState(ImStateEvent event) {
        calls.add("im " + event.imStates.get(0).getSendReqIdNumber() + " " + event.imStates.get(0).histMsgId);
      }
    }) {});
    dispatcher.dispatchResponse(response);
    assertEquals(Arrays.asList("hist alice 42", "buddylist alice", "diff bob", "im 15 99"), calls);
  }

  @Test public void eventsAfterOneOfAnUnknownTypeStillReachTheListener() {
    String reply = "{\"response\":{\"statusCode\":200,\"statusText\":\"OK\",\"data\":{"
        + "\"fetchBaseURL\":\"https://h.example/fetch?aimsid=1&seq=3\",\"timeToNextFetch\":500,\"events\":["
        + "{\"type\":\"someNewEvent\",\"eventData\":{\"x\":1}},"
        + "{\"type\":\"imState\",\"eventData\":{\"imStates\":[{\"sendReqId\":\"16\",\"histMsgId\":100}]}}]}}}";
    FetchEventsResponse response = new ResponseParser().parse(new StringReader(reply),
        new FetchEventsRequest("https://h.example/fetch?aimsid=1"));

    final List<String> calls = new ArrayList<>();
    Dispatcher dispatcher = new Dispatcher();
    dispatcher.setListener(new ListenerHolder(new DispatchListener() {
      @Override public void onImState(ImStateEvent event) {
        calls.add("im " + event.imStates.get(0).getSendReqIdNumber() + " " + event.imStates.get(0).histMsgId);
      }
    }) {});
    dispatcher.dispatchResponse(response);
    assertEquals(Arrays.asList("im 16 100"), calls);
  }
}
