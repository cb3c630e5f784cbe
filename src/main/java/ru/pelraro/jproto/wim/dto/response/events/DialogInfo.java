/*
 * Dialog event carrying an intro message block and several message ids and times: first unwatched,
 * last, last activity and first unread. MessageBlock holds the messages, empty by default, and an
 * olderMsgId.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.RobustoMessage;

public class DialogInfo extends Event {
    public MessageBlock intro;
    public long firstUnwatchedMsgId;
    public long lastMsgId;
    public long lastActivityTime;
    public long firstUnreadMsgId;

    @Override
    public String toString() {
        // The text form includes only intro, firstUnwatchedMsgId and lastMsgId.
        return "DialogInfo{" +
                "intro=" + intro +
                ", firstUnwatchedMsgId=" + firstUnwatchedMsgId +
                ", lastMsgId=" + lastMsgId +
                "}";
    }

    public static class MessageBlock {
        public List<RobustoMessage> messages = Collections.emptyList();
        public long olderMsgId;

        @Override
        public String toString() {
            return "MessageBlock{" +
                    "messages=" + messages +
                    ", olderMsgId=" + olderMsgId +
                    '}';
        }
    }
}
