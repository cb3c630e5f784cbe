/*
 * Carries a snaps state update next to the string sn; the nested State holds snap ids, an expiry,
 * a view count and a patch version, and toString prints them all.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class SnapsEvent extends Event {
    public static class State {
        private long newSnapId;
        private long validThru;
        private int views;

        public long patchVersion;
        public long viewNextSnapId;
        public long latestSnapId;
        public long lastViewedSnapId;
    }
    public State state;
    public String sn;

    /**
     * Reads State's private fields directly, which Java allows because State is nested in this
     * class; a null state throws NullPointerException here.
     */
    @Override
    public String toString() {
        return "SnapsEvent: "
                + "{sn:" + sn
                + ", newSnapId:" + state.newSnapId
                + ", viewNextSnapId:" + state.viewNextSnapId
                + ", latestSnapId:" + state.latestSnapId
                + ", validThru:" + state.validThru
                + ", lastViewedSnapId:" + state.lastViewedSnapId
                + ", patchVersion: " + state.patchVersion
                + ", views:" + state.views
                + "}";
    }
}
