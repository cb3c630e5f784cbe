/*
 * Event listing message states, each with ids, times, a state, an error code and a send request
 * id.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.ImState;

public class ImStateEvent extends Event {
    public List<StateData> imStates = Collections.emptyList();

    public static class StateData {
        public long ts;
        private String msgId;
        public long histMsgId;
        private ImState state;
        public long olderMsgId;
        public long beforeHistMsgId;
        private String sendReqId;
        private int errorCode;

        /**
         * Parses sendReqId as a long. A null, empty or non-numeric value gives 0, as does any
         * other Throwable caught here. For example, "42" gives 42 and "abc" gives 0.
         */
        public final long getSendReqIdNumber() {
            long sendReqIdNumber;
            try {
                sendReqIdNumber = Long.parseLong(sendReqId);
            } catch (Throwable t) {
                sendReqIdNumber = 0;
            }

            return sendReqIdNumber;
        }
    }
}
