/*
 * Immutable snapshot of one recent conversation's state, made through RecentStatusBuilder. Callers
 * set the builder's public fields, then build copies them into final package-private fields. A
 * builder field left unset keeps its Java default (null, 0 or false). A built status does not
 * change if the builder is modified later.
 */
package ru.pelraro.woof.controller.recents;

public final class RecentStatus {
    final String sn;
    final String name;
    final long firstUnreadMsgId;
    final long lastMsgTime;
    final long lastMsgId;
    final boolean lastOutTeleMsgUnwatched;
    final String patchVersion;
    final long lastUpdateTime;

    private RecentStatus(final RecentStatusBuilder b) {
        this.sn = b.sn;
        this.name = b.name;
        this.firstUnreadMsgId = b.firstUnreadMsgId;
        this.lastMsgTime = b.lastMsgTime;
        this.lastMsgId = b.lastMsgId;
        this.lastOutTeleMsgUnwatched = b.lastOutTeleMsgUnwatched;
        this.patchVersion = b.patchVersion;
        this.lastUpdateTime = b.lastUpdateTime;
    }

    public static final class RecentStatusBuilder {
        public String sn;
        public String name;
        public long firstUnreadMsgId;
        public long lastMsgTime;
        public long lastMsgId;
        public boolean lastOutTeleMsgUnwatched;
        public String patchVersion;
        public long lastUpdateTime;

        public RecentStatusBuilder() {
        }

        public RecentStatus build() {
            return new RecentStatus(this);
        }
    }
}
