/*
 * Per-dialog history state that extends DialogInfo with a patch version, sn, chat version strings,
 * read and delivery status for two sides, an optional nested Telechat dialog and a list of
 * persons. The getters turn missing status blocks into default values.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Person;

public class HistDlgState extends DialogInfo {
    public static class MChatState {
        private String membersVersion;
        private String infoVersion;

        @Override
        public String toString() {
            return "MChatState{" +
                    "membersVersion='" + membersVersion + '\'' +
                    ", infoVersion='" + infoVersion + '\'' +
                    '}';
        }
    }

    public static class Telechat extends DialogInfo {
    }

    public static class LastMsgsStatus {
        public long lastDelivered;
        public long lastRead;
        public boolean lastOutTeleMsgUnwatched;

        @Override
        public String toString() {
            return "MsgsStatus: lastDelivered = " + lastDelivered + ", lastRead = " + lastRead;
        }
    }

    public String patchVersion;
    public String sn;
    private MChatState mchatState;
    private LastMsgsStatus yours;
    private LastMsgsStatus theirs;

    public Telechat telechat;
    public List<Person> persons = Collections.emptyList();

    /**
     * Both read and delivered ids come from theirs and fall back to 0 when that block is absent.
     */
    public final long getLastRead() {
        return theirs != null ? theirs.lastRead : 0;
    }

    public final long getLastDelivered() {
        return theirs != null ? theirs.lastDelivered : 0;
    }

    /**
     * Reads from yours, not theirs, and returns false when that block is absent.
     */
    public final boolean isLastOutTeleMsgUnwatched() {
        return yours != null ? yours.lastOutTeleMsgUnwatched : false;
    }

}
