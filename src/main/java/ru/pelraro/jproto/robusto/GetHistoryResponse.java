/*
 * Result of fetching one dialog's history: read markers for both sides, the last and first-unread
 * message ids, the fetched message blocks, the related persons, and a patch list of per-message
 * changes tagged with a version string. All lists start empty rather than null.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.response.events.DialogInfo;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;

public class GetHistoryResponse extends RobustoResponse {

    private long delUpto;
    public HistDlgState.LastMsgsStatus theirs;
    public long lastActivityTime;
    public HistDlgState.LastMsgsStatus yours;
    public long lastMsgId;
    public long firstUnreadMsgId;
    public List<SubResponse> subresps = Collections.emptyList();
    public List<Person> persons = Collections.emptyList();
    public List<PatchItem> patch = Collections.emptyList();
    public String patchVersion;

    /**
     * A message block plus the id of the sub-request it answers.
     */
    public static class SubResponse extends DialogInfo.MessageBlock {
        public String id;

        @Override
        public String toString() {
            // Prefixes the block's own text with the id, e.g. id a gives SubResponse{id='a'}
            // followed by the base block's text.
            return "SubResponse{id='" + id + "'} " + super.toString();
        }
    }

    /**
     * One change to a stored message: the message id and which kind of change from PatchItemType
     * applies to it.
     */
    public static class PatchItem {
        public String msgId;
        public PatchItemType type;
    }
}
